/*
 * Runs the checklist and assigned-form syncs against rows put into the StandIn backend, then polls
 * the local stores until the pulled rows appear. The three tables are cleared both before and
 * after each test, so rows left by neighbouring test classes neither show up here nor leak out.
 * signIn stores the user's email and the language de. The checklist test expects the user's own
 * templates and, of the rows owned by 2341990, only the DE ones; another user's rows are never
 * pulled. The form test expects one vehicle's forms in descending name order.
 */
package com.sylanex.oxmaint.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.inspection_form.HVI_Checklist1;
import com.sylanex.oxmaint.inspection_form.HVI_Checklist2;
import com.sylanex.oxmaint.inspection_form.assign_checklist.AssignFormDB;
import com.sylanex.oxmaint.inspection_form.assign_checklist.HVI_Assign_Form;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** The syncs SyncData starts for checklists and assigned forms pull the user's rows and the shared defaults. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistSyncTest {
    private static final String ME = "me@fleet.example";
    private Context context;

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    /** Leaves the shared stand-in's tables as found by the next test class. */
    @After
    public void clearBackend() {
        for (String t : new String[]{"HVI_Checklist1", "HVI_Checklist2", "HVI_Assign_Form"}) {
            StandIn.clearTable(t);
        }
    }

    @Before
    public void signIn() {
        for (String t : new String[]{"HVI_Checklist1", "HVI_Checklist2", "HVI_Assign_Form"}) {
            StandIn.clearTable(t);
        }
        context = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(context);
        shared.setValue("userEmail", ME);
        // The stored language is lower-case de while the rows say DE; the test expects them to
        // match.
        shared.setValue("language", "de");
    }

    /**
     * Returns the id the backend gave the stored row, so items can point at their template through
     * group_id; type is always "1".
     */
    private static String template(String owner, String name, String language) {
        HVI_Checklist1 t = new HVI_Checklist1();
        t.setUser_email(owner);
        t.setGroup_name(name);
        t.setLanguage(language);
        t.setType("1");
        return StandIn.putRow("HVI_Checklist1", t).get("id").getAsString();
    }

    private static void item(String owner, String groupId, String name, String language) {
        HVI_Checklist2 i = new HVI_Checklist2();
        i.setUser_email(owner);
        i.setGroup_id(groupId);
        i.setSub_group(name);
        i.setLanguage(language);
        StandIn.putRow("HVI_Checklist2", i);
    }

    @Test
    public void checklistSyncPullsOwnTemplatesAndTheDefaultsInTheUsersLanguage() throws Exception {
        // One own EN template, a DE and an EN template under 2341990, and another user's DE
        // template that must not arrive.
        String own = template(ME, "Trailer check", "EN");
        String de = template("2341990", "Tägliche Prüfung", "DE");
        String en = template("2341990", "Daily check", "EN");
        template("other@fleet.example", "Their check", "DE");
        item(ME, own, "Hitch", "EN");
        item("2341990", de, "Bremsen", "DE");
        item("2341990", en, "Brakes", "EN");

        ChecklistDB1 db1 = new ChecklistDB1(context);
        ChecklistDB2 db2 = new ChecklistDB2(context);
        db1.checklistDBsync1();
        db2.checklistDBsync2();
        // The sync calls return before their rows land, so the test waits until the counts add up
        // instead of reading right after them.
        ScreenWait.until("the templates", () -> db1.getVehicleGroup().size() + db1.getDefaultGroup().size() == 2);
        // Two items are expected: Hitch under the own template and Bremsen under the DE template;
        // Brakes hangs off the EN template, which is not pulled.
        ScreenWait.until("the items", () -> db2.getSubGroup(own).size() + db2.getSubGroup(de).size() == 2);

        assertEquals("[Trailer check]", names1(db1.getVehicleGroup()));
        assertEquals("[Tägliche Prüfung]", names1(db1.getDefaultGroup()));
        assertEquals("Bremsen", db2.getSubGroup(de).get(0).getSub_group());
        assertEquals(0, db2.getSubGroup(en).size());
    }

    @Test
    public void assignFormSyncPullsTheUsersFormsOrderedByNameDescending() throws Exception {
        form(ME, "Brake form", "V1");
        form(ME, "Tyre form", "V1");
        form(ME, "Light form", "V2");
        form("other@fleet.example", "Their form", "V1");

        AssignFormDB db = new AssignFormDB(context);
        db.assignFormSync();
        // Of the four forms, only the user's two on vehicle V1 qualify; Light form is on V2 and
        // Their form belongs to another user.
        ScreenWait.until("the forms", () -> db.getAssignForm("V1").size() == 2);
        List<String> names = new ArrayList<>();
        for (HVI_Assign_Form f : db.getAssignForm("V1")) {
            names.add(f.getForm_name());
        }
        // Descending name order puts Tyre form ahead of Brake form, though Brake form was put
        // first.
        assertEquals("[Tyre form, Brake form]", names.toString());
    }

    private static void form(String owner, String name, String vehicle) {
        HVI_Assign_Form f = new HVI_Assign_Form();
        f.setMaster_email(owner);
        f.setForm_name(name);
        f.setVehicle_number(vehicle);
        StandIn.putRow("HVI_Assign_Form", f);
    }

    private static String names1(List<HVI_Checklist1> list) {
        List<String> names = new ArrayList<>();
        for (HVI_Checklist1 c : list) {
            names.add(c.getGroup_name());
        }
        return names.toString();
    }
}
