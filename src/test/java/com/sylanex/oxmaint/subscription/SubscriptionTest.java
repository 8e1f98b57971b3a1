/*
 * Drives the subscription screens under Robolectric against StandIn, a backend that is started
 * once for the class and records every request it receives. Each test signs in by writing the user
 * email into SharedValue, then builds one or more of CurrentPlan, PlansActivity, PaymentMethod,
 * CancelSubscription, FlexiPlan and PilotActivity. It checks their views, the intents they start
 * and the form fields StandIn recorded. The static CurrentPlan fields carry the chosen plan from
 * the plan screens to PaymentMethod, so a test that starts PaymentMethod directly fills them
 * first. The shared "status" value is read by the plan screens and rewritten by CurrentPlan from
 * what the backend holds.
 */
package com.sylanex.oxmaint.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.account.ContactUs;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.util.SharedValue;

import androidx.constraintlayout.motion.widget.MotionLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/**
 * Robolectric lets the activities, dialogs and SharedValue storage run on the JVM, while every
 * test method talks to the same StandIn instance.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * The signed-in account: the seeded paid row, the cancel update form, the checkout form and
     * the percent-encoded email in the second payment URL all have to carry this value.
     */
    private static final String EMAIL = "owner@plans.example";
    /**
     * Rebuilt in signIn for each test over the Robolectric application; tests both preset "status"
     * through it and read back what the screens wrote into it.
     */
    private SharedValue shared;

    /**
     * StandIn is started once, before any activity is built, so requests that screens send from
     * onCreate reach it; down stops it after the last test of the class.
     */
    @BeforeClass
    public static void up() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    /**
     * The CurrentPlan fields are static and outlive each activity and test, so customerID is reset
     * here; the other plan fields are set by the tests that read them.
     */
    @Before
    public void signIn() {
        shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("userEmail", EMAIL);
        CurrentPlan.customerID = "null";
    }

    /**
     * Deletes the row standInPaid adds, found by its fixed id, so a paid plan seeded by one test
     * never shows up in another, whatever order JUnit runs them in.
     */
    @After
    public void unpaidAgain() {
        StandIn.deleteRow("Subscription", "paid-by-test");
    }

    /**
     * Reads the standard message view of a dialog; a dialog without one ends in a
     * NullPointerException at getText.
     */
    private static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Counts the requests StandIn recorded for a path; taken before and after an action, it shows
     * whether the action sent anything.
     */
    private static int last(String pattern) {
        return StandIn.records(pattern).size();
    }

    /**
     * Form fields of the newest matching request; with none recorded r.get(-1) throws, so callers
     * first wait with ScreenWait until a request exists.
     */
    private static Map<String, String> lastForm(String pattern) {
        List<StandIn.Request> r = StandIn.records(pattern);
        return r.get(r.size() - 1).form();
    }

    /** Test-only: the stand-in holds an active Stripe plan for EMAIL (removed after each test). */
    private static void standInPaid() {
        // Every pair becomes a string property, numbers included. The fixed id lets unpaidAgain
        // remove the row; unit_count 3, plan_name and subs_id sub_1 are what the active-plan test
        // expects on screen and in the cancel request.
        JsonObject row = new JsonObject();
        String[][] v = {{"id", "paid-by-test"}, {"master_email", EMAIL}, {"unit_count", "3"}, {"plan_name", "Business"},
                {"unit_amount", "$30"}, {"paid_amount", "90.00"}, {"currency", "USD"}, {"start_date", "1700000000"},
                {"next_date", "1702592000"}, {"customer_id", "cus_1"}, {"subs_id", "sub_1"},
                {"plan_id", "price_2"}, {"subs_method", "Stripe"}, {"status", "Active"}, {"payload", "{}"}};
        for (String[] kv : v) {
            row.addProperty(kv[0], kv[1]);
        }
        // Added through StandIn, so CurrentPlan only learns of it by asking the backend, as it
        // would for a real account.
        StandIn.putRow("Subscription", row);
    }

    /**
     * "status" is preset to Active so that waiting for New proves CurrentPlan overwrote it after
     * asking StandIn, which holds no paid row here. With no plan, btn_pro opens PlansActivity at
     * once instead of the dialog shown for an active plan.
     */
    @Test
    public void currentPlanFromTheUnpaidStandInIsNew() throws Exception {
        shared.setValue("status", "Active");
        CurrentPlan plan = Robolectric.buildActivity(CurrentPlan.class).setup().get();
        ScreenWait.until(() -> "New".equals(shared.getValue("status", null)));
        assertEquals(View.GONE, plan.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, plan.findViewById(R.id.canceled).getVisibility());
        assertEquals("", ((TextView) plan.findViewById(R.id.tv1)).getText().toString());

        plan.findViewById(R.id.btn_pro).performClick();
        assertEquals(PlansActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activePlanShowsItsTermsAndCancelReachesTheStandIn() throws Exception {
        // Seeded before the activity is built, so the first load already finds the paid row.
        standInPaid();
        CurrentPlan plan = Robolectric.buildActivity(CurrentPlan.class).setup().get();
        TextView tv1 = plan.findViewById(R.id.tv1);
        // The plan details arrive from a background request; tv1 turning non-empty is the sign
        // that they have been shown.
        ScreenWait.until(() -> tv1.getText().length() > 0);
        // The expected unit price comes from resources: the index of "USD" in currency_code picks
        // the plan2 entry. tv4 must show that price times the 3 units, e.g. an entry of 15 gives
        // "USD45 " followed by the per-month text.
        String[] codes = plan.getResources().getStringArray(R.array.currency_code);
        String price = plan.getResources().getStringArray(R.array.plan2)[Arrays.asList(codes).indexOf("USD")];
        assertEquals("Business", tv1.getText().toString());
        assertEquals("3 " + plan.getString(R.string.user), ((TextView) plan.findViewById(R.id.tv2)).getText().toString());
        assertEquals("USD" + Integer.parseInt(price) * 3 + " " + plan.getString(R.string.permonth),
                ((TextView) plan.findViewById(R.id.tv4)).getText().toString());
        assertEquals(plan.getString(R.string.active), ((TextView) plan.findViewById(R.id.tv8)).getText().toString());
        assertEquals("Active", shared.getValue("status", null));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.btn_cancel).getVisibility());

        // With an active plan btn_pro shows a dialog instead of opening plans; its negative button
        // leads to ContactUs once the main looper has run the posted click work.
        plan.findViewById(R.id.btn_pro).performClick();
        AlertDialog already = (AlertDialog) ShadowDialog.getLatestDialog();
        already.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContactUs.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        // The cancel screen is built from the very intent CurrentPlan started, so whatever extras
        // CurrentPlan put in reach it.
        plan.findViewById(R.id.btn_cancel).performClick();
        Intent cancelIntent = shadowOf(plan).getNextStartedActivity();
        assertEquals(CancelSubscription.class.getName(), cancelIntent.getComponent().getClassName());
        CancelSubscription cancel = Robolectric.buildActivity(CancelSubscription.class, cancelIntent).setup().get();
        // Submitting with an empty comment must send nothing; a fixed 200 ms pause stands in for a
        // wait, because there is no event to wait for.
        int before = last("billing.example/stripe/examples/cancel.php");
        cancel.findViewById(R.id.btnSubmit).performClick();
        Thread.sleep(200);
        assertEquals("empty comment: nothing sent", before, last("billing.example/stripe/examples/cancel.php"));

        ((EditText) cancel.findViewById(R.id.etCommentBox)).setText("We sold the fleet");
        // With a comment the screen finishes, and the cancel request carries subs_id sub_1 from
        // the seeded row as subscriptionID.
        cancel.findViewById(R.id.btnSubmit).performClick();
        ScreenWait.until(cancel::isFinishing);
        assertEquals("sub_1", lastForm("billing.example/stripe/examples/cancel.php").get("subscriptionID"));
        // Two more requests follow the first cancel one. Since the test picks no reason, the
        // update form carries the first entry of st_cancel_reasons together with the typed
        // comment.
        ScreenWait.until(() -> last("billing.example/old/stripe13/example/cancel_service.php") > 0
                && last("/hvimv01_subscription.asmx/updateSubscriptionAfterCancel") > 0);
        Map<String, String> update = lastForm("/hvimv01_subscription.asmx/updateSubscriptionAfterCancel");
        assertEquals(EMAIL, update.get("email"));
        assertEquals("We sold the fleet", update.get("desc"));
        assertEquals(plan.getResources().getStringArray(R.array.st_cancel_reasons)[0], update.get("reason"));
    }

    @Test
    public void plansTabsPricesAndPayOpensPaymentMethod() throws Exception {
        // New status lets payment go ahead; the profile saved in UserDB with country code "de"
        // makes PlansActivity price plans in that country's currency.
        shared.setValue("status", "New");
        Context app = RuntimeEnvironment.getApplication();
        HVI_UserProfile profile = new HVI_UserProfile();
        profile.setUser_email(EMAIL);
        profile.setCountry("Germany");
        profile.setCountry_code("de");
        new UserDB(app).insert(profile);

        PlansActivity plans = Robolectric.buildActivity(PlansActivity.class).setup().get();
        // The expected price is derived as the screen derives it: the index of "de" in
        // country_code picks both the currency symbol and the plan2 price, shown as symbol, space,
        // price.
        int de = Arrays.asList(app.getResources().getStringArray(R.array.country_code)).indexOf("de");
        String symbol = app.getResources().getStringArray(R.array.currency_symbol)[de];
        String business = app.getResources().getStringArray(R.array.plan2)[de];
        assertEquals(symbol + " " + business, ((TextView) plans.findViewById(R.id.price1)).getText().toString());

        TabLayout tabs = plans.findViewById(R.id.tabs);
        MotionLayout motion = plans.findViewById(R.id.motion_container);
        // Each tab selects a MotionLayout transition; tabs 1 and 2 must end in states s2 and s3.
        tabs.getTabAt(1).select();
        assertEquals(R.id.s2, motion.getEndState());
        tabs.getTabAt(2).select();
        assertEquals(R.id.s3, motion.getEndState());

        plans.findViewById(R.id.btn_pay1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the count dialog without setting a count shows the minimum-users alert and
        // leaves the count dialog usable, so the same dialog is reused below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(plans.getString(R.string.minium_subscription_user), message(ShadowDialog.getLatestDialog()));
        ((Slider) dialog.findViewById(R.id.slider)).setValue(4);
        assertEquals("4", ((EditText) dialog.findViewById(R.id.count)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A valid count opens PaymentMethod and fills the static plan fields. unit_amount joins
        // symbol and price with no space, and paid_amount is count times price with two decimals,
        // e.g. price 12 and 4 users give "48.00".
        assertEquals(PaymentMethod.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4", CurrentPlan.vehicle_count);
        assertEquals("YOUR_BUSINESS_PRICE_ID", CurrentPlan.planID);
        assertEquals(symbol + business, CurrentPlan.unit_amount);
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.2f", 4.0 * Integer.parseInt(business)), CurrentPlan.paid_amount);
    }

    @Test
    public void plansRefuseWhenActiveOrOffline() {
        // With an Active status the pay button only shows the already-active alert.
        shared.setValue("status", "Active");
        PlansActivity plans = Robolectric.buildActivity(PlansActivity.class).setup().get();
        plans.findViewById(R.id.btn_pay1).performClick();
        assertEquals(plans.getString(R.string.subscription_already_active), message(ShadowDialog.getLatestDialog()));

        shared.setValue("status", "New");
        // Removing the active network makes a freshly built PlansActivity, with status New, refuse
        // payment with the connection alert instead.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        plans = Robolectric.buildActivity(PlansActivity.class).setup().get();
        plans.findViewById(R.id.btn_pay1).performClick();
        assertEquals(plans.getString(R.string.internet_connection_info), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void paymentSummaryStripeCheckoutAndPaypal() throws Exception {
        // No plan screen runs in this test, so the static fields PaymentMethod reads are filled by
        // hand first.
        CurrentPlan.plan_name = "Business";
        CurrentPlan.vehicle_count = "2";
        CurrentPlan.unit_amount = "$30";
        CurrentPlan.paid_amount = "60.00";
        CurrentPlan.planID = "YOUR_BUSINESS_PRICE_ID";
        CurrentPlan.currencySymbol = "$";
        PaymentMethod pay = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        assertEquals("2", ((TextView) pay.findViewById(R.id.tv2)).getText().toString());
        // tv4 joins the symbol, the paid amount and the per-month text with no spaces.
        assertEquals("$60.00" + pay.getString(R.string.permonth), ((TextView) pay.findViewById(R.id.tv4)).getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.free).getVisibility());

        // Checkout opens only after a background request to StandIn, hence the wait for a started
        // activity. The VIEW intent carries planID, vehicle_count as qty and customer New, and
        // StandIn holds the posted email.
        pay.findViewById(R.id.pay1).performClick();
        ScreenWait.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, checkout.getAction());
        assertEquals("https://billing.example/stripe/checkout.html?plan=YOUR_BUSINESS_PRICE_ID&qty=2&customer=New",
                checkout.getDataString());
        assertEquals(EMAIL, lastForm("app.example/stripe/checkout_new.php").get("email"));

        // The second payment button opens a VIEW intent whose query carries the encoded email,
        // plan name, count and amount; startsWith allows further parameters after them.
        pay.findViewById(R.id.pay2).performClick();
        Intent paypal = shadowOf(pay).getNextStartedActivity();
        assertTrue(paypal.getDataString(), paypal.getDataString().startsWith(
                "https://app.example/stripe/paypal_trial_currency.html?email=owner%40plans.example&plan=Business&count=2&amount=60.00"));
    }

    @Test
    public void flexiAndPilotWorkWhenStartedDirectly() throws Exception {
        // With default_type "2" FlexiPlan shows section1 and hides section2.
        shared.setValue("status", "New");
        shared.setValue("default_type", "2");
        FlexiPlan flexi = Robolectric.buildActivity(FlexiPlan.class).setup().get();
        assertEquals(View.VISIBLE, flexi.findViewById(R.id.section1).getVisibility());
        assertEquals(View.GONE, flexi.findViewById(R.id.section2).getVisibility());
        flexi.findViewById(R.id.btn_pay0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.count)).setText("5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PaymentMethod.class.getName(), shadowOf(flexi).getNextStartedActivity().getComponent().getClassName());
        assertEquals("price_PLACEHOLDER_PLAN_1", CurrentPlan.planID);

        PilotActivity pilot = Robolectric.buildActivity(PilotActivity.class).setup().get();
        // The five pilot fields are filled in order; the third and fourth come back joined by " -
        // " as f10 of insertSubscription.
        int id[] = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5};
        String[] text = {"Pat Pilot", "pat@fleet.example", "Fleet Co", "Ops", "+1 555 0100"};
        for (int i = 0; i < id.length; i++) {
            ((EditText) pilot.findViewById(id[i])).setText(text[i]);
        }
        // Starting the pilot opens MainActivity with subscribe "yes" and, in the background, sends
        // a sales alert and an insertSubscription request, both keyed by the account email.
        pilot.findViewById(R.id.start_pilot).performClick();
        Intent main = shadowOf(pilot).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("yes", main.getStringExtra("subscribe"));
        ScreenWait.until(() -> last("company.example/notification/sales_alert.php") > 0
                && last("/hvimv01_subscription.asmx/insertSubscription") > 0);
        assertEquals(EMAIL, lastForm("company.example/notification/sales_alert.php").get("master_email"));
        assertEquals(EMAIL, lastForm("/hvimv01_subscription.asmx/insertSubscription").get("f1"));
        assertEquals("Fleet Co - Ops", lastForm("/hvimv01_subscription.asmx/insertSubscription").get("f10"));

        // the pilot request does not make the account paid
        shared.setValue("status", "Active");
        // As in the first test, Active is preset first, so reaching New proves CurrentPlan
        // replaced it after asking the backend.
        CurrentPlan plan = Robolectric.buildActivity(CurrentPlan.class).setup().get();
        ScreenWait.until(() -> "New".equals(shared.getValue("status", null)));
        assertEquals(View.GONE, plan.findViewById(R.id.btn_cancel).getVisibility());
    }
}
