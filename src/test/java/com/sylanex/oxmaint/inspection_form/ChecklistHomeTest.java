/*
 * Seeds three templates and two items in StandIn, opens ChecklistHome, and checks that its list
 * holds the user's own template followed by the default in the app's language. Tapping a template
 * must show its items in a dialog. Templates and items reach the screen through a background pull
 * into ChecklistDB1 and ChecklistDB2. The test waits on those databases, then pauses and resumes
 * the activity so the list is built from the pulled rows.
 */
package com.sylanex.oxmaint.inspection_form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.ChecklistDB1;
import com.sylanex.oxmaint.database.ChecklistDB2;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.StandIn;

/** The checklist templates (own, then the defaults in the app's language) and a template's items. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistHomeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    /**
     * Stores a row in HVI_Checklist1 and returns its backend id, which item rows reference as
     * group_id.
     */
    private static String template(String owner, String name, String language) {
        return StandIn.putRow("HVI_Checklist1", Map.of("user_email", owner, "group_name", name,
                "language", language, "description", name + " items")).get("id").getAsString();
    }

    @Test
    public void listsTheTemplatesAndShowsATappedTemplatesItems() throws Exception {
        StandIn.clearTable("HVI_Checklist1");
        StandIn.clearTable("HVI_Checklist2");
        SharedValue shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("userEmail", "me@fleet.example");
        // The app language is "en" while the rows say "EN"; the English default must still match,
        // and the "DE" one must not appear.
        shared.setValue("language", "en");
        template("me@fleet.example", "Trailer check", "EN");
        String daily = template("2341990", "Daily check", "EN");
        template("2341990", "Tägliche Prüfung", "DE");
        for (String item : new String[]{"Brakes", "Lights"}) {
            StandIn.putRow("HVI_Checklist2", Map.of("user_email", "2341990", "group_id", daily,
                    "sub_group", item, "language", "EN"));
        }

        ActivityController<ChecklistHome> controller = Robolectric.buildActivity(ChecklistHome.class).setup();
        ChecklistDB1 db = new ChecklistDB1(RuntimeEnvironment.getApplication());
        // The total of 2 is the own "Trailer check" plus the English "Daily check"; the German
        // default is left out.
        ScreenWait.until("the templates' pull", () -> db.getVehicleGroup().size() + db.getDefaultGroup().size() == 2);
        ScreenWait.until("the items' pull", () -> new ChecklistDB2(RuntimeEnvironment.getApplication()).getSubGroup(daily).size() == 2);
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Trailer check", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        assertEquals("Daily check", ((Map<?, ?>) list.getAdapter().getItem(1)).get("title"));

        // Position 1 is "Daily check"; its items come from HVI_Checklist2 rows whose group_id is
        // that template's id.
        shadowOf(list).performItemClick(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals(2, items.getAdapter().getCount());
        // Both items must appear, in the order they were stored.
        assertEquals("[Brakes, Lights]", "[" + items.getAdapter().getItem(0) + ", " + items.getAdapter().getItem(1) + "]");
    }
}
