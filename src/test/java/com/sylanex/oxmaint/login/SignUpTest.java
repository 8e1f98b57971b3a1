/*
 * Drives sign-up from WelcomeActivity into ContactNumber under Robolectric, with StandIn started
 * once for the class and its sign-up tables emptied before each test. companyForm fills Welcome,
 * clicks sign up and builds ContactNumber from the intent Welcome started. fill then sets the role
 * and industry spinners and the text fields. Each test clicks submit and checks one of three
 * things: the started intent, SharedValue preferences and local databases; the rows pushed to
 * StandIn; or the refusal dialog. Work that finishes later is awaited with waitFor, which keeps
 * running the main looper between polls.
 */
package com.sylanex.oxmaint.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.SettingDB;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.model.HVI_Settings;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Supplier;

import standin.StandIn;

/** Sign-up: Welcome, then the company details in ContactNumber, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * The same address is typed into Welcome and is then the key for the AdminLogin lookup, the
     * stored userEmail and the id of the pushed profile and settings rows.
     */
    private static final String EMAIL = "ann@newco.example";

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Before
    public void clean() {
        // Emptying these tables keeps each test from seeing a previous test's rows, since the
        // checks take find(...).get(0) or test isEmpty on the email.
        for (String table : new String[]{"AdminLogin", "hvi_index", "HVI_UserProfile", "HVI_Settings", "HVI_VehiclesInv"}) {
            StandIn.clearTable(table);
        }
    }

    /**
     * Polls the supplier until it returns non-null and returns that value, or throws after 20000
     * ms (20 seconds). A null result means "not yet", so callers turn a boolean condition into
     * true or null.
     */
    private static <T> T waitFor(String what, Supplier<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        T value;
        while ((value = result.get()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs the main-looper tasks that are due, such as callbacks posted when network work
            // ends, so the supplied condition can change between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value;
    }

    private static ContactNumber companyForm() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((TextView) welcome.findViewById(R.id.et_name)).setText("Ann Admin");
        ((TextView) welcome.findViewById(R.id.et_email)).setText(EMAIL);
        ((TextView) welcome.findViewById(R.id.et_password)).setText("s3cret!");
        welcome.findViewById(R.id.btn_sign_up).performClick();
        // Robolectric only records the start request, so the next screen is built by hand from
        // this intent.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ContactNumber.class.getName(), next.getComponent().getClassName());
        // Building from the recorded intent passes on whatever extras Welcome put in it.
        return Robolectric.buildActivity(ContactNumber.class, next).setup().get();
    }

    /**
     * Spinner positions are raw indexes; the last test shows that position 0 on either spinner
     * counts as nothing selected.
     */
    private static void fill(ContactNumber form, int role, int industry, String company) {
        ((Spinner) form.findViewById(R.id.sp_role)).setSelection(role);
        ((Spinner) form.findViewById(R.id.sp_industry)).setSelection(industry);
        ((TextView) form.findViewById(R.id.et0)).setText(company);
        ((TextView) form.findViewById(R.id.et1)).setText("Ann");
    }

    private static String shownMessage() {
        // The most recently shown dialog; its text is read from the platform's standard message
        // view.
        Dialog d = ShadowDialog.getLatestDialog();
        return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void newAdminSignsUpAndGetsSeededAccount() throws Exception {
        ContactNumber form = companyForm();
        fill(form, 2, 1, "New Co");
        form.findViewById(R.id.btn).performClick();

        // Submission is asynchronous, so the test waits for the navigation instead of checking
        // right after the click.
        Intent home = waitFor("MainActivity", () -> shadowOf(form).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("sign_up", home.getStringExtra("login"));
        assertEquals("Ann Admin", home.getStringExtra("inspector"));

        // The backend row keeps the password as typed and marks the account as created by email.
        JsonObject admin = StandIn.find("AdminLogin", "email", EMAIL).get(0);
        assertEquals("s3cret!", admin.get("password").getAsString());
        assertEquals("email", admin.get("sign_up_source").getAsString());
        SharedValue sv = new SharedValue(form);
        assertEquals(EMAIL, sv.getValue("userEmail", null));
        assertEquals("admin", sv.getValue("admin", null));
        assertTrue(sv.getBoolean("skipLogin", false));

        HVI_UserProfile profile = new UserDB(form).getUserProfileModel();
        assertEquals("New Co", profile.getCompany_name());
        assertEquals("Ann Admin", profile.getInspector_name());
        // Role position 2, chosen in fill, is stored in the profile's custom2 as "Fleet manager".
        assertEquals("Fleet manager", profile.getCustom2());
        List<HVI_Settings> settings = new SettingDB(form).getSettings();
        assertEquals("USD", settings.get(0).getCurrency());
        // The local data is checked straight after navigation: one vehicle record and a settings
        // row in USD.
        assertEquals(1, new VehicleDB(form).getVehicleCount());

        // Counters, profile and settings reach StandIn after the home intent, so each is awaited
        // on its own.
        waitFor("counters", () -> StandIn.find("hvi_index", "email", EMAIL).isEmpty() ? null : true);
        waitFor("profile pushed", () -> StandIn.find("HVI_UserProfile", "id", EMAIL).isEmpty() ? null : true);
        waitFor("settings pushed", () -> StandIn.find("HVI_Settings", "id", EMAIL).isEmpty() ? null : true);
    }

    @Test
    public void failedSignUpSaysSoAndCanBeSentAgain() throws Exception {
        ContactNumber form = companyForm();
        fill(form, 2, 1, "New Co");
        // With StandIn stopped, the post fails. The finally block restarts it even if the wait
        // times out, so the resend and later tests have a backend.
        StandIn.stop(); // no network: the sign-up post fails
        try {
            form.findViewById(R.id.btn).performClick();
            // The button coming back enabled is what marks the failed attempt as finished.
            waitFor("submit enabled again", () -> form.findViewById(R.id.btn).isEnabled() ? true : null);
        } finally {
            StandIn.start();
        }
        assertEquals(form.getString(R.string.failed), shownMessage());
        // The same form is sent again without refilling, now with StandIn running, and reaches
        // home.
        form.findViewById(R.id.btn).performClick();
        Intent home = waitFor("MainActivity", () -> shadowOf(form).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void incompleteCompanyDetailsPostNothing() throws Exception {
        ContactNumber form = companyForm();
        // Role position 0 is refused with "select" plus the role label.
        fill(form, 0, 1, "New Co");
        form.findViewById(R.id.btn).performClick();
        assertEquals(form.getString(R.string.select) + " " + form.getString(R.string.role), shownMessage());

        fill(form, 1, 0, "New Co");
        form.findViewById(R.id.btn).performClick();
        assertEquals(form.getString(R.string.select) + " " + form.getString(R.string.industry), shownMessage());

        // Company text made only of spaces counts as empty. The message joins "required" and the
        // field label with two spaces and a dash.
        fill(form, 1, 1, "   ");
        form.findViewById(R.id.btn).performClick();
        assertEquals(form.getString(R.string.requiredInput) + "  - " + form.getString(R.string.company_name), shownMessage());

        // A wait cannot prove that nothing happened, so the looper is drained, given 300 ms for
        // any stray post, and drained again before checking that no account or navigation exists.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.find("AdminLogin", "email", EMAIL).isEmpty());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }
}
