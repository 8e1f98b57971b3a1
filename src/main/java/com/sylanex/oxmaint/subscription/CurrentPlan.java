/*
 * Shows the user's current subscription and leads on to buying a plan or cancelling. On create,
 * and again whenever a screen it started for a result returns, it posts the stored email to a plan
 * service. It reads the first element of the returned JSON array into public static fields, saves
 * the unit count, status and payload in SharedValue, and fills the text views. CancelSubscription
 * reads subsMethod and subscriptionID from those statics, so they hold real values only after a
 * load has succeeded. The saved status also decides whether the upgrade button opens PlansActivity
 * or shows a dialog saying a plan is already active.
 */
package com.sylanex.oxmaint.subscription;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.account.ContactUs;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CurrentPlan extends BaseActivity
{
    /**
     * Set from the last plan response and read by other screens. onCreate resets most of them, but
     * currency and subsMethod keep their values from an earlier load.
     */
    public static String plan_name      = "null";
    public static String vehicle_count  = "0";
    public static String customerID     = "null";
    public static String subscriptionID = "null";
    public static String planID         = "null";
    public static String unit_amount    = "0.00";
    public static String paid_amount    = "0.00";
    /**
     * Package-private, unlike its neighbours; it holds the currency code from the response, which
     * is looked up in the currency_code array.
     */
    static String currency              = "USD";
    public static String subsMethod     = "Stripe";

    public static String currencySymbol = "$";

    /**
     * tv8 shows the status text, in red for Inactive or Cancelled and in dark green otherwise.
     */
    TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;
    TextView canceled;
    Button btn_pro,btn_trial,btn_cancel;

    ProgressDialog progress_dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_current);

        customerID      = "null";
        subscriptionID  = "null";
        planID          = "null";
        // Reset to the text "null" rather than the declared "0", and it stays that way until a
        // response with data arrives.
        vehicle_count   = "null";
        plan_name       = "null";
        unit_amount     = "0.00";
        paid_amount     = "0.00";

        tv1         = findViewById(R.id.tv1);
        tv2         = findViewById(R.id.tv2);
        tv3         = findViewById(R.id.tv3);
        tv4         = findViewById(R.id.tv4);
        tv5         = findViewById(R.id.tv5);
        tv6         = findViewById(R.id.tv6);
        tv7         = findViewById(R.id.tv7);
        tv8         = findViewById(R.id.tv8);
        canceled    = findViewById(R.id.canceled);

        btn_pro     = findViewById(R.id.btn_pro);
        btn_trial   = findViewById(R.id.btn_trial);
        btn_cancel  = findViewById(R.id.btn_cancel);


        ActionBar actionbar = getSupportActionBar() ;
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle(getString(R.string.current_plan));

        btn_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Reads the status saved by the last getCurrentPlan; before any load has stored
                // one it defaults to New, which opens the plan list.
                SharedValue sharedValue = new SharedValue(CurrentPlan.this);
                String status = sharedValue.getValue("status", "New");

                if (status.equalsIgnoreCase("Active"))
                {
                    alredySubscription();
                }
                else
                {
                    Intent intent = new Intent(CurrentPlan.this, PlansActivity.class);
                    // The request code is not checked; onActivityResult reloads the plan whichever
                    // screen returns.
                    startActivityForResult(intent,201);
                }
            }
        });



        btn_trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });



        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // CancelSubscription works from the statics set here; if no load has finished yet,
                // they still hold the placeholder values set in onCreate.
                Intent intent = new Intent(CurrentPlan.this, CancelSubscription.class);
                startActivityForResult(intent,201);
            }
        });



        // The dialog must exist before getCurrentPlan tries to show it.
        progressStuff();

        getCurrentPlan();

    } //EO onCreate


    /**
     * Offers the contact screen or the web portal. It is built with setCancelable(false), so only
     * one of its two buttons closes it.
     */
    private void cancelPortal()
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CurrentPlan.this);
        builder.setMessage(R.string.subscription_can_be_canceled_through_the_portal_please_log_in_to_the_web_portal_to_cancel_your_subscription);
        builder.setTitle(R.string.cancel_subscription);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(CurrentPlan.this, ContactUs.class);
                startActivity(intent);

                dialog.dismiss();
            }
        });


        builder.setNegativeButton(getString(R.string.go_to_web_portal), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Opens the portal in a Custom Tab tinted with the app's accent colour, with the
                // default share menu item added.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder
                        .setToolbarColor(ContextCompat.getColor(CurrentPlan.this, R.color.colorAccent))
                        .addDefaultShareMenuItem()
                        .build();

                customTabsIntent.launchUrl(CurrentPlan.this, Uri.parse("https://portal.example/portal/login.html"));

                dialog.dismiss();
            }
        });

        builder.show();
    }



    /**
     * Shown instead of the plan list when the saved status is Active; its single button opens the
     * contact screen.
     */
    private void alredySubscription()
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CurrentPlan.this);
        builder.setTitle(R.string.subscription);
        builder.setMessage(R.string.subscription_already_active);

        builder.setNegativeButton(R.string.reach_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(CurrentPlan.this, ContactUs.class);
                startActivity(intent);

                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    /**
     * Loads the plan for the stored email and applies it to the statics, SharedValue and views. A
     * body that does not parse as a JSON array leaves dataarray null and takes the same path as an
     * empty array. Only element 0 is read.
     */
    private void getCurrentPlan()
    {
        // Any exception from showing the dialog is swallowed, so the request is still sent.
        try {
            progress_dialog.show();
        } catch (Exception e) { }

        SharedValue sharedValue = new SharedValue(CurrentPlan.this);
        final String email = sharedValue.getValue("userEmail","null");


        final String URL_getStripePlan = "https://api.example/ApiV01/Subscription.asmx/getSubscription";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL_getStripePlan,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try {
                            progress_dialog.dismiss();
                        } catch (Exception e) { }

                        JSONArray dataarray = null;
                        try {
                            dataarray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        SharedValue sharedValue = new SharedValue(CurrentPlan.this);

                        if (dataarray != null && dataarray.length()>0)
                        {
                            try
                            {
                                // Each read uses getString, which throws JSONException when a key
                                // is missing. The catch below then skips every later step, so
                                // statics assigned before the missing key keep their new values
                                // and later ones keep their old values.
                                int sub_count       = Integer.parseInt(dataarray.getJSONObject(0).getString("unit_count"));
                                plan_name           = dataarray.getJSONObject(0).getString("plan_name");
                                vehicle_count       = dataarray.getJSONObject(0).getString("unit_count");
                                unit_amount         = dataarray.getJSONObject(0).getString("unit_amount");
                                // read but not stored; still fails the parse if missing
                                dataarray.getJSONObject(0).getString("paid_amount");
                                currency            = dataarray.getJSONObject(0).getString("currency");

                                String start_date   = dataarray.getJSONObject(0).getString("start_date");
                                String next_date    = dataarray.getJSONObject(0).getString("next_date");

                                customerID          = dataarray.getJSONObject(0).getString("customer_id");
                                subscriptionID      = dataarray.getJSONObject(0).getString("subs_id");
                                planID              = dataarray.getJSONObject(0).getString("plan_id");
                                subsMethod          = dataarray.getJSONObject(0).getString("subs_method");

                                String status       = dataarray.getJSONObject(0).getString("status");

                                String payload      = dataarray.getJSONObject(0).getString("payload");

                                // Other code reads these later; the saved status drives the
                                // upgrade button's choice in onCreate.
                                sharedValue.setInt("subscription_count", sub_count);
                                sharedValue.setValue("status", status);
                                sharedValue.setValue("payload", payload);

                                // Inactive and Cancelled are handled the same way: the cancel
                                // button is hidden and the canceled label is shown.
                                if (status.equalsIgnoreCase("Inactive"))
                                {
                                    btn_cancel.setVisibility(View.GONE);
                                    canceled.setVisibility(View.VISIBLE);
                                    tv8.setTextColor(Color.RED);
                                }
                                else if (status.equalsIgnoreCase("Cancelled"))
                                {
                                    btn_cancel.setVisibility(View.GONE);
                                    canceled.setVisibility(View.VISIBLE);
                                    tv8.setTextColor(Color.RED);
                                }
                                else
                                {
                                    tv8.setTextColor(getResources().getColor(R.color.darkgreen));
                                    btn_cancel.setVisibility(View.VISIBLE);
                                    canceled.setVisibility(View.GONE);
                                }

                                tv1 = findViewById(R.id.tv1);
                                tv2 = findViewById(R.id.tv2);
                                tv3 = findViewById(R.id.tv3);
                                tv4 = findViewById(R.id.tv4);
                                tv5 = findViewById(R.id.tv5);
                                tv6 = findViewById(R.id.tv6);
                                tv7 = findViewById(R.id.tv7);

                                tv1.setText(plan_name);
                                tv2.setText(vehicle_count + " " + getString(R.string.user));

                                // The price is taken from plan2 at the index where the currency
                                // code sits in currency_code, so the two arrays must be in the
                                // same order. For example, a code at index 2 uses usd_price[2] as
                                // the per-user price.
                                String[] country_code   = getResources().getStringArray(R.array.currency_code);
                                String[] usd_price      = getResources().getStringArray(R.array.plan2);
                                int indexNum            = Arrays.asList(country_code).indexOf(currency);

                                tv3.setText(currency+usd_price[indexNum]+" /"+getString(R.string.user)+getString(R.string.per_month));

                                int vehicle = Integer.parseInt(usd_price[indexNum]);
                                int count = Integer.parseInt(vehicle_count);
                                // The monthly total is the per-user price times the user count: a
                                // price of 10 for 3 users shows 30. Both strings must be whole
                                // numbers for parseInt.
                                int finalPrice = vehicle*count;

                                tv4.setText(currency+finalPrice+" "+getString(R.string.permonth));

                                // Both dates arrive as Unix seconds and are formatted by getDate.
                                tv6.setText(getDate(start_date));
                                tv7.setText(getDate(next_date));

                                // A status other than these three leaves tv8's text unchanged,
                                // while the branch above has already coloured it green and shown
                                // the cancel button.
                                if (status.equalsIgnoreCase("Active"))
                                {
                                    tv8.setText(R.string.active);
                                }
                                else if(status.equalsIgnoreCase("Inactive"))
                                {
                                    tv8.setText(R.string.inactive);
                                }
                                else if(status.equalsIgnoreCase("Cancelled"))
                                {
                                    tv8.setText(R.string.cancelled);
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else //New
                        {
                            btn_cancel.setVisibility(View.GONE);
                            canceled.setVisibility(View.GONE);
                            sharedValue.setValue("status", "New");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Any exception from dismissing the dialog is swallowed, and no error is
                        // shown to the user.
                        try {
                            progress_dialog.dismiss();
                        } catch (Exception e) { }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // The service looks the plan up by this email, which is the text "null" when none
                // is stored.
                params.put("master_email", email);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(CurrentPlan.this).add(postRequest);
    }



    /**
     * Turns Unix seconds into a dd-MMM-yyyy string in the device's default time zone. Any failure,
     * such as a null or non-numeric value, returns Nil. Example: "0" gives 01-Jan-1970 on a UTC
     * device with English month names.
     */
    private String getDate(String timestamp)
    {
        String date = "Nil";
        try
        {
            String st = "" + timestamp.trim();
            long unix_seconds = Long.parseLong(st);
            //convert seconds to milliseconds
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(unix_seconds * 1000L);
            date = DateFormat.format("dd-MMM-yyyy", cal).toString();
        } catch (Exception e) {  }
        return date;
    }



    /**
     * Ends the screen without setting a result, so a screen that started it for a result receives
     * the default cancelled code.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Not cancelable, so only the response or error handler in getCurrentPlan closes it.
     */
    private void progressStuff()
    {
        progress_dialog = new ProgressDialog(CurrentPlan.this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.getting_plan));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress));
    }


    /**
     * Runs after PlansActivity or CancelSubscription returns, whatever the request or result code,
     * and fetches the plan again so the statics and views show any change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        getCurrentPlan();
    }





}
