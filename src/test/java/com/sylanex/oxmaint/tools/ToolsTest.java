/*
 * Each test wipes four server tables, then seeds local ToolsDB, ToolsHistoryDB, VehicleDB and
 * TeamDB rows through helpers. It drives ToolsList, AddUpdateTools, ToolsHistoryList and
 * Check_in_Check_out with the ScreenTest steps. Stock is the quantity on the tool row: check-out
 * subtracts the entered quantity and check-in adds the history row's quantity back, and stock()
 * reads it from ToolsDB. Both lists show the newest created date first and filter by search text.
 * Changes are checked on screen and in the local databases, and one test also checks on StandIn
 * once the background sync has pushed a tool.
 */
package com.sylanex.oxmaint.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.database.ToolsDB;
import com.sylanex.oxmaint.database.ToolsHistoryDB;
import com.sylanex.oxmaint.team_managemant.HVI_AccessControl;
import com.sylanex.oxmaint.tools.inventory.AddUpdateTools;
import com.sylanex.oxmaint.tools.inventory.HVI_Tools;
import com.sylanex.oxmaint.tools.inventory.ToolsList;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import standin.StandIn;

/** Tools inventory, check-out, check-in and history, through the screens as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends ScreenTest {

    /**
     * Server rows left by an earlier test would otherwise be synced into this test's lists and
     * counts.
     */
    @Before
    public void clearTables() {
        clear("HVI_Tools", "HVI_Tools_History", "HVI_VehiclesInv", "HVI_AccessControl");
    }

    /**
     * Saved locally only; created is what orders the list, and barcode may be null for tools that
     * are never scanned.
     */
    private void tool(String serial, String name, String qty, String barcode, String created) {
        HVI_Tools t = new HVI_Tools();
        t.setMaster_email(ME);
        t.setSerial_number(serial);
        t.setTool_name(name);
        t.setQuantity(qty);
        t.setBarcode(barcode);
        t.setCreated_date(created);
        new ToolsDB(context).insert(t);
    }

    /**
     * Stored with quantity 3, status "1" and no check-in time, the state the check-in test starts
     * from; checking it in adds those 3 back to stock.
     */
    private void checkedOut(String serial, String name, String out, String site) {
        HVI_Tools_History h = new HVI_Tools_History();
        h.setMaster_email(ME);
        h.setSerial_number(serial);
        h.setTool_name(name);
        h.setQuantity("3");
        h.setCheck_out_time(out);
        h.setSite(site);
        h.setCreated_date(out);
        h.setStatus("1");
        new ToolsHistoryDB(context).insert(h);
    }

    /**
     * Reads the tool by serial; a serial with no tool ends in a NullPointerException.
     */
    private String stock(String serial) {
        return new ToolsDB(context).getToolsByNumber(serial).getQuantity();
    }

    @Test
    public void inventoryListsSearchesAddsEditsAndDeletesTools() throws Exception {
        tool("T-100", "Torque wrench", "4", null, "15-Dec-2026 09:00 AM");
        tool("T-200", "Drill", "2", null, "16-Dec-2026 09:00 AM");
        vehicle("TRK-7", "Truck seven", "1200");

        // T-200 was created on the 16th and T-100 on the 15th, so T-200 is listed first.
        ToolsList list = open(R.id.btn_tools, ToolsList.class);
        RecyclerView rows = list.findViewById(R.id.mListView);
        assertEquals(List.of("T-200", "T-100"), texts(rows, R.id.tv1));
        // "torque" finds "Torque wrench", so the search ignores case and matches the tool name.
        type(list, R.id.search, "torque");
        assertEquals(List.of("T-100"), texts(rows, R.id.tv1));
        type(list, R.id.search, "");

        // The new tool gets its barcode from the scanner and its linked vehicle from the picker,
        // and the list refreshes only once the result is delivered. As the newest tool, T-300 goes
        // on top.
        list.findViewById(R.id.fab).performClick();
        Started<AddUpdateTools> add = started(list, AddUpdateTools.class);
        type(add.screen, R.id.et1, "T-300");
        type(add.screen, R.id.et2, "Angle grinder");
        type(add.screen, R.id.et3, "5");
        scan(add.screen, "8901234");
        assertEquals("8901234", text(add.screen, R.id.et7));
        pickVehicle(add.screen, R.id.select_vehicle, "TRK-7");
        assertEquals("TRK-7", text(add.screen, R.id.et8));
        add.screen.findViewById(R.id.btnInsert).performClick();
        assertTrue(add.screen.isFinishing());
        add.deliver();
        assertEquals(List.of("T-300", "T-200", "T-100"), texts(rows, R.id.tv1));
        // The new tool reaches the server through a background push, found there by its linked
        // vehicle.
        ScreenWait.until("the pushed tool", () -> StandIn.find("HVI_Tools", "linked_vehicle", "TRK-7").size() == 1);

        // Item2 of the row's popup opens the editor, in which the serial can no longer be changed
        // and the scanned barcode is kept.
        row(rows, 0).performClick();
        choose(R.id.item2);
        Started<AddUpdateTools> edit = started(list, AddUpdateTools.class);
        assertFalse(edit.screen.findViewById(R.id.et1).isEnabled());
        assertEquals("8901234", text(edit.screen, R.id.et7));
        type(edit.screen, R.id.et3, "6");
        edit.screen.findViewById(R.id.btnUpdate).performClick();
        edit.deliver();
        // Only T-300's quantity changes to 6; the others keep 2 and 4 and the order stays the
        // same.
        assertEquals(List.of("6", "2", "4"), texts(rows, R.id.tv3));

        // Row 2 is T-100; item3 deletes only after the confirmation dialog is accepted.
        row(rows, 2).performClick();
        choose(R.id.item3);
        confirm();
        assertEquals(List.of("T-300", "T-200"), texts(rows, R.id.tv1));
        assertEquals(2, new ToolsDB(context).getToolsList().size());
    }

    /** The server already holds the tool the queued insert sends (its first reply was lost): the server's copy wins. */
    @Test
    public void aToolTheServerAlreadyHoldsIsTakenFromTheServerOnSync() throws Exception {
        // The server row and the local row share one id but differ in quantity, 5 against 4;
        // waiting for 5 shows the sync keeps the server's value.
        String id = seed("HVI_Tools", "serial_number", "SN-9", "tool_name", "Drill", "quantity", "5");
        HVI_Tools t = new HVI_Tools();
        t.setmId(id);
        t.setMaster_email(ME);
        t.setSerial_number("SN-9");
        t.setQuantity("4");
        new ToolsDB(context).insert(t);
        ScreenWait.until("the server's copy", () -> "5".equals(stock("SN-9")));
    }

    @Test
    public void aRowDeletedWhileSearchingStaysGoneWhenTheSearchIsCleared() throws Exception {
        tool("T-100", "Torque wrench", "4", null, "15-Dec-2026 09:00 AM");
        tool("T-200", "Drill", "2", null, "16-Dec-2026 09:00 AM");
        ToolsList list = Robolectric.buildActivity(ToolsList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.mListView);
        // The row is deleted while the list is filtered; clearing the search must not bring it
        // back, so the delete also removes it from the full list behind the filter.
        type(list, R.id.search, "torque");
        ScreenWait.until("the search", () -> texts(rows, R.id.tv1).equals(List.of("T-100")));
        row(rows, 0).performClick();
        choose(R.id.item3);
        confirm();
        type(list, R.id.search, "");
        ScreenWait.until("the full list", () -> texts(rows, R.id.tv1).equals(List.of("T-200")));

        checkedOut("T-100", "Torque wrench", "16-Dec-2026 08:00 AM", "North yard");
        checkedOut("D-9", "Drill", "17-Dec-2026 08:00 AM", "Depot");
        // The same rule is checked for history entries, whose popup opens from the row's action
        // button.
        ToolsHistoryList history = Robolectric.buildActivity(ToolsHistoryList.class).setup().get();
        RecyclerView entries = history.findViewById(R.id.mListView);
        type(history, R.id.search, "torque");
        ScreenWait.until("the history search", () -> texts(entries, R.id.tv1).equals(List.of("T-100 - Torque wrench")));
        row(entries, 0).findViewById(R.id.action).performClick();
        choose(R.id.item3);
        confirm();
        type(history, R.id.search, "");
        ScreenWait.until("the full history", () -> texts(entries, R.id.tv1).equals(List.of("D-9 - Drill")));
    }

    @Test
    public void addingAToolNeedsASerialThatIsNotTaken() {
        tool("T-100", "Torque wrench", "4", null, "15-Dec-2026 09:00 AM");
        AddUpdateTools add = Robolectric.buildActivity(AddUpdateTools.class).setup().get();
        // An empty form is refused with "Required" on the serial field.
        add.findViewById(R.id.btnInsert).performClick();
        assertEquals("Required", error(add, R.id.til1));
        type(add, R.id.et1, "T-100");
        type(add, R.id.et2, "Second wrench");
        type(add, R.id.et3, "1");
        // A serial already in ToolsDB is refused with the toolExist error; the screen stays open
        // and nothing is added.
        add.findViewById(R.id.btnInsert).performClick();
        assertEquals(context.getString(R.string.toolExist), error(add, R.id.til1));
        assertFalse(add.isFinishing());
        assertEquals(1, new ToolsDB(context).getToolsList().size());
    }

    @Test
    public void checkingOutAToolTakesItFromStockButNoMoreThanIsThere() throws Exception {
        // Stock starts at 10 with barcode 555, and one team member is stored so the person picker
        // has a row.
        tool("T-100", "Torque wrench", "10", "555", "15-Dec-2026 09:00 AM");
        vehicle("TRK-7", "Truck seven", "1200");
        HVI_AccessControl m = new HVI_AccessControl();
        m.setMaster_email(ME);
        m.setName("Sam Fitter");
        m.setEmailid("sam@fleet.example");
        new TeamDB(context).insert(m);

        ToolsHistoryList history = open(R.id.btn_tools_history, ToolsHistoryList.class);
        history.findViewById(R.id.fab).performClick();
        Started<Check_in_Check_out> out = started(history, Check_in_Check_out.class);
        // Started for a check-out, so the check-in time field til8 is hidden.
        assertEquals("check_out", out.intent.getStringExtra("source"));
        assertEquals(View.GONE, out.screen.findViewById(R.id.til8).getVisibility());
        out.screen.findViewById(R.id.btnInsert).performClick();
        assertEquals("Required", error(out.screen, R.id.til1));

        // Scanning 555 looks the tool up by barcode and fills in its serial.
        scan(out.screen, "555");
        assertEquals("T-100", text(out.screen, R.id.et1));
        type(out.screen, R.id.et1, "");
        // The select button lists the tools in a dialog, and picking one fills in serial and name.
        out.screen.findViewById(R.id.select).performClick();
        row(latestDialog().findViewById(R.id.list), 0).performClick();
        assertEquals("T-100", text(out.screen, R.id.et1));
        assertEquals("Torque wrench", text(out.screen, R.id.et2));

        // The date picker's month is zero-based, so 11 is December; accepting it opens the time
        // picker, and 14:05 is shown in 12-hour form as 02:05 PM.
        out.screen.findViewById(R.id.et4).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("17-Dec-2026 02:05 PM", text(out.screen, R.id.et4));

        // The person field opens a team list dialog and fills in the member's email.
        out.screen.findViewById(R.id.et5).performClick();
        row(latestDialog().findViewById(R.id.list), 0).performClick();
        assertEquals("sam@fleet.example", text(out.screen, R.id.et5));
        type(out.screen, R.id.et6, "North yard");
        pickVehicle(out.screen, R.id.select_vehicle, "TRK-7");
        assertEquals("TRK-7", text(out.screen, R.id.et7));

        // Asking for 11 of the 10 in stock is refused with an alert and leaves stock untouched.
        type(out.screen, R.id.et3, "11");
        out.screen.findViewById(R.id.btnInsert).performClick();
        assertEquals("Quantity not available", alertMessage());
        assertEquals("10", stock("T-100"));
        // Three are taken: the screen finishes and stock drops from 10 to 7.
        type(out.screen, R.id.et3, "3");
        out.screen.findViewById(R.id.btnInsert).performClick();
        assertTrue(out.screen.isFinishing());
        out.deliver();
        assertEquals("7", stock("T-100"));
        RecyclerView rows = history.findViewById(R.id.mListView);
        assertEquals(List.of("T-100 - Torque wrench"), texts(rows, R.id.tv1));
        assertEquals(List.of("Checked-Out"), texts(rows, R.id.chip_action));
        // The email picked for the person is stored as the entry's check_out_by.
        assertEquals("sam@fleet.example", new ToolsHistoryDB(context).getToolsHistoryList().get(0).getCheck_out_by());
    }

    @Test
    public void checkInRestoresTheStockAndLocksTheEntry() throws Exception {
        // Stock 7 plus the 3 held by the checked-out entry.
        tool("T-100", "Torque wrench", "7", null, "15-Dec-2026 09:00 AM");
        checkedOut("T-100", "Torque wrench", "17-Dec-2026 08:00 AM", "North yard");

        ToolsHistoryList history = Robolectric.buildActivity(ToolsHistoryList.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.mListView);
        // Item1 opens the entry for check-in, with the quantity locked to what was taken.
        row(rows, 0).findViewById(R.id.action).performClick();
        choose(R.id.item1);
        Started<Check_in_Check_out> in = started(history, Check_in_Check_out.class);
        assertFalse(in.screen.findViewById(R.id.et3).isEnabled());
        // Check-in needs a check-in time in et8; without one til8 shows "Required".
        in.screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Required", error(in.screen, R.id.til8));
        type(in.screen, R.id.et8, "17-Dec-2026 04:30 PM");
        in.screen.findViewById(R.id.btnUpdate).performClick();
        assertTrue(in.screen.isFinishing());
        // Checking in adds the entry's 3 back: 7 becomes 10, and the chip reads Checked-In.
        in.deliver();
        assertEquals("10", stock("T-100"));
        assertEquals(List.of("Checked-In"), texts(rows, R.id.chip_action));

        // Opening a checked-in entry again hides the update button, locks the time field and says
        // it is already checked in.
        row(rows, 0).findViewById(R.id.action).performClick();
        choose(R.id.item1);
        Started<Check_in_Check_out> again = started(history, Check_in_Check_out.class);
        assertEquals(View.GONE, again.screen.findViewById(R.id.btnUpdate).getVisibility());
        assertFalse(again.screen.findViewById(R.id.et8).isEnabled());
        assertEquals("Already checked in", alertMessage());
    }

    @Test
    public void historyListsSearchesUpdatesAndDeletesEntries() throws Exception {
        tool("T-100", "Torque wrench", "7", null, "15-Dec-2026 09:00 AM");
        checkedOut("T-100", "Torque wrench", "16-Dec-2026 08:00 AM", "North yard");
        checkedOut("D-9", "Drill", "17-Dec-2026 08:00 AM", "Depot");

        ToolsHistoryList history = Robolectric.buildActivity(ToolsHistoryList.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.mListView);
        // D-9 was checked out on the 17th and T-100 on the 16th, so D-9 comes first.
        assertEquals(List.of("D-9 - Drill", "T-100 - Torque wrench"), texts(rows, R.id.tv1));
        type(history, R.id.search, "torque");
        assertEquals(List.of("T-100 - Torque wrench"), texts(rows, R.id.tv1));
        type(history, R.id.search, "");

        // Row 1 is T-100; item2 opens it as an update, and the update button reads "Update Entry".
        row(rows, 1).findViewById(R.id.action).performClick();
        choose(R.id.item2);
        Started<Check_in_Check_out> update = started(history, Check_in_Check_out.class);
        assertEquals("Update Entry", text(update.screen, R.id.btnUpdate));
        type(update.screen, R.id.et6, "South yard");
        update.screen.findViewById(R.id.btnUpdate).performClick();
        update.deliver();
        // The site column shows " - " and the site; only the site changed, so the stock of T-100
        // stays at 7.
        assertEquals(List.of(" - Depot", " - South yard"), texts(rows, R.id.tv5));
        assertEquals("7", stock("T-100"));

        // Row 0 is D-9; deleting it after confirming leaves one entry on screen and in
        // ToolsHistoryDB.
        row(rows, 0).findViewById(R.id.action).performClick();
        choose(R.id.item3);
        confirm();
        assertEquals(List.of("T-100 - Torque wrench"), texts(rows, R.id.tv1));
        assertEquals(1, new ToolsHistoryDB(context).getToolsHistoryList().size());

        // For a non-admin the popup still opens, but its delete item is hidden.
        new SharedValue(context).setValue("admin", "employee");
        row(rows, 0).findViewById(R.id.action).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item3).isVisible());
    }
}
