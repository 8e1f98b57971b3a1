/*
 * Lets the user cancel the current subscription using the plan that CurrentPlan last loaded into
 * its public static fields. On submit, a PayPal or Google Play method only shows a dialog that
 * sends the user to that account and then closes the task. Any other method sends three POST
 * requests. Two of them run without touching the screen: one sends the subscription ID, the other
 * sends the stored email with the chosen reason and comment. The third shows a blocking progress
 * dialog and closes the screen when it answers or fails, which returns to CurrentPlan and makes it
 * reload.
 */
package com.sylanex.oxmaint.subscription;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

import java.util.HashMap;
import java.util.Map;

public class CancelSubscription extends BaseActivity {

    /**
     * Reason picker; the text of its selected item is sent as the cancellation reason.
     */
    Spinner sp_reason;
    /**
     * Free-text comment; it must be non-empty before any cancel request is sent.
     */
    EditText etCommentBox;
    Button btnSubmit;
    /**
     * Built once by progressStuff in onCreate and shown only while the last of the three cancel
     * requests is pending.
     */
    ProgressDialog progress_dialog;
    /**
     * Email of the signed-in user, sent by updateSubscription to identify whose cancellation is
     * recorded.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_subscription);

        ActionBar actionbar = getSupportActionBar() ;
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle(getString(R.string.cancel_subscription));

        sp_reason = findViewById(R.id.sp_reason);
        etCommentBox = findViewById(R.id.etCommentBox);
        btnSubmit = findViewById(R.id.btnSubmit);

        SharedValue sharedValue = new SharedValue(CancelSubscription.this);

        // Falls back to the literal text "null" when no email is stored, and that text is what
        // gets sent.
        email = sharedValue.getValue("userEmail","null");

        // Must run before any click can reach cancelSubscription, which shows this dialog.
        progressStuff();


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // subsMethod is the static set by CurrentPlan's last plan load, with Stripe as its
                // default, and is compared ignoring case. The PayPal and Google Play branches send
                // no request; any other value, including the Stripe default, falls through to
                // cancelSubscription.
                if (CurrentPlan.subsMethod.equalsIgnoreCase("Paypal"))
                {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CancelSubscription.this);
                    builder.setMessage(R.string.go_to_paypal_account);
                    builder.setTitle(R.string.instruction);
                    builder.setIcon(R.drawable.ic_failed_alert);

                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // finishAffinity also finishes the activities below this one in the
                            // task, so the user does not return to CurrentPlan and no plan reload
                            // happens.
                            finishAffinity();
                        }
                    });

                    builder.show();
                }
                else if (CurrentPlan.subsMethod.equalsIgnoreCase("Google Play OXmaint"))
                {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CancelSubscription.this);
                    builder.setMessage(R.string.go_to_playstore_account);
                    builder.setTitle(R.string.instruction);
                    builder.setIcon(R.drawable.ic_failed_alert);

                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finishAffinity();
                        }
                    });

                    builder.show();
                }
                else
                {
                    cancelSubscription();
                }
            }
        });



    } //EO onCreate



    /**
     * With an empty comment nothing is sent and nothing is shown. Otherwise it queues all three
     * requests one after another without waiting for any of them, so their responses can arrive in
     * any order; only the last one drives the dialog and closes the screen.
     */
    private void cancelSubscription()
    {
        if (etCommentBox.getText().toString().isEmpty())
        {

        }
        else
        {
            Log.i("avd0",""+CurrentPlan.subscriptionID);

            // Both calls only queue a request and return at once; their results are logged or
            // ignored and never delay the steps below.
            cancelSubscriptionNewStripe();
            updateSubscription();

            // Not cancelable, so the user stays on this screen until the request below succeeds or
            // fails.
            progress_dialog.show();

            String cancelSubscription_url = "https://billing.example/stripe/examples/cancel.php";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, cancelSubscription_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response)
                        {
                            Log.i("avd1",""+response);


                            // Success and failure end the same way: dismiss, then finish, which
                            // sends control back to CurrentPlan's onActivityResult and its reload.
                            progress_dialog.dismiss();
                            finish();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Log.i("avd2",""+error.getMessage());

                            progress_dialog.dismiss();
                            finish();
                        }
                    })
            {
                // Volley sends this map as form-encoded POST body fields when the request runs.
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("subscriptionID", CurrentPlan.subscriptionID);
                    return params;
                }
            };
            // 10 second initial timeout with Volley's default retry count and backoff multiplier;
            // all three requests in this class use the same policy.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Each request gets its own newly built request queue.
            Volley.newRequestQueue(CancelSubscription.this).add(stringRequest);
        } //EO else
    } //EO cancelSubscription



    /**
     * Posts the same subscription ID to a second endpoint. Only a log line comes of the response
     * or error, and no screen state waits on it.
     */
    private void cancelSubscriptionNewStripe()
    {
        String cancelSubscription_url = "https://billing.example/old/stripe13/example/cancel_service.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, cancelSubscription_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.i("avd3",""+response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.i("avd4",""+error.getMessage());
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("subscriptionID", CurrentPlan.subscriptionID);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(CancelSubscription.this).add(stringRequest);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Records the reason and comment for the stored email. Both are copied into final locals when
     * this is called, so getParams, which Volley runs later, sends those values even if the
     * widgets change afterwards. Both listeners are empty, so the outcome is never checked.
     */
    public void updateSubscription()
    {
        final String reason =  sp_reason.getSelectedItem().toString();
        final String desc   =  etCommentBox.getText().toString();

        final String UpdateSubscriptionAfterCancel_url = "https://api.example/hvimv01_subscription.asmx/updateSubscriptionAfterCancel";
        StringRequest postRequest = new StringRequest(Request.Method.POST, UpdateSubscriptionAfterCancel_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("email", email);
                params.put("reason", reason);
                params.put("desc", desc);
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(CancelSubscription.this).add(postRequest);
    }



    /**
     * setCancelable(false) stops back presses from closing the dialog, so only the response
     * handlers dismiss it.
     */
    private void progressStuff()
    {
        progress_dialog = new ProgressDialog(CancelSubscription.this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.proccesing_cancellation));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }


}
