package com.sylanex.oxmaint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @BeforeClass
    public static void up() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    private static JsonObject wo(String email, String status) {
        JsonObject row = new JsonObject();
        row.addProperty("master_email", email);
        row.addProperty("wo_status", status);
        return row;
    }

    @Test
    public void questionIsAnsweredFromTheUsersRows() throws Exception {
        // Cleared first so rows from other tests cannot change the counts.
        StandIn.clearTable("HVI_Workorder");
        StandIn.putRow("HVI_Workorder", wo("ann@report.example", "1"));
        StandIn.putRow("HVI_Workorder", wo("ann@report.example", "2"));
        StandIn.putRow("HVI_Workorder", wo("bob@report.example", "1"));
        Report_Activity activity = Robolectric.buildActivity(Report_Activity.class).setup().get();
        // The email is set after the activity is built but before the send, so the test relies on
        // it being read at send time.
        new SharedValue(activity).setValue("userEmail", "ann@report.example");

        ((EditText) activity.findViewById(R.id.et1)).setText("How many work orders do I have?");
        activity.findViewById(R.id.btn_send).performClick();

        TextView answer = activity.findViewById(R.id.tv2);
        ScreenWait.until(() -> answer.getText().length() > 0);
        assertEquals("How many work orders do I have?", ((TextView) activity.findViewById(R.id.tv1)).getText().toString());
        // Two of the three rows belong to the signed-in user, one with wo_status 1 and one with 2,
        // giving "2 records (wo_status 1: 1, 2: 1)"; the other user's row is left out.
        assertEquals("HVI_Workorder: 2 records (wo_status 1: 1, 2: 1).", answer.getText().toString());
        List<StandIn.Request> posts = StandIn.records("query-service.example/query");
        JsonObject sent = posts.get(posts.size() - 1).json().getAsJsonObject();
        assertEquals("ann@report.example", sent.get("master_email").getAsString());
    }

    @Test
    public void emptyQuestionSendsNothing() throws Exception {
        Report_Activity activity = Robolectric.buildActivity(Report_Activity.class).setup().get();
        // Counted before the click because earlier sends in this class stay recorded.
        int before = StandIn.records("query-service.example/query").size();
        activity.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper and then sleeping 200 ms gives any background send time to show up
        // before the count is compared.
        Thread.sleep(200);
        assertEquals(before, StandIn.records("query-service.example/query").size());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv1)).getText().toString());
    }
}
