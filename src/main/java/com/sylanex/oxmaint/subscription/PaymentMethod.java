/*
 * Shows a summary of the plan picked on the previous screen and offers two ways to pay, both
 * ending in a Custom Tab. It reads its figures from static CurrentPlan fields, so those must be
 * filled (by setPlanPrice in FlexiPlan) before this screen starts. A customerID equal to the text
 * "null" means the customer has no record yet. In that case the summary shows a zero charge now
 * with the full amount struck through, the first option sends "New" as the customer id, and the
 * second option opens the trial page. The first option posts the plan to a server and opens the
 * URL text it returns, while paypalPay builds its URL itself.
 */
package com.sylanex.oxmaint.subscription;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

import java.util.HashMap;
import java.util.Map;

public class PaymentMethod extends BaseActivity  {

    /**
     * Built once in progressStuff() and not cancelable by the user. The response and error
     * handlers are the only places that dismiss it.
     */
    ProgressDialog progress_dialog;
    String email;
    TextView  per_user_lbl;
    SharedValue shared;
    LinearLayout pay1,pay2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setTitle(getString(R.string.choose_payment_method));
        progressStuff();
        shared =new SharedValue(this);
        // Falls back to the literal text "null" when no email is stored, and that text is then
        // sent to the server as-is.
        email = shared.getValue("userEmail", "null");


        pay1 = findViewById(R.id.pay1);
        pay2 = findViewById(R.id.pay2);



        pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String CusID = CurrentPlan.customerID;
                // The text "null" is the marker for a customer with no id yet, and it is replaced
                // by "New" before sending. Any other id is sent unchanged.
                if (CusID.equalsIgnoreCase("null")) {
                    CusID = "New";
                }


                progress_dialog.show();
                String finalCustomerID = CusID;
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/stripe/checkout_new.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress_dialog.dismiss();
                        CustomTabsIntent.Builder builder1 = new CustomTabsIntent.Builder();
                        builder1.setToolbarColor(ContextCompat.getColor(PaymentMethod.this, R.color.colorAccent));
                        builder1.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent1 = builder1.build();
                        // The whole response body is treated as the checkout URL and opened
                        // directly, with no parsing.
                        customTabsIntent1.launchUrl(PaymentMethod.this, Uri.parse(response));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged and the progress dialog closed, so the
                        // user sees no error message.
                        Log.i("avd",""+error.getLocalizedMessage());
                        progress_dialog.dismiss();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("email", email);
                        params.put("customer_id", finalCustomerID);
                        params.put("plan_id", CurrentPlan.planID);
                        params.put("qty", CurrentPlan.vehicle_count);
                        return params;
                    }
                };
                int socketTimeout = 10000;//10 seconds
                // One retry is allowed. The first try waits 10 seconds, and with a multiplier of
                // 1.0 the retry's timeout grows by its own length to 20 seconds.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                stringRequest.setRetryPolicy(policy);
                RequestQueue requestQueue = Volley.newRequestQueue(PaymentMethod.this);
                requestQueue.add(stringRequest);

            }
        });

        pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                paypalPay();
            }
        });

        initCode();
    }

    /**
     * Fills the summary rows from CurrentPlan. For example, with a symbol of "$" and a paid_amount
     * of "45.00", tv4 reads "$45.00" followed by the per-month text.
     */
    private void initCode() {
        findViewById(R.id.line1);
        TextView tv_free = findViewById(R.id.tv_free);
        tv_free.setText(CurrentPlan.currencySymbol +"0.00");

        TextView tv1 = findViewById(R.id.tv1);
        TextView tv2 = findViewById(R.id.tv2);
        TextView tv3 = findViewById(R.id.tv3);
        TextView tv4 = findViewById(R.id.tv4);
        TextView tv5 = findViewById(R.id.tv5);
        TextView tv6 = findViewById(R.id.bill);
        RelativeLayout free = findViewById(R.id.free);
        per_user_lbl = findViewById(R.id.per_user_lbl);

        // For a customer without an id, the free row shows a charge of zero, tv5 explains the
        // amount billed later, and the full price in tv4 is struck through. Otherwise the label
        // switches to the billing amount, and the free row and tv5 are hidden.
        if (CurrentPlan.customerID.equalsIgnoreCase("null")) {

            tv5.setText(getString(R.string.billingamount_currently)+" "+CurrentPlan.currencySymbol+""+CurrentPlan.paid_amount+""+getString(R.string.will_be_charged));
            free.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            tv4.setPaintFlags(tv4.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }
        else {
            tv6.setText(R.string.billing_amount);
            free.setVisibility(View.GONE);
            tv5.setVisibility(View.GONE);
        }

        tv1.setText(CurrentPlan.plan_name + "");

        tv2.setText(CurrentPlan.vehicle_count + "");

        tv3.setText(CurrentPlan.unit_amount + " "+getString(R.string.permonth));

        tv4.setText(CurrentPlan.currencySymbol+CurrentPlan.paid_amount + getString(R.string.permonth));
    }

    /**
     * Opens a payment page whose URL carries the plan name, count, amount, currency and email as
     * query parameters. Customers without an id get the trial page, and all others get the regular
     * page.
     */
    private void paypalPay() {

        // Each value is encoded so that spaces, "&" or "@" cannot break the query string. For
        // example, a plan name with a space becomes "%20" in the URL.
        String planName = Uri.encode(CurrentPlan.plan_name);
        String NoOfVehicle = Uri.encode(CurrentPlan.vehicle_count);
        String AmountPayable = Uri.encode(CurrentPlan.paid_amount);
        String currency = Uri.encode(CurrentPlan.currency);
        String encodedEmail = Uri.encode(email);


        String CusID = CurrentPlan.customerID;
        String Final_URL;
        if (CusID.equalsIgnoreCase("null")) {
            Final_URL = "https://app.example/stripe/paypal_trial_currency.html?email=" + encodedEmail + "&plan=" + planName + "&count=" + NoOfVehicle + "&amount=" + AmountPayable + "&currency=" + currency;
        } else {
            Final_URL = "https://app.example/stripe/paypal.html?email=" + encodedEmail + "&plan=" + planName + "&count=" + NoOfVehicle + "&amount=" + AmountPayable + "&currency=" + currency;
        }
        CustomTabsIntent.Builder builder1 = new CustomTabsIntent.Builder();
        builder1.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
        builder1.addDefaultShareMenuItem();
        CustomTabsIntent customTabsIntent1 = builder1.build();
        customTabsIntent1.launchUrl(PaymentMethod.this, Uri.parse(Final_URL));

    }

    /**
     * Sets up the shared progress dialog that the checkout request shows while it waits for the
     * server.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.please_wait));
        progress_dialog.setMessage(getString(R.string.processing_request));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.my_progress));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
