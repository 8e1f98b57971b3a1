/*
 * Robolectric tests for the help screens HelpActivity, ContactUs and ReportProblem. Each test
 * clicks views by id and checks what each click starts, logs, shows or stores. The click helper
 * reads the Intent Robolectric recorded for the activity, and chosen unwraps email choosers.
 * StandIn runs for the whole class; the report tests read the written row back with StandIn.find,
 * and the no-network test stops StandIn during a send so that the send fails.
 */
package com.sylanex.oxmaint.helps_support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.account.ContactUs;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.helps_support.guide.DemoActivity;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @BeforeClass
    public static void up() throws Exception {
        // Runs once before all tests. The no-network test stops and restarts it, so it must be
        // running again when down stops it.
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    /**
     * Returns the next Intent the click started, or null if it started none.
     * getNextStartedActivity removes that Intent from the queue, so each call sees only Intents
     * not yet read.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Email links are wrapped in a chooser. This checks the outer action and returns the inner
     * Intent from EXTRA_INTENT, which carries the mailto data.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void helpLinksChatAndDemoBooking() {
        // The profile is stored under the same email given to SharedValue. Its country is the case
        // the first assertion expects to show the Arabic block.
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "sara@help.example");
        HVI_UserProfile profile = new HVI_UserProfile();
        profile.setUser_email("sara@help.example");
        profile.setCountry("Saudi Arabia");
        new UserDB(RuntimeEnvironment.getApplication()).insert(profile);

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Arabic country: Arabic block shown", View.VISIBLE, help.findViewById(R.id.arabic).getVisibility());
        assertEquals("mailto:helpdesk@company.example", chosen(click(help, R.id.email)).getDataString());
        assertEquals("https://company.example", click(help, R.id.web).getDataString());
        Intent dial = click(help, R.id.contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15555550100", dial.getDataString());
        assertEquals("https://company.example/faq.html", click(help, R.id.card4).getDataString());
        assertEquals("https://company.example/report/app_guide.pdf", click(help, R.id.card6).getDataString());
        assertEquals(DemoActivity.class.getName(), click(help, R.id.card7).getComponent().getClassName());

        // Cleared so the count below holds only entries from this click. The chat button is
        // checked through one entry under the chat log tag rather than through an Intent.
        ShadowLog.clear();
        help.findViewById(R.id.card3).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("ZohoLiveChat").size());

        // This click opens the booking link in a fixed browser package. It also sets the stored
        // profile's demo flag to 1, which is read back through a fresh UserDB.
        Intent demo = click(help, R.id.calandy);
        assertEquals("https://calendly.com/demo-team/30min", demo.getDataString());
        assertEquals("com.android.chrome", demo.getPackage());
        assertEquals("1", new UserDB(help).getUserProfileModel().getDemo_flag());
    }

    @Test
    public void contactUsLinksAndChat() {
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertEquals("mailto:contact@fleetcare.example", chosen(click(contact, R.id.email)).getDataString());
        assertEquals("mailto:contact@fleetcare.example", chosen(click(contact, R.id.mail2)).getDataString());
        assertEquals("https://fleetcare.example", click(contact, R.id.web1).getDataString());
        assertEquals("tel:+1 5550100199", click(contact, R.id.contact).getData().toString());
        assertEquals(DemoSetup.class.getName(), click(contact, R.id.demoSetup).getComponent().getClassName());
        ShadowLog.clear();
        contact.findViewById(R.id.btn_chat).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("ZohoLiveChat").size());
    }

    @Test
    public void reportProblemReachesTheIssueTable() throws Exception {
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "omar@help.example");
        ReportProblem report = Robolectric.buildActivity(ReportProblem.class).setup().get();
        ((EditText) report.findViewById(R.id.et_Note)).setText("Sync stops at 50%");
        // The note is set but no issue type is picked, so sending must show the required-input
        // toast.
        report.findViewById(R.id.btsend).performClick();
        assertEquals("no type: required", report.getString(R.string.requiredInput), ShadowToast.getTextOfLatestToast());

        // Clicking the issue field opens a list dialog. Picking item 1 must copy the second
        // issuetype string into the field.
        report.findViewById(R.id.sp_issue).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(1);
        String type = report.getResources().getStringArray(R.array.issuetype)[1];
        assertEquals(type, ((EditText) report.findViewById(R.id.sp_issue)).getText().toString());
        ((EditText) report.findViewById(R.id.et_Note)).setText("");
        // The type is now set and the note is emptied, which is the other case the same toast must
        // refuse.
        report.findViewById(R.id.btsend).performClick();
        assertEquals("no note: required", report.getString(R.string.requiredInput), ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.et_Note)).setText("Sync stops at 50%");
        StandIn.clearTable("JrsReportIssue");
        report.findViewById(R.id.btsend).performClick();
        // the progress spinner animates while the insert runs: poll without idling the main looper
        for (int i = 0; i < 1000 && StandIn.find("JrsReportIssue", "note", "Sync stops at 50%").isEmpty(); i++) {
            // Up to 1000 sleeps of 20 ms, about 20 seconds in all. If the row never appears,
            // get(0) below throws instead of an assertion failing.
            Thread.sleep(20);
        }
        JsonObject row = StandIn.find("JrsReportIssue", "note", "Sync stops at 50%").get(0);
        assertEquals(type, row.get("issue_type").getAsString());
        assertEquals("omar@help.example", row.get("user_email").getAsString());
    }

    @Test
    public void reportSentWithNoNetworkSaysSoAndKeepsTheNote() throws Exception {
        ReportProblem report = Robolectric.buildActivity(ReportProblem.class).setup().get();
        report.findViewById(R.id.sp_issue).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4); // "Other"
        ((EditText) report.findViewById(R.id.et_Note)).setText("Camera stays black");
        // Stopping StandIn before the send makes the send fail. The finally block restarts it even
        // if the wait times out, so later tests and down find it running.
        StandIn.stop();
        try {
            report.findViewById(R.id.btsend).performClick();
            ScreenWait.until("failure", () -> report.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandIn.start();
        }
        // After the failure, the typed note is still in the field and ready to send again.
        assertEquals("Camera stays black", ((EditText) report.findViewById(R.id.et_Note)).getText().toString());
    }
}
