package com.sylanex.oxmaint.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.helps_support.DemoSetup;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import standin.StandIn;

/** The profile screen's edit, and the demo booking that marks the profile. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    /**
     * Backend table that is cleared, seeded and read back here; serverRow expects exactly one row
     * in it.
     */
    private static final String TABLE = "HVI_UserProfile";

    /**
     * Started once for the whole class, so every test talks to the same server; each test clears
     * its table instead of restarting the server.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Before
    public void signedUp() throws Exception {
        // Clearing first keeps the seeded row the only one, which the size check in serverRow
        // relies on.
        StandIn.clearTable(TABLE);
        // The screen shows this stored email in its email field, and the seeded row carries the
        // same email.
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "me@fleet.example");
        StandIn.putRow(TABLE, Map.of("user_email", "me@fleet.example", "inspector_name", "Ann Lee",
                "company_name", "Lee Haulage", "contact", "555-0100"));
        // The pull finishes after userProfileSync returns, so the local model is polled until it
        // holds the seeded name before any test starts.
        UserDB db = new UserDB(RuntimeEnvironment.getApplication());
        db.userProfileSync();
        ScreenWait.until("the pulled profile", () -> "Ann Lee".equals(db.getUserProfileModel().getInspector_name()));
    }

    /**
     * Fails unless the backend still holds exactly one profile row, so a save that added a second
     * row instead of updating the first is caught.
     */
    private static JsonObject serverRow() {
        List<JsonObject> rows = StandIn.rows(TABLE);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void editedProfileIsSavedLocallyAndReachesTheServer() throws Exception {
        UserProfile activity = Robolectric.buildActivity(UserProfile.class).setup().get();
        assertEquals("me@fleet.example", ((TextView) activity.findViewById(R.id.tv_email)).getText().toString());
        EditText name = activity.findViewById(R.id.et_name);
        assertEquals("Ann Lee", name.getText().toString());
        name.setText("Ann Lee-Park");
        ((EditText) activity.findViewById(R.id.et_address)).setText("1 Depot Road");
        // Saving with the name and address changed is expected to close the screen and write the
        // local row.
        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        HVI_UserProfile saved = new UserDB(activity).getUserProfileModel();
        assertEquals("Ann Lee-Park", saved.getInspector_name());
        assertEquals("1 Depot Road", saved.getCompany_address());
        // Contact was never edited on screen, so the seeded value must survive the save.
        assertEquals("555-0100", saved.getContact());
        // The push to the server is asynchronous, so the test waits for the new name; after that,
        // company name must still be the seeded value.
        ScreenWait.until("the pushed edit", () -> "Ann Lee-Park".equals(serverRow().get("inspector_name").getAsString()));
        assertEquals("Lee Haulage", serverRow().get("company_name").getAsString());
    }

    @Test
    public void demoSetupOpensTheBookingPageAndFlagsTheProfile() throws Exception {
        DemoSetup activity = Robolectric.buildActivity(DemoSetup.class).setup().get();
        // DemoSetup starts its intent during setup, and the shadow records it so it can be read
        // here.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://calendly.com/demo-team/30min", opened.getDataString());
        assertTrue(activity.isFinishing());
        // The seeded row has no demo_flag key, so the wait checks has() first; get() alone would
        // return null before the push lands.
        assertEquals("1", new UserDB(activity).getUserProfileModel().getDemo_flag());
        ScreenWait.until("the pushed flag", () -> serverRow().has("demo_flag")
                && "1".equals(serverRow().get("demo_flag").getAsString()));
    }
}
