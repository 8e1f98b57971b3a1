package com.sylanex.oxmaint.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.document.DocumentActivity;
import com.sylanex.oxmaint.helps_support.HelpActivity;
import com.sylanex.oxmaint.helps_support.guide.PortalView;
import com.sylanex.oxmaint.incident_report.AcidentalReport;
import com.sylanex.oxmaint.inspection.Dashboard;
import com.sylanex.oxmaint.inspection_form.ChecklistHome;
import com.sylanex.oxmaint.labor_code.LaborCodeActivity;
import com.sylanex.oxmaint.login.Splash;
import com.sylanex.oxmaint.parts.PartsList;
import com.sylanex.oxmaint.scheduler.ScheduleHome;
import com.sylanex.oxmaint.setting.Settings;
import com.sylanex.oxmaint.subscription.CurrentPlan;
import com.sylanex.oxmaint.subscription.PlansActivity;
import com.sylanex.oxmaint.team_managemant.TeamActivity;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.userprofile.UserProfile;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.VehicleList;
import com.sylanex.oxmaint.workorder.WorkOrderHome;
import com.sylanex.oxmaint.workorder.request.RequestWorkOrder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** Account, opened from the home screen: header and rows per role, plan chip, rows, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One email serves as the signed-in userEmail and as the seeded profile's id and email; the
     * admin test expects it in tv3 and the employee test in tv4.
     */
    private static final String ADMIN = "ann@newco.example";

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    /**
     * The argument goes into the "admin" key, set to "admin" or "employee" by the tests; the
     * profile adds a display name and a country.
     */
    private static SharedValue signedIn(String admin) {
        SharedValue sv = new SharedValue(RuntimeEnvironment.getApplication());
        sv.setValue("userEmail", ADMIN);
        sv.setValue("admin", admin);
        HVI_UserProfile profile = new HVI_UserProfile();
        profile.setmId(ADMIN);
        profile.setUser_email(ADMIN);
        profile.setInspector_name("Ann Admin");
        profile.setCountry("United States");
        new UserDB(RuntimeEnvironment.getApplication()).insert(profile);
        return sv;
    }

    private static Account openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_account).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Account.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Account.class, next).setup().get();
    }

    private static String text(Account screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    private static int shown(Account screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Clicks a view and returns the intent it started; getNextStartedActivity removes that intent,
     * so consecutive clicks never see each other's, and a click that starts nothing gives null.
     */
    private static Intent click(Account screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void adminSeesProfileAndEveryRowOpensItsScreen() {
        SharedValue sv = signedIn("admin");
        Account screen = openFromHome();
        // For the seeded profile, tv1 is expected to read "AN", tv2 the profile name and tv3 the
        // account email.
        assertEquals("AN", text(screen, R.id.tv1));
        assertEquals("Ann Admin", text(screen, R.id.tv2));
        assertEquals(ADMIN, text(screen, R.id.tv3));
        // With no "status" key, the plan chip reads "Free Trial" and opens PlansActivity; after
        // status becomes "Active", ll1 is expected to open CurrentPlan.
        assertEquals("Free Trial", text(screen, R.id.subs_status));
        assertEquals(View.VISIBLE, shown(screen, R.id.subs_layout));

        assertEquals(PlansActivity.class.getName(), click(screen, R.id.subs_status).getComponent().getClassName());
        sv.setValue("status", "Active");
        assertEquals(CurrentPlan.class.getName(), click(screen, R.id.ll1).getComponent().getClassName());

        // layout1 and layout1a are told apart only by the source extra, which picks request or
        // approval mode in RequestWorkOrder.
        assertEquals("request", click(screen, R.id.layout1).getStringExtra("source"));
        Intent approval = click(screen, R.id.layout1a);
        assertEquals(RequestWorkOrder.class.getName(), approval.getComponent().getClassName());
        assertEquals("approval", approval.getStringExtra("source"));
        // Row id and expected activity; ll2b and ll11 both lead to QRcodeGenerator.
        Object[][] rows = {
                {R.id.layout2, WorkOrderHome.class}, {R.id.layout3, Dashboard.class}, {R.id.layout4, VehicleList.class},
                {R.id.layout5, PartsList.class}, {R.id.layout6, ScheduleHome.class}, {R.id.layout7, DocumentActivity.class},
                {R.id.layout8, LaborCodeActivity.class}, {R.id.layout9, TeamActivity.class}, {R.id.layout10, ChecklistHome.class},
                {R.id.layout11, AcidentalReport.class}, {R.id.btn_edit, UserProfile.class}, {R.id.ll2, HelpActivity.class},
                {R.id.ll2b, QRcodeGenerator.class}, {R.id.ll11, QRcodeGenerator.class}, {R.id.ll3, Settings.class},
                {R.id.ll4, ContactUs.class}, {R.id.ll5, About.class}, {R.id.ll7, PortalView.class}};
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), click(screen, (Integer) row[0]).getComponent().getClassName());
        }
        // ll6 is checked by the intent's data string rather than a component class.
        assertEquals("market://details?id=com.sylanex.oxmaint", click(screen, R.id.ll6).getDataString());
    }

    @Test
    public void teamMemberSeesOwnIdentityAndOnlyAllowedRows() {
        // An employee with its own name and id, access area "1,13", approver "1" and language
        // "ar"; the asserts below give the expected header and rows.
        SharedValue sv = signedIn("employee");
        sv.setValue("inspector", "Tom Tech");
        sv.setValue("userID", "EMP7");
        sv.setValue("access_area", "1,13");
        sv.setValue("approver", "1");
        sv.setValue("language", "ar");
        Account screen = openFromHome();

        // The header is expected to use the inspector and userID keys instead of the profile, with
        // the account email moved to tv4.
        assertEquals("Tom Tech", text(screen, R.id.tv2));
        assertEquals("EMP7", text(screen, R.id.tv3));
        assertEquals(ADMIN, text(screen, R.id.tv4));
        assertEquals(View.GONE, shown(screen, R.id.subs_layout));
        // Of the gated rows only layout1a, layout3 and layout5 stay visible; the plan section, the
        // edit button, ll1 and ll3 are hidden.
        for (int id : new int[]{R.id.layout1a, R.id.layout3, R.id.layout5}) {
            assertEquals(View.VISIBLE, shown(screen, id));
        }
        for (int id : new int[]{R.id.layout1, R.id.layout2, R.id.layout4, R.id.layout6, R.id.layout7, R.id.layout8,
                R.id.layout9, R.id.layout10, R.id.layout11, R.id.btn_edit, R.id.ll1, R.id.ll3}) {
            assertEquals(View.GONE, shown(screen, id));
        }
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToSplash() {
        SharedValue sv = signedIn("admin");
        sv.setBoolean("skipLogin", true);
        // planID is static and so outlives the activity; seeding it lets the test check that
        // logout resets it.
        CurrentPlan.planID = "price_1";
        Account screen = openFromHome();

        screen.findViewById(R.id.logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the Yes click before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, which together drop the earlier
        // screens from the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertNull(sv.getValue("userEmail", null));
        assertEquals(false, sv.getBoolean("skipLogin", false));
        // planID is expected to become the four-character text "null", not a null reference.
        assertEquals("null", CurrentPlan.planID);
    }
}
