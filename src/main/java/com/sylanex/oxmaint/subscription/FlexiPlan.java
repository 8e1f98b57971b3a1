/*
 * Lets a user pick a per-vehicle monthly plan, enter how many vehicles to pay for, and then opens
 * the payment screen. onCreate wires the links and buttons and shows plan sections based on the
 * stored default_type. Each pay button runs validation() and, if it passes, vehicleEntryDialog()
 * with plan type 1 or 2. Confirming a count calls setPlanPrice(), which writes the plan name, id,
 * count and amounts into static CurrentPlan fields and starts PaymentMethod, which reads those
 * fields back. The stored status is read once in onCreate, so validation() judges against the
 * value from when the screen was created.
 */
package com.sylanex.oxmaint.subscription;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.account.ContactUs;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.NetworkCheck;
import com.sylanex.oxmaint.util.SharedValue;

import java.util.Arrays;
import java.util.Locale;

public class FlexiPlan extends BaseActivity {

    TextView contact, link;
    Button btn_pay0,btn_pay1, btn_pay2;
    String email;
    SharedValue shared;
    /**
     * Overwritten in onCreate with the stored "status" value, which falls back to "New";
     * validation() blocks payment only when this equals "Active", ignoring case.
     */
    String SubsStatus="";
    /**
     * Per-vehicle monthly unit price for plan type 1; setPlanPrice multiplies it by the entered
     * vehicle count.
     */
    int price11 = 15;
    /**
     * Per-vehicle monthly unit price for plan type 2, used the same way as price11.
     */
    int price12 = 30;


    static String plan_type="1";
    TextView price1, price2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_flexi);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setTitle(getString(R.string.subscription));
        CardView section1 = findViewById(R.id.section1);
        CardView section2 = findViewById(R.id.section2);
        CardView section3 = findViewById(R.id.section3);


        contact = findViewById(R.id.contact);
        btn_pay0 = findViewById(R.id.btn_pay0);
        btn_pay1 = findViewById(R.id.btn_pay1);
        btn_pay2 = findViewById(R.id.btn_pay2);

        // The number is underlined over its whole length so it reads as tappable; the click
        // handler below dials whatever text the label holds.
        SpannableString content = new SpannableString("+1 (555) 010-0100");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        contact.setText(content);

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial URI is built from the displayed text, so changing the label also
                // changes the number offered. ACTION_DIAL only opens the dialer and does not place
                // the call.
                String nummber=contact.getText().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + nummber));
                startActivity(intent);
            }
        });

        // The privacy and licence links open their pages in a Custom Tab with the app's accent
        // colour on the toolbar, rather than in a separate browser app.
        TextView mPayPickup = findViewById(R.id.privacy);
        mPayPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set toolbar colour
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(FlexiPlan.this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                //and launch the desired Url with CustomTabsIntent.launchUrl()
                customTabsIntent.launchUrl(FlexiPlan.this, Uri.parse("https://app.example/legal/privacy-policy.html"));

            }
        });

        TextView end_user = findViewById(R.id.end_user);
        end_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set toolbar colour
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(FlexiPlan.this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                //and launch the desired Url with CustomTabsIntent.launchUrl()
                customTabsIntent.launchUrl(FlexiPlan.this, Uri.parse("https://app.example/legal/end-user-license-agreement.html"));

            }
        });


        link = findViewById(R.id.link);
        shared =new SharedValue(this);
        email = shared.getValue("userEmail", "null");
        SubsStatus = shared.getValue("status", "New");

        String default_type = shared.getValue("default_type", "1");


        price1 = findViewById(R.id.price1);
        price2 = findViewById(R.id.price2);

        // Any exception thrown while launching the tab is swallowed, so a failed launch leaves the
        // tap doing nothing.
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //Set toolbar colour
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(FlexiPlan.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    //and launch the desired Url with CustomTabsIntent.launchUrl()
                    customTabsIntent.launchUrl(FlexiPlan.this, Uri.parse("https://app.example/integration.html"));
                } catch (Exception ignored) {
                }
            }
        });

        // btn_pay0 and btn_pay1 both open the count dialog for plan type 1; only btn_pay2 opens it
        // for plan type 2.
        btn_pay0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()) {
                    shared.getValue("language", "en");
                    vehicleEntryDialog(1);
                }
            }
        });

        btn_pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()) {

                    shared.getValue("language", "en");
                    vehicleEntryDialog(1);
                }
            }
        });
        btn_pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()) {
                    vehicleEntryDialog(2);
                }
            }
        });

        // A null or empty default_type leaves all three sections as the layout defines them. "2"
        // shows only section1, and any other value, including the fallback "1", shows section2 and
        // section3 instead.
        if (default_type == null || default_type.equals("")) {
        } else {

            section1.setVisibility(View.GONE);
            section2.setVisibility(View.GONE);
            section3.setVisibility(View.GONE);
            if(default_type.equals("2"))
                section1.setVisibility(View.VISIBLE);
            else {
                section2.setVisibility(View.VISIBLE);
                section3.setVisibility(View.VISIBLE);
            }
        }
        
        
        initPrice();


    }
    
    /**
     * Reads the country from the locally stored profile, using "Other" when it is null, and looks
     * up its position in the R.array.country list. indexOf gives -1 when that country is not in
     * the list.
     */
    private void initPrice() {
        shared.getValue("language", "en");

        UserDB db = new UserDB(this);
        HVI_UserProfile hvi = db.getUserProfileModel();
        String lclCountry;

        if (hvi.getCountry() != null)
            lclCountry = hvi.getCountry();
        else
            lclCountry = "Other";


        String[] country = getResources().getStringArray(R.array.country);
        String[] code = getResources().getStringArray(R.array.currency_code);
        String[] plan1 = getResources().getStringArray(R.array.plan1);
        String[] plan2 = getResources().getStringArray(R.array.plan2);
        String[] price = getResources().getStringArray(R.array.currency_symbol);

        int pos = Arrays.asList(country).indexOf(lclCountry);
    }

    /**
     * Fills the shared CurrentPlan fields for the chosen type and count, then opens PaymentMethod,
     * which reads them. Example: type 1 with count "3" gives 3 × 15 = 45, so paid_amount is
     * "45.00" and unit_amount is currencySymbol followed by "15".
     */
    private void setPlanPrice(int TYPE,String count) {
        CurrentPlan.vehicle_count = count;
        
        // Only types 1 and 2 set the plan fields, and vehicleEntryDialog is called with just those
        // two values here.
        if(TYPE == 1) {
            CurrentPlan.plan_name = getString(R.string.professional);
            double paid_amount = (Integer.parseInt(count) * price11);
            CurrentPlan.planID = "price_PLACEHOLDER_PLAN_1";

            CurrentPlan.unit_amount = CurrentPlan.currencySymbol + price11;
            // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so
            // the result is "45.00" and never "45,00".
            CurrentPlan.paid_amount = String.format(Locale.ENGLISH, "%.2f", paid_amount);
        }
        else  if(TYPE == 2) {
            CurrentPlan.plan_name = getString(R.string.business);
            double  paid_amount = (Integer.parseInt(count) * price12);
            CurrentPlan.planID = "price_PLACEHOLDER_PLAN_2";

            CurrentPlan.unit_amount = CurrentPlan.currencySymbol + price12;
            CurrentPlan.paid_amount = String.format(Locale.ENGLISH,"%.2f",paid_amount);
        }
        Intent intent = new Intent(FlexiPlan.this, PaymentMethod.class);
        startActivity(intent);
    }


    /**
     * Returns true only when the user has no active subscription and a network connection is
     * available. The active-subscription check comes first, so an active user sees that dialog
     * even when offline.
     */
    private boolean validation() {

        if (SubsStatus.equalsIgnoreCase("Active")) {
            alredySubscription();
            return false;
        }

        NetworkCheck networkCheck = new NetworkCheck(FlexiPlan.this);
        if (!networkCheck.isNetworkAvailable()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FlexiPlan.this);
            builder.setMessage(R.string.internet_connection_info);
            builder.setTitle(R.string.no_internet_connection);
            builder.setIcon(R.drawable.ic_failed_alert);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    
                }
            });
            builder.show();
            
            return false;
        }
        
        
        return true;
    }


    /**
     * Asks how many vehicles to subscribe for, using a slider that fills a text field. A valid
     * count passes to setPlanPrice with the plan type given here. setCancelable(false) means only
     * the dialog buttons can close it.
     */
    private void vehicleEntryDialog(int TYPE) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FlexiPlan.this);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.payble_vehicle_dialog, null);
        builder.setView(dialogLayout);
        Slider slider = dialogLayout.findViewById(R.id.slider);
        EditText count = dialogLayout.findViewById(R.id.count);

        TextView reach_us = dialogLayout.findViewById(R.id.reach_us);
        reach_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlexiPlan.this, ContactUs.class);
                startActivity(intent);
            }
        });

        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                try {
                    // The slider value is rounded and copied into the field only when it is
                    // positive. For example, 4.6 becomes "5", while 0.3 rounds to 0 and leaves the
                    // field unchanged. The cursor is then moved to the end of the new text.
                    int data = Math.round(value);
                    if (data > 0) {
                        count.setText("" + data);
                        count.setSelection(count.getText().toString().length());
                    }
                } catch (Exception ignored) {
                }
            }
        });


        // The listener is left null here and attached after show(). Attaching it later stops the
        // dialog from closing by itself, so it stays open when the count is rejected. getButton
        // returns the button only once the dialog is shown.
        builder.setPositiveButton(R.string.review_subscription, null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Keeps the soft keyboard hidden after the dialog closes, so it does not stay up
                // over the plan screen.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String count1 = count.getText().toString();
                // An empty count or a count below 1 shows a minimum-users message and keeps the
                // entry dialog open for another try.
                if (count1.isEmpty() || Integer.parseInt(count1) < 1) {

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FlexiPlan.this);

                    builder.setTitle(R.string.subscription);
                    builder.setMessage(R.string.minium_subscription_user);
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else{
                    
                    // setPlanPrice starts PaymentMethod before this dialog is dismissed, so the
                    // dialog closes as the next screen opens.
                    setPlanPrice(TYPE,count1);
                    alertDialog.dismiss();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
    }


    /**
     * Tells the user the subscription is already active. Its only button opens ContactUs and then
     * closes the dialog.
     */
    private void alredySubscription() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(FlexiPlan.this);

        builder.setTitle(R.string.subscription);
        builder.setMessage(R.string.subscription_already_active);
        builder.setNegativeButton(R.string.reach_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(FlexiPlan.this, ContactUs.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
