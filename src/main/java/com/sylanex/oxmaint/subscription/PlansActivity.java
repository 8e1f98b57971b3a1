/*
 * Shows the subscription plans screen, switches between plan pages by tab or swipe, and starts
 * checkout for the chosen plan. init wires the phone link, legal pages and pay buttons, reads the
 * stored email and subscription status, and calls initPrice to pick country-specific prices. The
 * first pay button passes validation, then opens a vehicle-count dialog whose confirm button calls
 * setPlanPrice, which fills the static CurrentPlan fields and opens PaymentMethod. Tab and swipe
 * handlers share selectedIndex and the single MotionLayout, setting a transition and running it to
 * its end.
 */
package com.sylanex.oxmaint.subscription;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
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
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.account.ContactUs;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.helps_support.HelpActivity;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.NetworkCheck;
import com.sylanex.oxmaint.util.SharedValue;

import java.util.Arrays;
import java.util.Locale;

public class PlansActivity extends BaseActivity {
    View v1,v2;
    Button btn_pay1,btn_pay2;
    TextView  price1, contact;
    String email;
    SharedValue shared;
    /**
     * Read once in init from the stored "status", default "New"; validation compares it to
     * "Active" ignoring case.
     */
    String SubsStatus = "";
    /**
     * Per-vehicle unit prices for plan 1 and plan 2; these defaults stay unless initPrice finds
     * the user's country at an index above 0.
     */
    int price11 = 15, price12 = 30;
    MotionLayout motionLayout;
    TabLayout tabs;
    /**
     * The tab handler writes 1, 2 or 3 here for pages s1, s2 and s3 so the next tab 1 selection
     * can pick its start state; the swipe handlers also write it just before selecting a tab.
     */
    private int selectedIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.subscription));

        motionLayout = findViewById(R.id.motion_container);
        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        tabs = findViewById(R.id.tabs);
        init();
        funTablistner();
        funSwipeListner();
    }
    private void funTablistner(){
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 always uses s2 to s1 and tab 2 always s2 to s3, whatever selectedIndex
                // holds. Tab 1 starts from s1 or s3 according to selectedIndex; for any other
                // value the transition set last is reused.
                if(tab.getPosition()==0) {
                    if (selectedIndex == 5)
                        motionLayout.setTransition(R.id.s2, R.id.s1);

                    motionLayout.setTransition(R.id.s2, R.id.s1);
                    selectedIndex = 1;
                }
                if(tab.getPosition()==1) {
                    if(selectedIndex==1)
                        motionLayout.setTransition(R.id.s1, R.id.s2);
                    else if (selectedIndex == 3)
                        motionLayout.setTransition(R.id.s3, R.id.s2);

                    selectedIndex = 2;
                }
                if(tab.getPosition()==2) {
                    if (selectedIndex == 5)
                        motionLayout.setTransition(R.id.s2, R.id.s3);

                    motionLayout.setTransition(R.id.s2, R.id.s3);
                    selectedIndex = 3;
                }
                // Plays whichever transition was set last through to its end state.
                motionLayout.transitionToEnd();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     * Swipes on the two plan pages move the MotionLayout themselves and then select the matching
     * tab. Selecting a different tab fires onTabSelected, which sets its own transition and
     * overwrites selectedIndex.
     */
    private void funSwipeListner(){
        v1.setOnTouchListener(new OnSwipeTouchListener(PlansActivity.this) {
            public void onSwipeRight() {
                super.onSwipeRight();
                // A right swipe on the first page only logs and does not move the layout.
                Log.i("avd","Right swipe1");

            }
            public void onSwipeLeft() {
                super.onSwipeLeft();
                Log.i("avd","Left swipe1");
                // Example: a left swipe on v1 plays s1 to s2 and sets selectedIndex to 1;
                // selecting tab 1 then sets s1 to s2 again, runs it to the end and leaves
                // selectedIndex at 2.
                motionLayout.setTransition(R.id.s1, R.id.s2);
                motionLayout.transitionToEnd();
                selectedIndex = 1;
                tabs.getTabAt(1).select();
            }});

        v2.setOnTouchListener(new OnSwipeTouchListener(PlansActivity.this) {
            public void onSwipeRight() {
                super.onSwipeRight();
                // Example: a right swipe on v2 plays s2 to s1 and sets selectedIndex to 2;
                // selecting tab 0 then sets s2 to s1 and leaves selectedIndex at 1.
                motionLayout.setTransition(R.id.s2, R.id.s1);
                motionLayout.transitionToEnd();
                selectedIndex = 2;
                tabs.getTabAt(0).select();
            }

            public void onSwipeLeft() {
                // A left swipe on the second page calls only the base handler and does not move
                // the layout.
                super.onSwipeLeft();
            }
        });

    }


    /**
     * Wires the contact link, legal links and pay buttons, loads stored values, then sets prices;
     * initPrice must run last because it uses price1 and shared, both assigned here.
     */
    private void init() {
        contact = findViewById(R.id.contact);
        btn_pay1 = findViewById(R.id.btn_pay1);
        btn_pay2 = findViewById(R.id.btn_pay2);
        // The text is underlined across its full length, and the click handler dials whatever text
        // the view holds, so changing the displayed number changes the dialled one.
        SpannableString content = new SpannableString("+1 (555) 010-2030");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        contact.setText(content);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contactNumber = contact.getText().toString();
                // ACTION_DIAL opens the dialler with the number filled in and does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contactNumber));
                startActivity(intent);
            }
        });

        TextView privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy in a Custom Tab tinted with the accent colour.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(PlansActivity.this, R.color.colorAccent));
                // below line is to add share button on our
                // toolbar in our custom tab menu.
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlansActivity.this, Uri.parse("https://company.example/legal/privacy-policy.html"));
            }
        });
        TextView end_user = findViewById(R.id.end_user);
        end_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(PlansActivity.this, R.color.colorAccent));
                // below line is to add share button on our
                // toolbar in our custom tab menu.
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PlansActivity.this, Uri.parse("https://company.example/legal/end-user-license-agreement.html"));
            }
        });
        shared = new SharedValue(this);
        // A missing email falls back to the text "null"; a missing status falls back to "New",
        // which validation treats as not active.
        email = shared.getValue("userEmail", "null");
        SubsStatus = shared.getValue("status", "New");

        price1 = findViewById(R.id.price1);
        shared.getValue("language", "en");
        // Only the first pay button enters checkout, and always as plan 2; the second opens
        // HelpActivity.
        btn_pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean validate = validation();
                if(validate)
                    vehicleEntryDialog(2);
            }
        });
        btn_pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PlansActivity.this, HelpActivity.class));
            }
        });
        initPrice();

    }

    /**
     * Chooses the country's entry from parallel resource arrays (country_code, currency_code,
     * plan1, plan2, currency_symbol), which must share order and length. The lookup key is the
     * profile's country code when getCountry is non-null, otherwise "Other".
     */
    private void initPrice()  {
        shared.getValue("language", "en");
        UserDB userDB = new UserDB(this);
        HVI_UserProfile model = userDB.getUserProfileModel();

        String country = "Other";
        if(model.getCountry() != null)
            country = model.getCountry_code();

        String[] country_code = getResources().getStringArray(R.array.country_code);
        String[] cur_code = getResources().getStringArray(R.array.currency_code);
        String[] plan1 = getResources().getStringArray(R.array.plan1);  //Professional
        String[] plan2 = getResources().getStringArray(R.array.plan2);   //Business
        String[] cur = getResources().getStringArray(R.array.currency_symbol);

        int index = Arrays.asList(country_code).indexOf(country);
        // indexOf gives -1 when the code is absent; because the test is index > 0, a missing code
        // and the first array entry both keep the default prices and leave CurrentPlan's currency
        // fields as they were. Otherwise price1 shows the plan 2 price with its symbol, and both
        // unit prices are parsed as integers, which throws if an entry is not a whole number.
        if (index > 0) {
            price1.setText(cur[index] + " " +plan2 [index]);
            CurrentPlan.currencySymbol = cur[index];
            CurrentPlan.currency = cur_code[index];

            price11 = Integer.parseInt(plan1[index]);
            price12 = Integer.parseInt(plan2[index]);

        }
    }


    /**
     * Stores the checkout details in CurrentPlan's static fields and opens PaymentMethod. The
     * total is vehicle count times unit price with two decimals: count "4" with price12 of 30
     * gives paid_amount "120.00" and unit_amount the symbol plus "30". For a plan other than 1 or
     * 2 only vehicle_count changes, yet PaymentMethod still opens.
     */
    private void setPlanPrice(int plan, String vehicleCount)  {
        CurrentPlan.vehicle_count = vehicleCount;

        if(plan ==1) {
            CurrentPlan.plan_name = getString(R.string.professional);
            double am = Integer.parseInt(vehicleCount) * price11;
            CurrentPlan.planID = "YOUR_PROFESSIONAL_PRICE_ID";
            CurrentPlan.unit_amount = CurrentPlan.currencySymbol + price11;
            CurrentPlan.paid_amount = String.format(Locale.ENGLISH, "%.2f", am);
        }
        else if(plan ==2){
            CurrentPlan.plan_name = getString(R.string.business);
            double a1 = Integer.parseInt(vehicleCount) * price12;
                CurrentPlan.planID = "YOUR_BUSINESS_PRICE_ID";
                CurrentPlan.unit_amount = CurrentPlan.currencySymbol + price12;
                CurrentPlan.paid_amount = String.format(Locale.ENGLISH, "%.2f", a1);
        }


        Intent in = new Intent(this, PaymentMethod.class);
        startActivity(in);
    }

    /**
     * Returns true only when the stored status is not "Active" (case ignored) and NetworkCheck
     * reports a connection; each failure shows its own dialog. The status is the value read in
     * init, so a change made while this screen is open is not seen.
     */
    private boolean validation() {
        if (SubsStatus.equalsIgnoreCase("Active")) {
            alredySubscription();
            return false;
        }
        else if (!new NetworkCheck(this).isNetworkAvailable()) {
            MaterialAlertDialogBuilder alertbox = new MaterialAlertDialogBuilder(this);
            alertbox.setMessage(R.string.internet_connection_info);
            alertbox.setTitle(R.string.no_internet_connection);
            alertbox.setIcon(R.drawable.ic_failed_alert);
            alertbox.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertbox.show();
            return false;
        }
        return true;
    }

    /**
     * Asks for the number of vehicles with a slider linked to a text field, then passes the count
     * and the plan number src to setPlanPrice. With setCancelable(false) the dialog closes only
     * through its buttons, not by back or an outside tap.
     */
    private void vehicleEntryDialog(final int src){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.payble_vehicle_dialog, null);
        builder.setView(view);
        Slider slider = view.findViewById(R.id.slider);
        EditText count = view.findViewById(R.id.count);

        TextView reach_us = view.findViewById(R.id.reach_us);
        reach_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(PlansActivity.this, ContactUs.class);
                startActivity(mainIntent);
            }
        });


        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                try {
                    // The slider value is rounded to a whole count and only positive values are
                    // written, so moving to 0 leaves the last count in the field; the cursor then
                    // moves to the end of the new text.
                    int val = Math.round(value);

                    if (val > 0) {
                        count.setText(val + "");
                        EditText finallist = count;
                        finallist.setSelection(finallist.getText().toString().length());
                    }
                } catch (Exception ex) {
                }
            }
        });
            // The positive button gets no listener here; its listener is attached after show so
            // that a click does not dismiss the dialog by itself, letting an invalid count keep it
            // open.
            builder.setPositiveButton(R.string.review_subscription, null);
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PlansActivity.this.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.dismiss();
                        }
                    });


            final AlertDialog dialog = builder.create();
            dialog.show();

            // getButton returns the button only once the dialog has been shown, so this must
            // follow show().
            Button readyButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            readyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String v_count = count.getText().toString();

                    // Empty text or a count below 1 shows a separate alert and leaves the entry
                    // dialog open; the short-circuit keeps parseInt from running on empty text.
                    if (v_count.isEmpty() || Integer.parseInt(v_count) < 1)
                    {
                        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(PlansActivity.this);
                        alert.setTitle(R.string.subscription);
                        alert.setMessage(R.string.minium_subscription_user);
                        alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog bu1 = alert.create();
                        bu1.show();
                    } else {

                        // On a valid count, checkout starts first, then the dialog closes and the
                        // keyboard is set to stay hidden.
                        setPlanPrice(src,v_count);
                        dialog.dismiss();
                        PlansActivity.this.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                }
            });
        }

    /**
     * Tells the user a subscription is already active and offers a button that opens ContactUs.
     */
    private void alredySubscription() {
        MaterialAlertDialogBuilder alertbox = new MaterialAlertDialogBuilder(this);
        alertbox.setTitle(R.string.subscription);
        alertbox.setMessage(R.string.subscription_already_active);
        alertbox.setNegativeButton(R.string.reach_us, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent mainIntent = new Intent(PlansActivity.this, ContactUs.class);
                startActivity(mainIntent);
                dialog.dismiss();
            }
        });
        alertbox.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
