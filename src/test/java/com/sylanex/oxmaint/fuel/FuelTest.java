/*
 * Drives the fuel log list and fuel entry screens under Robolectric through ScreenTest's helpers,
 * against the StandIn backend and the FuelStandIn endpoints for bunkers, alert mail and push
 * messages. Each test starts from cleared tables and a settings row with fuel alert flag 30 and
 * issue limit 5. It then seeds logs, bunkers, vehicles or notification recipients and opens the
 * screens. Entry tests fill the form, may add a photo and signature, and save through saveAndWait.
 * They then check the confirmation or refusal dialog, the local log, pushed backend rows, bunker
 * levels, and alert records counted before the save.
 */
package com.sylanex.oxmaint.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.FuelDB;
import com.sylanex.oxmaint.database.NotificationDB;
import com.sylanex.oxmaint.database.SettingDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.model.HVI_Settings;
import com.sylanex.oxmaint.tools.ScreenTest;
import com.sylanex.oxmaint.util.CaptureSignature;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.FuelStandIn;
import standin.StandIn;

/** Fuel log list and fuel entry, with the bunkers, uploads and alerts of the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class FuelTest extends ScreenTest {

    /**
     * The settings row is keyed by the user and holds the thresholds the bunker checks below are
     * tested against.
     */
    @Before
    public void settings() {
        clear("HVI_Fuel_Log", FuelStandIn.BUNKERS, "HVI_VehiclesInv", "HVI_Notification", "HVI_Settings");
        HVI_Settings settings = new HVI_Settings();
        settings.setmId(ME);
        settings.setFuel_alert_flag("30");
        settings.setFuel_issue_limit("5");
        new SettingDB(context).insert(settings);
    }

    /**
     * Every bunker is diesel in Litre at unit cost 2 in the same depot; only tank, level, capacity
     * and source vary, and the backend's id for the row is returned.
     */
    private static String bunker(String tank, String level, String capacity, String source) {
        return seed(FuelStandIn.BUNKERS, "tank_id", tank, "fuel_level", level, "unit_cost", "2", "unit", "Litre", "capacity",
                capacity, "location", "Main depot", "description", "Diesel", "filling_date", "01-Dec-2026", "source", source);
    }

    /**
     * All logs share meter reading 100 and unit Litre; only number, name, quantity, cost and date
     * vary.
     */
    private void log(String number, String name, String qty, String cost, String date) {
        seed("HVI_Fuel_Log", "user_email", ME, "vehicle_number", number, "vehicle_name", name, "meter_reading", "100",
                "fuel_qty", qty, "fuel_unit", "Litre", "fuel_cost", cost, "note", "", "fuel_date", date);
    }

    /**
     * Pulls through fuelSync and waits until exactly count logs are local; any other count keeps
     * the wait going until ScreenWait gives up.
     */
    private void pull(int count) throws InterruptedException {
        FuelDB db = new FuelDB(context);
        db.fuelSync();
        ScreenWait.until("the pulled logs", () -> db.getFuelList().size() == count);
    }

    /**
     * Idles first so posted work has run, then builds a fresh view for each adapter position and
     * reads the text of the child with that id.
     */
    private static List<String> column(ListView list, int id) {
        idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void waitForBunkers(FuelEntry entry, int count) throws InterruptedException {
        Spinner bunkers = entry.findViewById(R.id.sp_fuel_bunker);
        ScreenWait.until("the bunker list", () -> bunkers.getAdapter() != null && bunkers.getAdapter().getCount() == count);
    }

    /**
     * The dialog already showing is remembered so it cannot end the wait, and a ProgressDialog
     * does not count as the result.
     */
    private static android.app.Dialog saveAndWait(FuelEntry entry) throws InterruptedException {
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        entry.findViewById(R.id.save).performClick();
        ScreenWait.until("a dialog", () -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The pad is laid out at 400 by 200 so the down, move and up points fall inside it and draw a
     * stroke; save must report RESULT_OK before deliver() is called.
     */
    private static void sign(FuelEntry entry) {
        entry.findViewById(R.id.imgSignature).performClick();
        Started<CaptureSignature> pad = started(entry, CaptureSignature.class);
        View view = ((ViewGroup) pad.screen.findViewById(R.id.signature_pad)).getChildAt(0);
        view.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 380, 120, 0));
        pad.screen.findViewById(R.id.signature_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad.screen).getResultCode());
        pad.deliver();
    }

    /** Takes a photo; with saved false the camera returns without leaving the file asked for. */
    private static void photo(FuelEntry entry, boolean saved) throws Exception {
        // Item 0 of the chooser starts the camera intent whose EXTRA_OUTPUT names the file the
        // entry will read.
        entry.findViewById(R.id.pickimage).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        idle();
        Intent camera = shadowOf(entry).getNextStartedActivityForResult().intent;
        File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // ImageIO on the test JVM writes a plain 64 by 48 JPEG, enough for the file to exist and
        // be uploaded.
        if (saved) javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
        else shot.delete();
        shadowOf(entry).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void fuelLogListSortsSearchesDeletesAndPicks() throws Exception {
        // The dates make TRK-10 newest, VAN-1 next and TRK-2 oldest, which is the default order
        // checked below.
        log("TRK-2", "Tipper", "40", "80", "15-Dec-2026 09:00 AM");
        log("TRK-10", "Loader", "120", "240", "17-Dec-2026 09:00 AM");
        log("VAN-1", "Van", "9", "18", "16-Dec-2026 09:00 AM");
        pull(3);

        FuelList list = open(R.id.btn_fuel, FuelList.class);
        ListView rows = list.findViewById(R.id.fuelListView);
        // tv1 holds the vehicle number and tv4 the quantity with its unit.
        assertEquals(List.of("TRK-10", "VAN-1", "TRK-2"), column(rows, R.id.tv1));
        assertEquals("120 Litre", column(rows, R.id.tv4).get(0));
        Spinner sort = list.findViewById(R.id.sp_sorting);
        sort.setSelection(1);
        // Selection 1 puts TRK-2 before TRK-10, so the numbers are not compared as plain text.
        assertEquals(List.of("TRK-2", "TRK-10", "VAN-1"), column(rows, R.id.tv1));
        sort.setSelection(3);
        // Selection 3 orders by quantity as numbers, giving 9, 40, 120; as text, 120 would come
        // first.
        assertEquals(List.of("9 Litre", "40 Litre", "120 Litre"), column(rows, R.id.tv4));

        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        // The search field is taken from the SearchView inside a standalone menu, and typing into
        // it filters the rows.
        EditText search = menu.findItem(R.id.menu_search).getActionView().findViewById(androidx.appcompat.R.id.search_src_text);
        search.setText("trk");
        // Matching ignores case and keeps the quantity order: TRK-2 with 40 before TRK-10 with
        // 120.
        assertEquals(List.of("TRK-2", "TRK-10"), column(rows, R.id.tv1));
        search.setText("");

        sort.setSelection(0);
        // ListView creates child views only after measure and layout, so getChildAt(0) needs this
        // step.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 4000);
        // With the default order back, row 0 is TRK-10; action 0 followed by the confirmation
        // deletes it locally.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        idle();
        android.app.AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(actions).clickOnItem(0);
        confirm();
        assertEquals(List.of("VAN-1", "TRK-2"), column(rows, R.id.tv1));
        assertEquals(2, new FuelDB(context).getFuelList().size());

        // Opened with the select extra, the list returns the picked row instead of showing
        // actions.
        list = Robolectric.buildActivity(FuelList.class, new Intent(context, FuelList.class).putExtra("select", "select")).setup().get();
        rows = list.findViewById(R.id.fuelListView);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        // Picking row 1 sets result code 302 and an id extra equal to FuelDB's second log.
        assertEquals(302, shadowOf(list).getResultCode());
        assertEquals(new FuelDB(context).getFuelList().get(1).getmId(), shadowOf(list).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void quantityAndCostSortByTheirValue() throws Exception {
        // Decimal values where text order and number order differ: quantities 1.25, 1.5, 10 and
        // costs 3.25, 3.5, 20.
        log("A", "Van", "1.5", "3.5", "15-Dec-2026 09:00 AM");
        log("B", "Van", "1.25", "20", "16-Dec-2026 09:00 AM");
        log("C", "Van", "10", "3.25", "17-Dec-2026 09:00 AM");
        pull(3);
        FuelList list = Robolectric.buildActivity(FuelList.class).setup().get();
        ListView rows = list.findViewById(R.id.fuelListView);
        Spinner sort = list.findViewById(R.id.sp_sorting);
        sort.setSelection(3);
        // Selection 3 sorts by quantity: B 1.25, A 1.5, C 10.
        assertEquals(List.of("B", "A", "C"), column(rows, R.id.tv1));
        sort.setSelection(4);
        // Selection 4 sorts by cost: C 3.25, A 3.5, B 20.
        assertEquals(List.of("C", "A", "B"), column(rows, R.id.tv1));
    }

    @Test
    public void fuelFromABunkerIsLoggedWithReceiptAndSignature() throws Exception {
        // Two bunkers are seeded, yet the spinner is expected to hold one entry; the source 2
        // bunker is not offered.
        String tank = bunker("TANK-1", "500", "1000", "1");
        bunker("TRUCK-1", "100", "200", "2");
        HVI_VehiclesInv truck = vehicle("TRK-7", "Truck seven", "1200");

        FuelList list = Robolectric.buildActivity(FuelList.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        Started<FuelEntry> started = started(list, FuelEntry.class);
        FuelEntry entry = started.screen;
        waitForBunkers(entry, 1);
        assertEquals("Litre", ((Spinner) entry.findViewById(R.id.sp_fuel_unit)).getSelectedItem());

        // Picking the vehicle fills in its name, its current meter of 1200 and Miles as the meter
        // unit.
        pickVehicle(entry, R.id.select, "TRK-7");
        assertEquals("Truck seven", text(entry, R.id.et2));
        assertEquals("1200", text(entry, R.id.current_meter));
        assertEquals("Miles", ((Spinner) entry.findViewById(R.id.sp_meter_unit)).getSelectedItem());
        type(entry, R.id.et3, "1350");
        type(entry, R.id.et4, "50");
        // Cost is quantity times the bunker's unit cost, shown with two decimals: 50 × 2 = 100.00.
        assertEquals("100.00", text(entry, R.id.et5));
        type(entry, R.id.et7, "Full tank");
        type(entry, R.id.et8, "Sam");
        photo(entry, true);
        sign(entry);
        // Alert records are counted now, so the end of the test can show this save sent none.
        int alerts = StandIn.records(FuelStandIn.ALERT).size();

        AlertDialog confirmation = ((AlertDialog) saveAndWait(entry));
        // The confirmation names the bunker as tank id, a dash, then its location.
        assertEquals("TANK-1 - Main depot", ((TextView) confirmation.findViewById(R.id.tv1)).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(entry.isFinishing());

        HVI_Fuel_Log saved = new FuelDB(context).getFuelList().get(0);
        assertEquals("TANK-1", saved.getBunker_id());
        assertEquals("100.00", saved.getFuel_cost());
        // The typed meter of 1350 becomes the vehicle's odometer.
        assertEquals("1350", new VehicleDB(context).getVehicleData(truck.getmId()).getOdometer());
        // The bunker drops from 500 to 450 after 50 litres; the expected fuel_cost of 900.0 equals
        // 450 at unit cost 2.
        ScreenWait.until("the bunker update", () -> "450.0".equals(StandIn.find(FuelStandIn.BUNKERS, "id", tank).get(0).get("fuel_level").getAsString()));
        assertEquals("900.0", StandIn.find(FuelStandIn.BUNKERS, "id", tank).get(0).get("fuel_cost").getAsString());
        ScreenWait.until("the pushed log", () -> StandIn.rows("HVI_Fuel_Log").size() == 1);
        JsonObject pushed = StandIn.rows("HVI_Fuel_Log").get(0);
        // The pushed log holds the signature's URL; it and the receipt image URL are each fetched
        // until they return bytes.
        assertTrue(pushed.get("receiver_sign").getAsString().startsWith("https://portal.example/upload/fuel_sign/"));
        for (String url : new String[]{saved.getImage(), pushed.get("receiver_sign").getAsString()}) {
            ScreenWait.until("the upload " + url, () -> {
                try (InputStream in = new URL(url).openStream()) {
                    return in.readAllBytes().length > 0;
                } catch (Exception e) {
                    return false;
                }
            });
        }
        // 450 left of 1000 is 45%, above the alert flag of 30, so no new alert mail is expected.
        assertEquals(alerts, StandIn.records(FuelStandIn.ALERT).size());

        // Delivering the entry's result lets the list reload and show the new log.
        started.deliver();
        assertEquals(List.of("TRK-7"), column(list.findViewById(R.id.fuelListView), R.id.tv1));
    }

    @Test
    public void aBunkerBelowItsAlertLevelSendsTheAlertMailAndPush() throws Exception {
        // The bunker holds 100 of 1000; drawing 50 leaves 50, which is 5% and under the alert flag
        // of 30.
        bunker("TANK-1", "100", "1000", "1");
        // One email recipient and one app recipient for the fuel area, pulled into NotificationDB
        // before the entry opens.
        seed("HVI_Notification", "area", "fuel", "type", "email", "notification_email", "ops@fleet.example");
        seed("HVI_Notification", "area", "fuel", "type", "app", "team_id", "sam@fleet.example");
        NotificationDB notifications = new NotificationDB(context);
        notifications.notificationSync();
        ScreenWait.until("the recipients", () -> notifications.getFuelNotificationApp().size() == 1);
        // The counts are taken now so the checks below look only at records this save adds.
        int mails = StandIn.records(FuelStandIn.ALERT).size();
        int pushes = StandIn.records(FuelStandIn.FCM).size();

        FuelEntry entry = Robolectric.buildActivity(FuelEntry.class).setup().get();
        waitForBunkers(entry, 1);
        type(entry, R.id.et1, "TRK-7");
        type(entry, R.id.et2, "Truck seven");
        type(entry, R.id.et3, "10");
        type(entry, R.id.et4, "50");
        ((AlertDialog) saveAndWait(entry)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ScreenWait.until("the alert mail", () -> StandIn.records(FuelStandIn.ALERT).size() == mails + 1);
        ScreenWait.until("the push", () -> StandIn.records(FuelStandIn.FCM).size() == pushes + 1);
        StandIn.Request sent = StandIn.records(FuelStandIn.ALERT).get(mails);
        assertEquals("ops@fleet.example", sent.form().get("email"));
        // persValue is the remaining level as a percentage: 50 of 1000 gives 5.00.
        assertEquals("5.00", sent.form().get("persValue"));
        JsonObject fcm = StandIn.records(FuelStandIn.FCM).get(pushes).json().getAsJsonObject();
        // The push goes to a topic whose name ends with the app recipient's team id stripped of
        // its punctuation, with data area fuel_bunker_alert.
        assertEquals("/topics/adminfleetexamplesamfleetexample", fcm.get("to").getAsString());
        assertEquals("fuel_bunker_alert", fcm.getAsJsonObject("data").get("area").getAsString());
        // The Authorization header must equal the test_key string resource.
        assertEquals(context.getString(R.string.test_key), StandIn.records(FuelStandIn.FCM).get(pushes).header("Authorization"));
    }

    @Test
    public void aMissingPhotoOrAFailedBunkerListLeaveTheEntryOpen() throws Exception {
        bunker("TANK-1", "500", "1000", "1");
        FuelEntry entry = Robolectric.buildActivity(FuelEntry.class).setup().get();
        waitForBunkers(entry, 1);
        type(entry, R.id.et1, "TRK-7");
        type(entry, R.id.et2, "Truck seven");
        type(entry, R.id.et3, "10");
        type(entry, R.id.et4, "50");
        // The camera returns without leaving the photo file.
        photo(entry, false);

        // The bunker endpoint answers 500 for this save only; finally restores the normal
        // FuelStandIn handlers even if the wait fails.
        StandIn.form("/hvimv01.asmx/get_fuel_bunker_2", f -> StandIn.Reply.error(500, "server down"));
        try {
            saveAndWait(entry);
        } finally {
            new FuelStandIn().register();
        }
        // The failure surfaces as the NoNetwork message, the entry stays open and no log is
        // stored.
        assertEquals(context.getString(R.string.NoNetwork), alertMessage());
        assertTrue(!entry.isFinishing() && new FuelDB(context).getFuelList().isEmpty());
    }

    @Test
    public void meterQuantityAndStopLimitRefuseTheEntryAndOutstationNeedsNoBunker() throws Exception {
        bunker("TANK-1", "100", "1000", "1");
        bunker("TANK-2", "40", "1000", "1");
        vehicle("TRK-7", "Truck seven", "1200");
        FuelEntry entry = Robolectric.buildActivity(FuelEntry.class).setup().get();
        waitForBunkers(entry, 2);
        pickVehicle(entry, R.id.select, "TRK-7");

        // 1100 is below the vehicle's 1200, so save is refused at once without a dialog wait.
        type(entry, R.id.et3, "1100");
        type(entry, R.id.et4, "20");
        entry.findViewById(R.id.save).performClick();
        assertEquals(context.getString(R.string.meter_reading_less), alertMessage());

        type(entry, R.id.et3, "1300");
        // 150 litres exceeds the 100 in TANK-1, which gives the not-enough-fuel message.
        type(entry, R.id.et4, "150");
        saveAndWait(entry);
        assertEquals(context.getString(R.string.not_enough_fuel_in_bunker), alertMessage());

        ((Spinner) entry.findViewById(R.id.sp_fuel_bunker)).setSelection(1);
        idle();
        // TANK-2 holds 40 of 1000 and settings() set the issue limit to 5; even 10 litres is
        // refused as low, and nothing is logged.
        type(entry, R.id.et4, "10");
        saveAndWait(entry);
        assertEquals(context.getString(R.string.fuel_bunker_is_low), alertMessage());
        assertTrue(new FuelDB(context).getFuelList().isEmpty());

        // Ticking outstation hides the bunker picker, and the cost is typed by hand instead of
        // derived.
        entry.findViewById(R.id.checkBox3).performClick();
        assertEquals(View.GONE, entry.findViewById(R.id.bunker_layout).getVisibility());
        type(entry, R.id.et4, "30");
        type(entry, R.id.et5, "75");
        AlertDialog confirmation = ((AlertDialog) saveAndWait(entry));
        assertEquals(context.getString(R.string.outstation), ((TextView) confirmation.findViewById(R.id.tv1)).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenWait.until("the pushed log", () -> StandIn.rows("HVI_Fuel_Log").size() == 1);
        JsonObject log = StandIn.rows("HVI_Fuel_Log").get(0);
        // The outstation log is pushed with filling_source 2, old_fuel_qty NA and the typed cost
        // of 75.
        assertEquals("2", log.get("filling_source").getAsString());
        assertEquals("NA", log.get("old_fuel_qty").getAsString());
        assertEquals("75", log.get("fuel_cost").getAsString());
    }
}
