/*
 * Drives one new inspection end to end while online. seed puts a vehicle, a two-item template and
 * the account's inspection counter through StandIn, then pulls them into VehicleDB and the two
 * checklist DBs. The Dashboard's first menu item starts NewInspection, whose StepperLayout is
 * walked through three steps: reading, item marks, then condition, safety, status, priority, note
 * and a signature drawn on a real CaptureSignature activity. Completion is then checked in the
 * report number, the counter, the vehicle, the stored report, the PDF both locally and under
 * StandIn.dir, and the Dashboard list.
 */
package com.sylanex.oxmaint.inspection.new_inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.ChecklistDB1;
import com.sylanex.oxmaint.database.ChecklistDB2;
import com.sylanex.oxmaint.database.InspectionDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.inspection.Dashboard;
import com.sylanex.oxmaint.inspection.HVI_Dashboard;
import com.sylanex.oxmaint.inspection_form.HVI_Checklist1;
import com.sylanex.oxmaint.inspection_form.HVI_Checklist2;
import com.sylanex.oxmaint.util.CaptureSignature;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/** A new inspection started from the Dashboard and run through its three steps, online: report number from the stand-in, PDF, vehicle status. */
@RunWith(RobolectricTestRunner.class)
public class NewInspectionTest {
    /**
     * One email for every seeded row and for the signed-in user, so all the rows belong to this
     * account.
     */
    static final String ME = "me@fleet.example";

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
        for (String t : new String[]{"HVI_VehiclesInv", "HVI_Checklist1", "HVI_Checklist2", "hvi_index", "HVI_Dashboard", "HVI_CustomField"}) {
            StandIn.clearTable(t);
        }
    }

    @Before
    public void signIn() {
        // Cleared before each test as well as after it, so rows left by other test classes cannot
        // change the counts. The language en setting lets the English texts asserted below match.
        for (String t : new String[]{"HVI_VehiclesInv", "HVI_Checklist1", "HVI_Checklist2", "hvi_index", "HVI_Dashboard", "HVI_CustomField"}) {
            StandIn.clearTable(t);
        }
        SharedValue shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("userEmail", ME);
        shared.setValue("language", "en");
    }

    /** A vehicle, a template with two items and the account's counters, as the portal and sign-up leave them; pulled. */
    static String seed(Context context) throws Exception {
        HVI_VehiclesInv v = new HVI_VehiclesInv();
        v.setUser_email(ME);
        v.setVehicleSerial("TRK-1");
        v.setVehicleName("Truck");
        v.setOdometer("100");
        v.setOdometer_unit("km");
        v.setStatus("1");
        // The vehicle id is taken from the row that putRow returns, and is later compared with
        // Step1.vehicleId.
        String vehicleId = StandIn.putRow("HVI_VehiclesInv", v).get("id").getAsString();
        HVI_Checklist1 t = new HVI_Checklist1();
        t.setUser_email(ME);
        t.setGroup_name("Daily check");
        t.setType("1");
        String templateId = StandIn.putRow("HVI_Checklist1", t).get("id").getAsString();
        for (String name : new String[]{"Brakes", "Lights"}) {
            HVI_Checklist2 i = new HVI_Checklist2();
            i.setUser_email(ME);
            i.setGroup_id(templateId);
            i.setSub_group(name);
            StandIn.putRow("HVI_Checklist2", i);
        }
        // The counter row is keyed by the email, with inspection at 41. The run is expected to
        // raise it to 42 and to name the report FleetCheck1042.
        JsonObject index = new JsonObject();
        index.addProperty("id", ME);
        index.addProperty("email", ME);
        index.addProperty("inspection", "41");
        StandIn.putRow("hvi_index", index);

        // The vehicle pull is awaited through get(), but the checklist pulls are not. The
        // ScreenWait below therefore waits until one template and its two items are stored.
        new VehicleDB(context).vehicleSync().get();
        ChecklistDB1 db1 = new ChecklistDB1(context);
        ChecklistDB2 db2 = new ChecklistDB2(context);
        db1.checklistDBsync1();
        db2.checklistDBsync2();
        ScreenWait.until("the checklist pull", () -> db1.getVehicleGroup().size() == 1 && db2.getSubGroup(templateId).size() == 2);
        return vehicleId;
    }

    /** Signs on the real CaptureSignature screen and hands its result back to the inspection. */
    static void sign(Activity host) {
        // The signature click must have just started CaptureSignature. Its request Intent is kept
        // so the result below is delivered against it.
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(CaptureSignature.class.getName(), request.getComponent().getClassName());
        CaptureSignature pad = Robolectric.buildActivity(CaptureSignature.class, request).setup().get();
        View canvas = ((FrameLayout) pad.findViewById(R.id.signature_pad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down, move and up events over 20 ms, from 10,10 through 60,40 to 90,50, draw one stroke
        // on the pad's first child view before saving.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 50, 0));
        pad.findViewById(R.id.signature_save).performClick();
        // The pad's result Intent goes back to the host as RESULT_OK, and the main looper is idled
        // so the host handles it before sign returns.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickFromList(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passes no view and uses the position as the row id too. The idle lets the selection
        // reach the screen.
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a showing AlertDialog with a message view, so a
        // ScreenWait on it keeps waiting until the expected dialog is up.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Robolectric starts with no active network: connect Wi-Fi. */
    static void online(Context context) {
        // Marks a connected Wi-Fi network, with subtype 0 and available, as the active network
        // through the shadow of ConnectivityManager.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void inspectionRunsThroughItsStepsAndReportsOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        online(context);
        String vehicleId = seed(context);

        // the Dashboard's new-inspection start
        ActivityController<Dashboard> dashboardController = Robolectric.buildActivity(Dashboard.class).setup();
        Dashboard dashboard = dashboardController.get();
        // RoboMenu lets the test create and select the Dashboard's options menu directly; item 0
        // must be the new-inspection entry.
        Menu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        assertEquals("New inspection", menu.getItem(0).getTitle().toString());
        dashboard.onOptionsItemSelected(menu.getItem(0));
        Intent start = shadowOf(dashboard).getNextStartedActivity();
        // NewInspection is built from the exact Intent the Dashboard started, so it receives
        // whatever extras that start carries.
        NewInspection activity = Robolectric.buildActivity(NewInspection.class, start).setup().get();
        StepperLayout stepper = activity.findViewById(R.id.stepperLayout);

        // Step1: the pulled vehicle and template are offered; the reading is entered
        ((EditText) activity.findViewById(R.id.et_meter_reading)).setText("120");
        stepper.getNextButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is Step2, and Step1 must have kept the seeded vehicle's id in its static
        // field.
        assertEquals(1, stepper.getCurrentStepPosition());
        assertEquals(vehicleId, Step1.vehicleId);

        // Step2: Brakes OK, Lights Failed
        ViewGroup items = activity.findViewById(R.id.items_layout);
        // Each item takes two children, a label and then a RadioGroup, so Brakes's group is child
        // 1 and Lights's is child 3. Radio 0 marks OK and radio 1 marks Failed.
        assertEquals("Brakes", ((TextView) items.getChildAt(0)).getText().toString());
        ((RadioButton) ((RadioGroup) items.getChildAt(1)).getChildAt(0)).performClick();
        ((RadioButton) ((RadioGroup) items.getChildAt(3)).getChildAt(1)).performClick();
        stepper.getNextButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, stepper.getCurrentStepPosition());
        assertEquals("Complete", stepper.getNextButton().getText().toString());

        // Step3: one fault, so nothing is preset; unsafe with breakdown, maintenance high
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_fault_count)).getText().toString());
        // With one failed item the fault count is 1. The condition list is opened and idled so its
        // dialog exists before pickFromList reads it.
        activity.findViewById(R.id.select_overall_condition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickFromList(2);
        assertEquals("Fair condition", ((TextView) activity.findViewById(R.id.tv_condition)).getText().toString());
        // These clicks are checked later in the stored report: safe to use No, status Breakdown,
        // priority High.
        activity.findViewById(R.id.button2).performClick();
        activity.findViewById(R.id.breakbown_CB).performClick();
        activity.findViewById(R.id.button11).performClick();
        activity.findViewById(R.id.priority3).performClick();
        ((EditText) activity.findViewById(R.id.et_additional_note)).setText("Brake light out");
        activity.findViewById(R.id.imgSignature).performClick();
        sign(activity);

        stepper.getNextButton().performClick();
        // Waits for the success dialog's message, because the report, the upload and the updates
        // finish after the click returns.
        ScreenWait.until("the report", () -> context.getString(R.string.inspection_generated).equals(latestMessage()));

        assertEquals("FleetCheck1042", Step1.REPORT_NUMBER);
        ScreenWait.until("the counter update", () -> "42".equals(StandIn.find("hvi_index", "email", ME).get(0).get("inspection").getAsString()));
        // The vehicle's status must become 4, and its odometer must become the 120 entered in
        // Step1, replacing the seeded 100.
        ScreenWait.until("the vehicle status", () -> "4".equals(new VehicleDB(context).getVehicleData(vehicleId).getStatus()));
        assertEquals("120", new VehicleDB(context).getVehicleData(vehicleId).getOdometer());

        List<HVI_Dashboard> reports = new InspectionDB(context).getInspectionList();
        assertEquals(1, reports.size());
        HVI_Dashboard report = reports.get(0);
        assertEquals("FleetCheck1042", report.getReport_number());
        assertEquals("No", report.getSafe_to_use());
        assertEquals("Breakdown", report.getVehicle_status());
        assertEquals("High", report.getPriority());
        // Uploaded is 1 and the local PDF at the android path is not empty. The uploaded copy is
        // found under StandIn.dir by pdf_name.
        assertEquals("1", report.getUploaded());
        assertTrue(new File(report.getAndroid_path()).length() > 0);
        ScreenWait.until("the uploaded PDF", () -> new File(StandIn.dir(), "files/upload/report/" + report.getPdf_name() + ".pdf").exists());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button of the success dialog must finish the inspection screen.
        assertTrue(activity.isFinishing());

        // back on the Dashboard, the report is listed
        dashboardController.pause().stop().restart().start().resume();
        // The Dashboard was stopped and restarted above, and its list must now show this report as
        // its only row.
        ListView list = dashboard.findViewById(R.id.list);
        ScreenWait.until("the listed report", () -> list.getAdapter().getCount() == 1);
        assertTrue(((Map<?, ?>) list.getAdapter().getItem(0)).get("title").toString().startsWith("FleetCheck1042"));
    }
}
