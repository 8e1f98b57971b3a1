/*
 * Collects a pilot sign-up form, checks it, and reports it to two HTTP endpoints before returning
 * to the main screen. The button handler reads five text fields, runs the field checks in order
 * and stops at the first failure, then calls sendMail and insertSubscription one after another.
 * Both post form-encoded Volley requests whose listeners are empty, so server replies and errors
 * are not acted on. insertSubscription also takes plan details from the static CurrentPlan fields
 * and closes this screen right after queueing, without waiting for either request.
 */
package com.sylanex.oxmaint.subscription;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PilotActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paylater);
        TextInputEditText et1 = findViewById(R.id.et1);
        TextInputEditText et2 = findViewById(R.id.et2);
        TextInputEditText et3 = findViewById(R.id.et3);
        TextInputEditText et4 = findViewById(R.id.et4);
        TextInputEditText et5 = findViewById(R.id.et5);
        TextInputLayout til1 = findViewById(R.id.til1);
        TextInputLayout til2 = findViewById(R.id.til2);
        TextInputLayout til3 = findViewById(R.id.til3);
        TextInputLayout til5 = findViewById(R.id.til5);
        Button start_pilot = findViewById(R.id.start_pilot);
        start_pilot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four field checks below run in screen order and the first failing one
                // returns, so only its error shows and it takes focus while later fields keep
                // their old error state. et4 is never checked and may be sent empty.
                String fn = et1.getText().toString();
                String email = et2.getText().toString();
                String cn = et3.getText().toString();
                String em = et4.getText().toString();
                String contact = et5.getText().toString();
                if (!validateFirstName(fn, til1, et1)) {
                    return;
                }

                if (!validateEmail(email, til2, et2)) {
                    return;
                }
                // Company and contact reuse the name check, which only requires non-blank text, so
                // the contact value is not checked for any phone format.
                if (!validateFirstName(cn, til3, et3)) {
                    return;
                }
                if (!validateFirstName(contact, til5, et5)) {
                    return;
                }

                // Both requests are queued independently; the insert does not wait for the mail
                // request, and insertSubscription finishes this activity right after queueing its
                // own request.
                sendMail(contact,fn,email,cn,em);
                insertSubscription(contact,fn,email,cn,em);

            }
        });
    }
    /**
     * Posts a sales alert with the form values plus the signed-in user's email from preferences.
     * The company value joins company and et4 text as "cn - em", so an empty em still leaves a
     * trailing " - ".
     */
    private void sendMail(final String contact, final String fn, final String email, final String cn, final String em){
        // Mode 0 is MODE_PRIVATE; userEmail is null when the key was never stored, and that null
        // goes into the params map as is.
        SharedPreferences sp = getSharedPreferences("OXmaint", 0);
        final String userEmail = sp.getString("userEmail", null);
        StringRequest mRequest = new StringRequest(Request.Method.POST,"https://company.example/notification/sales_alert.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("master_email", userEmail);
                params.put("name", fn);
                params.put("email", email);
                params.put("contact", contact);
                params.put("company", cn+" - "+ em);
                return params;
            }
        };
        // Uses a 10000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new RequestQueue is created on every call instead of sharing one.
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.add(mRequest);
    }

    /**
     * Records a two-month subscription for the current user and then leaves this screen. Plan
     * name, vehicle count, amounts and plan ID come from the static CurrentPlan fields as they
     * stand when Volley reads the params.
     */
    public void insertSubscription(final String contact, final String fn, final String email, final String cn, final String em) {

        SharedPreferences sp = getSharedPreferences("OXmaint", 0);
        final String userEmail = sp.getString("userEmail", null);
        String url = "https://api.company.example/hvimv01_subscription.asmx/" + "insertSubscription";
        Calendar c1 = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        // Start and end are sent as whole Unix seconds. Calendar.add keeps the day of month where
        // it can and clamps otherwise: a start on 31 December gives an end on the last day of
        // February, at the same time of day.
        long millis = c1.getTimeInMillis()/1000;
        String startDate = millis+"";
        c1.add(Calendar.MONTH, 2);
        long endDate = c1.getTimeInMillis();
        endDate = endDate / 1000;
        String contract_end = endDate + "";

        StringRequest mRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("f1", userEmail);
                params.put("f2", CurrentPlan.plan_name);
                params.put("f3", CurrentPlan.vehicle_count);
                params.put("f4", CurrentPlan.unit_amount);
                params.put("f5", CurrentPlan.paid_amount);
                params.put("f6", "USD");
                params.put("f7", "2 months");
                params.put("f8", startDate);   //contract start
                params.put("f9", contract_end);  //contract end date
                params.put("f10", cn + " - " + em);   //company
                params.put("f11", email);
                params.put("f12", CurrentPlan.planID);
                params.put("f13", "Demo OxMaint Android");
                params.put("f14", "Active");
                params.put("f15", contact);
                params.put("f16", fn);    //customer name

                return params;
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.add(mRequest);

        // The activity is finished and MainActivity opened right after queueing, so the request
        // outcome never reaches the user; CLEAR_TOP drops activities above an existing
        // MainActivity, which gets the "subscribe" extra set to "yes".
        finish();
        Intent mainIntent = new Intent(PilotActivity.this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("subscribe", "yes");
        startActivity(mainIntent);
    }
    private boolean validateEmail(String email,TextInputLayout inputlayout, TextInputEditText ed) {
        String emailInput = email.trim();
        if (emailInput.isEmpty()) {
            inputlayout.setError(getString(R.string.required));
            ed.requestFocus();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputlayout.setError(getString(R.string.invalidemail));
            ed.requestFocus();
        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputlayout.setErrorEnabled(false);
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only checks that the trimmed text is non-empty; on failure it sets the "required" error and
     * moves focus to the field, on success it disables the error line.
     */
    private boolean validateFirstName(String name, TextInputLayout inputlayout, TextInputEditText ed) {
        String nameInputs = name.trim();
        if (nameInputs.isEmpty()) {
            inputlayout.setError(getString(R.string.required));
            ed.requestFocus();
            return false;
        } else {
            inputlayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Shows a one-button alert with the given message; its OK button just dismisses it.
     */
    private void alertDialog(String str) {
        MaterialAlertDialogBuilder alertbox = new MaterialAlertDialogBuilder(this);
        alertbox.setMessage(str);
        alertbox.setTitle(R.string.alert);
        alertbox.setIcon(R.drawable.ic_failed_alert);
        alertbox.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertbox.show();
    }
}
