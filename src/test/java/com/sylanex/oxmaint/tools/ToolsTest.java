package com.sylanex.oxmaint.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.database.ToolsDB;
import com.sylanex.oxmaint.database.ToolsHistoryDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.team_managemant.HVI_AccessControl;
import com.sylanex.oxmaint.tools.inventory.AddUpdateTools;
import com.sylanex.oxmaint.tools.inventory.HVI_Tools;
import com.sylanex.oxmaint.tools.inventory.ToolsList;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.barcode.BarcodeCaptureActivity;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import standin.StandIn;

/** Tools inventory, check-out, check-in and history, through the screens as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private static final String ME = "admin@fleet.example";
    private Context context;

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Before
    public void signIn() {
        for (String t : new String[]{"HVI_Tools", "HVI_Tools_History", "HVI_VehiclesInv", "HVI_AccessControl"}) {
            StandIn.clearTable(t);
        }
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", ME);
        new SharedValue(context).setValue("admin", "admin");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private HVI_Tools tool(String serial, String name, String qty, String barcode, String created) {
        HVI_Tools t = new HVI_Tools();
        t.setMaster_email(ME);
        t.setSerial_number(serial);
        t.setTool_name(name);
        t.setQuantity(qty);
        t.setBarcode(barcode);
        t.setCreated_date(created);
        t.setStatus("1");
        new ToolsDB(context).insert(t);
        return t;
    }

    private HVI_Tools_History checkedOut(String serial, String name, String qty, String out, String site) {
        HVI_Tools_History h = new HVI_Tools_History();
        h.setMaster_email(ME);
        h.setSerial_number(serial);
        h.setTool_name(name);
        h.setQuantity(qty);
        h.setCheck_out_time(out);
        h.setSite(site);
        h.setCreated_date(out);
        h.setStatus("1");
        new ToolsHistoryDB(context).insert(h);
        return h;
    }

    private void vehicle(String serial, String name) {
        HVI_VehiclesInv v = new HVI_VehiclesInv();
        v.setUser_email(ME);
        v.setVehicleSerial(serial);
        v.setVehicleName(name);
        v.setOdometer("1200");
        v.setOdometer_unit("Km");
        v.setCreatedDate("01-Dec-2026");
        new VehicleDB(context).insert(v);
    }

    private void member(String name, String email) {
        HVI_AccessControl m = new HVI_AccessControl();
        m.setMaster_email(ME);
        m.setName(name);
        m.setEmailid(email);
        new TeamDB(context).insert(m);
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String error(android.app.Activity a, int tilId) {
        CharSequence e = ((TextInputLayout) a.findViewById(tilId)).getError();
        return e == null ? null : e.toString();
    }

    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    private static <T extends android.app.Activity> T open(int button, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return Ui.started(main, screen);
    }

    private static String scan(android.app.Activity caller, int button, String code) {
        caller.findViewById(button).performClick();
        Ui.Started<BarcodeCaptureActivity> scanner = Ui.startedForResult(caller, BarcodeCaptureActivity.class);
        assertTrue(scanner.intent.getBooleanExtra("AutoFocus", false));
        type(scanner.screen, R.id.barcode_value, code);
        scanner.screen.findViewById(R.id.barcode_done).performClick();
        scanner.deliver();
        return code;
    }

    private static void pickVehicle(android.app.Activity caller, String serial) {
        caller.findViewById(R.id.select_vehicle).performClick();
        Ui.Started<VehicleList> picker = Ui.startedForResult(caller, VehicleList.class);
        Ui.tapRowWith((ListView) picker.screen.findViewById(R.id.list), serial);
        picker.deliver();
    }

    @Test
    public void inventoryListsSearchesAddsEditsAndDeletesTools() throws Exception {
        tool("T-100", "Torque wrench", "4", null, "15-Dec-2026 09:00 AM");
        tool("T-200", "Drill", "2", null, "16-Dec-2026 09:00 AM");
        vehicle("TRK-7", "Truck seven");

        ToolsList list = open(R.id.btn_tools, ToolsList.class);
        RecyclerView rows = list.findViewById(R.id.mListView);
        assertEquals("Tools Inventory", text(list, R.id.title));
        assertEquals(List.of("T-200", "T-100"), Ui.texts(rows, R.id.tv1));
        type(list, R.id.search, "torque");
        assertEquals(List.of("T-100"), Ui.texts(rows, R.id.tv1));
        type(list, R.id.search, "");

        list.findViewById(R.id.fab).performClick();
        Ui.Started<AddUpdateTools> add = Ui.startedForResult(list, AddUpdateTools.class);
        type(add.screen, R.id.et1, "T-300");
        type(add.screen, R.id.et2, "Angle grinder");
        type(add.screen, R.id.et3, "5");
        scan(add.screen, R.id.bar_code, "8901234");
        assertEquals("8901234", text(add.screen, R.id.et7));
        pickVehicle(add.screen, "TRK-7");
        assertEquals("TRK-7", text(add.screen, R.id.et8));
        add.screen.findViewById(R.id.btnInsert).performClick();
        assertTrue(add.screen.isFinishing());
        add.deliver();
        assertEquals(List.of("T-300", "T-200", "T-100"), Ui.texts(rows, R.id.tv1));
        Ui.waitFor("the pushed tool", () -> StandIn.find("HVI_Tools", "serial_number", "T-300").size() == 1);
        assertEquals("TRK-7", StandIn.find("HVI_Tools", "serial_number", "T-300").get(0).get("linked_vehicle").getAsString());

        Ui.row(rows, 0).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item1).isVisible());
        Ui.choose(R.id.item2);
        Ui.Started<AddUpdateTools> edit = Ui.startedForResult(list, AddUpdateTools.class);
        assertFalse(edit.screen.findViewById(R.id.et1).isEnabled());
        assertEquals("8901234", text(edit.screen, R.id.et7));
        type(edit.screen, R.id.et3, "6");
        edit.screen.findViewById(R.id.btnUpdate).performClick();
        edit.deliver();
        assertEquals(List.of("6", "2", "4"), Ui.texts(rows, R.id.tv3));

        Ui.row(rows, 2).performClick();
        Ui.choose(R.id.item3);
        confirmLatestDialog();
        assertEquals(List.of("T-300", "T-200"), Ui.texts(rows, R.id.tv1));
        assertEquals(2, new ToolsDB(context).getToolsList().size());
    }

    @Test
    public void addingToolsChecksRequiredFieldsAndRefusesADuplicateSerial() {
        tool("T-100", "Torque wrench", "4", null, "15-Dec-2026 09:00 AM");
        AddUpdateTools add = Robolectric.buildActivity(AddUpdateTools.class).setup().get();
        add.findViewById(R.id.btnInsert).performClick();
        assertEquals("Required", error(add, R.id.til1));
        type(add, R.id.et1, "T-100");
        type(add, R.id.et2, "Second wrench");
        type(add, R.id.et3, "1");
        add.findViewById(R.id.btnInsert).performClick();
        assertEquals(context.getString(R.string.toolExist), error(add, R.id.til1));
        assertFalse(add.isFinishing());
        type(add, R.id.et1, "T-101");
        type(add, R.id.et3, "");
        add.findViewById(R.id.btnInsert).performClick();
        assertEquals("Required", error(add, R.id.til3));
        assertEquals(1, new ToolsDB(context).getToolsList().size());
    }

    @Test
    public void checkingOutAToolTakesItFromStock() throws Exception {
        tool("T-100", "Torque wrench", "10", "555", "15-Dec-2026 09:00 AM");
        vehicle("TRK-7", "Truck seven");
        member("Sam Fitter", "sam@fleet.example");

        ToolsHistoryList history = open(R.id.btn_tools_history, ToolsHistoryList.class);
        history.findViewById(R.id.fab).performClick();
        Ui.Started<Check_in_Check_out> out = Ui.startedForResult(history, Check_in_Check_out.class);
        assertEquals("check_out", out.intent.getStringExtra("source"));
        assertEquals(View.GONE, out.screen.findViewById(R.id.til8).getVisibility());
        out.screen.findViewById(R.id.btnInsert).performClick();
        assertEquals("Required", error(out.screen, R.id.til1));

        out.screen.findViewById(R.id.select).performClick();
        AlertDialog tools = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.row(tools.findViewById(R.id.list), 0).performClick();
        assertEquals("T-100", text(out.screen, R.id.et1));
        assertEquals("Torque wrench", text(out.screen, R.id.et2));
        type(out.screen, R.id.et3, "3");

        out.screen.findViewById(R.id.et4).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("17-Dec-2026 02:05 PM", text(out.screen, R.id.et4));

        out.screen.findViewById(R.id.et5).performClick();
        AlertDialog team = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.row(team.findViewById(R.id.list), 0).performClick();
        assertEquals("sam@fleet.example", text(out.screen, R.id.et5));
        type(out.screen, R.id.et6, "North yard");
        pickVehicle(out.screen, "TRK-7");
        assertEquals("TRK-7", text(out.screen, R.id.et7));

        out.screen.findViewById(R.id.btnInsert).performClick();
        assertTrue(out.screen.isFinishing());
        out.deliver();
        assertEquals("7", new ToolsDB(context).getToolsByNumber("T-100").getQuantity());
        RecyclerView rows = history.findViewById(R.id.mListView);
        assertEquals(List.of("T-100 - Torque wrench"), Ui.texts(rows, R.id.tv1));
        assertEquals(List.of("Checked-Out"), Ui.texts(rows, R.id.chip_action));
        HVI_Tools_History saved = new ToolsHistoryDB(context).getToolsHistoryList().get(0);
        assertEquals("1", saved.getStatus());
        assertEquals("sam@fleet.example", saved.getCheck_out_by());
    }

    @Test
    public void checkingOutMoreThanInStockIsRefused() {
        tool("T-100", "Torque wrench", "2", "555", "15-Dec-2026 09:00 AM");
        Check_in_Check_out out = Robolectric.buildActivity(Check_in_Check_out.class).setup().get();
        scan(out, R.id.bar_code, "555");
        assertEquals("T-100", text(out, R.id.et1));
        type(out, R.id.et3, "3");
        type(out, R.id.et4, "17-Dec-2026 02:05 PM");
        out.findViewById(R.id.btnInsert).performClick();
        assertEquals("Quantity not available", shadowOf(ShadowDialog.getLatestDialog()) == null ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(out.isFinishing());
        assertEquals("2", new ToolsDB(context).getToolsByNumber("T-100").getQuantity());
        assertTrue(new ToolsHistoryDB(context).getToolsHistoryList().isEmpty());
    }

    @Test
    public void checkInRestoresTheStockAndLocksTheEntry() throws Exception {
        tool("T-100", "Torque wrench", "7", null, "15-Dec-2026 09:00 AM");
        checkedOut("T-100", "Torque wrench", "3", "17-Dec-2026 08:00 AM", "North yard");

        ToolsHistoryList history = Robolectric.buildActivity(ToolsHistoryList.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.mListView);
        Ui.row(rows, 0).findViewById(R.id.action).performClick();
        Ui.choose(R.id.item1);
        Ui.Started<Check_in_Check_out> in = Ui.startedForResult(history, Check_in_Check_out.class);
        assertFalse(in.screen.findViewById(R.id.et3).isEnabled());
        in.screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Required", error(in.screen, R.id.til8));
        type(in.screen, R.id.et8, "17-Dec-2026 04:30 PM");
        in.screen.findViewById(R.id.btnUpdate).performClick();
        assertTrue(in.screen.isFinishing());
        in.deliver();
        assertEquals("10", new ToolsDB(context).getToolsByNumber("T-100").getQuantity());
        assertEquals(List.of("Checked-In"), Ui.texts(rows, R.id.chip_action));

        Ui.row(rows, 0).findViewById(R.id.action).performClick();
        Ui.choose(R.id.item1);
        Ui.Started<Check_in_Check_out> again = Ui.startedForResult(history, Check_in_Check_out.class);
        assertEquals(View.GONE, again.screen.findViewById(R.id.btnUpdate).getVisibility());
        assertFalse(again.screen.findViewById(R.id.et8).isEnabled());
        assertEquals("17-Dec-2026 04:30 PM", text(again.screen, R.id.et8));
        assertEquals("Already checked in",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void historyListsSearchesUpdatesAndDeletesEntries() throws Exception {
        tool("T-100", "Torque wrench", "7", null, "15-Dec-2026 09:00 AM");
        checkedOut("T-100", "Torque wrench", "3", "16-Dec-2026 08:00 AM", "North yard");
        checkedOut("D-9", "Drill", "1", "17-Dec-2026 08:00 AM", "Depot");

        ToolsHistoryList history = Robolectric.buildActivity(ToolsHistoryList.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.mListView);
        assertEquals(List.of("D-9 - Drill", "T-100 - Torque wrench"), Ui.texts(rows, R.id.tv1));
        type(history, R.id.search, "torque");
        assertEquals(List.of("T-100 - Torque wrench"), Ui.texts(rows, R.id.tv1));
        type(history, R.id.search, "");

        Ui.row(rows, 1).findViewById(R.id.action).performClick();
        Ui.choose(R.id.item2);
        Ui.Started<Check_in_Check_out> update = Ui.startedForResult(history, Check_in_Check_out.class);
        assertEquals("Update Entry", ((TextView) update.screen.findViewById(R.id.btnUpdate)).getText().toString());
        type(update.screen, R.id.et6, "South yard");
        update.screen.findViewById(R.id.btnUpdate).performClick();
        update.deliver();
        assertEquals(List.of(" - Depot", " - South yard"), Ui.texts(rows, R.id.tv5));
        assertEquals("7", new ToolsDB(context).getToolsByNumber("T-100").getQuantity());
        assertEquals(List.of("Checked-Out", "Checked-Out"), Ui.texts(rows, R.id.chip_action));

        Ui.row(rows, 0).findViewById(R.id.action).performClick();
        Ui.choose(R.id.item3);
        confirmLatestDialog();
        assertEquals(List.of("T-100 - Torque wrench"), Ui.texts(rows, R.id.tv1));
        assertEquals(1, new ToolsHistoryDB(context).getToolsHistoryList().size());

        new SharedValue(context).setValue("admin", "employee");
        Ui.row(rows, 0).findViewById(R.id.action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.item3).isVisible());
    }
}
