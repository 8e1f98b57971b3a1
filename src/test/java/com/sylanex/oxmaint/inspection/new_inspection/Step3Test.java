/*
 * Drives the Step3 fragment inside a bare AppCompatActivity under Robolectric. Each test seeds its
 * draft answers through DraftDB under a fresh Step1.INSPECTION_ID, then reads the fault count, the
 * preset choices and the signature labels from the host's views. Step1's static fields
 * (INSPECTION_ID, vehicleId, meter_reading, REPORT_NUMBER) are shared state that each test sets
 * before Step3 reads them. The submit test calls verifyStep repeatedly, supplying one missing
 * input after each refusal, and lets the accepted call write the report offline. It then follows
 * that report through SyncData and Dashboard until it is uploaded.
 */
package com.sylanex.oxmaint.inspection.new_inspection;

import static com.sylanex.oxmaint.inspection.new_inspection.NewInspectionTest.ME;
import static com.sylanex.oxmaint.inspection.new_inspection.NewInspectionTest.latestMessage;
import static com.sylanex.oxmaint.inspection.new_inspection.NewInspectionTest.pickFromList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.account.QRcodeGeneratorTest;
import com.sylanex.oxmaint.account.SyncData;
import com.sylanex.oxmaint.database.CustomFieldDB;
import com.sylanex.oxmaint.database.InspectionDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.inspection.Dashboard;
import com.sylanex.oxmaint.inspection.HVI_Dashboard;
import com.sylanex.oxmaint.inspection.draft_inspection.DraftDB;
import com.sylanex.oxmaint.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.oxmaint.model.HVI_CustomField;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.workorder.WorkOrderTest;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** Step3's rules: the fault count and its presets, and submit's checks in order, then the offline report, uploaded later from Sync data. */
@RunWith(RobolectricTestRunner.class)
public class Step3Test {
    /**
     * Set in signIn before every test, and used both for shared values and for the local
     * databases.
     */
    private Context context;
    /**
     * Only assigned by show, so text and checked work only after show has run.
     */
    private AppCompatActivity host;

    /**
     * StandIn runs once for the whole class; each test only clears its tables.
     */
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
        for (String t : new String[]{"HVI_VehiclesInv", "HVI_Dashboard", "HVI_CustomField"}) {
            StandIn.clearTable(t);
        }
    }

    @Before
    public void signIn() {
        // Cleared before each test as well as after, so rows left by an earlier class cannot
        // change counts such as SyncData's pending count or which report
        // getInspectionList().get(0) returns.
        for (String t : new String[]{"HVI_VehiclesInv", "HVI_Dashboard", "HVI_CustomField"}) {
            StandIn.clearTable(t);
        }
        context = RuntimeEnvironment.getApplication();
        // Seeded rows carry this same ME email (setUser_email, setMaster_email), so they belong to
        // the signed-in user.
        new SharedValue(context).setValue("userEmail", ME);
        // nanoTime gives each test a new draft id, so saveInspection never meets answers stored by
        // an earlier test.
        Step1.INSPECTION_ID = "insp-" + System.nanoTime();
    }

    /** Answers as Step2 stores them: {type, condition, range}. */
    private Step3 show(String[]... answers) {
        // Items are named "item 0", "item 1", … by position; a two-element answer gets range "",
        // so only three-element answers carry a range.
        List<InspectionChkModel> list = new ArrayList<>();
        for (String[] a : answers) {
            InspectionChkModel m = new InspectionChkModel();
            m.setItem("item " + list.size());
            m.setType(a[0]);
            m.setCondition(a[1]);
            m.setRange(a.length > 2 ? a[2] : "");
            list.add(m);
        }
        // Saved before the fragment is added, so the draft already exists when Step3 looks it up
        // by Step1.INSPECTION_ID.
        new DraftDB(context).saveInspection(Step1.INSPECTION_ID, list);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Step3 step = new Step3();
        // commitNow attaches the fragment synchronously, so its views exist before
        // setUserVisibleHint(true) and before show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        step.setUserVisibleHint(true);
        return step;
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private int checked(int groupId) {
        // View.NO_ID means no button in the group is checked.
        return ((MaterialButtonToggleGroup) host.findViewById(groupId)).getCheckedButtonId();
    }

    @Test
    public void faultsCountFailedPassFailItemsAndReadingsOutsideTheirRange() {
        // Of the four readings ranged "10-20", 25 and 9.5 lie outside while 15 and the bound 20
        // lie inside, so the expected "6" is those two plus four among the seven unranged answers.
        show(new String[]{"1", "1"}, new String[]{"1", "2"}, new String[]{"2", "3"}, new String[]{"5", "4"},
                new String[]{"6", "5"}, new String[]{"5", "2"}, new String[]{"6", "3"},
                new String[]{"4", "15", "10-20"}, new String[]{"4", "20", "10-20"},
                new String[]{"4", "25", "10-20"}, new String[]{"4", "9.5", "10-20"});
        assertEquals("6", text(R.id.tv_fault_count));
        // any fault clears every choice
        assertEquals("Select", text(R.id.tv_condition));
        assertEquals(View.NO_ID, checked(R.id.toggle_button1));
        assertEquals(View.NO_ID, checked(R.id.toggle_button2));
    }

    @Test
    public void noFaultPresetsSafeNoMaintenanceAndExcellentCondition() {
        // The reading 10 equals the lower bound of "10-20" and the count stays "0", so a bound
        // counts as inside the range.
        show(new String[]{"1", "1"}, new String[]{"2", "4"}, new String[]{"4", "10", "10-20"});
        assertEquals("0", text(R.id.tv_fault_count));
        assertEquals("Excellent condition", text(R.id.tv_condition));
        assertEquals(R.id.button1, checked(R.id.toggle_button1));
        assertEquals(R.id.button12, checked(R.id.toggle_button2));
        // With no faults, the priority section is hidden as well.
        assertEquals(View.GONE, host.findViewById(R.id.priorityLayout).getVisibility());
    }

    /**
     * Writes a 40×20 PNG into dir and returns the result Intent with "status" "done" and the
     * image's absolute path, as onActivityResult reads it.
     */
    private static Intent signature(File dir, String name) throws Exception {
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().putExtra("status", "done").putExtra("image", file.getAbsolutePath());
    }

    @Test
    public void submitChecksInOrderThenReportsOfflineForUploadFromSyncData() throws Exception {
        new SharedValue(context).setValue("admin", "employee");
        new SharedValue(context).setValue("inspector", "Kim Lee");
        HVI_VehiclesInv v = new HVI_VehiclesInv();
        v.setUser_email(ME);
        v.setVehicleSerial("VAN-7");
        v.setVehicleName("Van");
        v.setOdometer("500");
        v.setStatus("3");
        // putRow returns the stored row with its backend id; vehicleSync().get() blocks until the
        // vehicle is stored locally, where the submit later updates it.
        Step1.vehicleId = StandIn.putRow("HVI_VehiclesInv", v).get("id").getAsString();
        // The meter reading 520 is above the seeded odometer 500; after submit the local odometer
        // reads 520.
        Step1.meter_reading = "520";
        Step1.REPORT_NUMBER = "FleetCheck77";
        new VehicleDB(context).vehicleSync().get();
        HVI_CustomField field = new HVI_CustomField();
        field.setMaster_email(ME);
        field.setInspector_name("Driver");
        // Flag 1 set with the name "Supervisor" shows a first extra signature labelled "Supervisor
        // Signature"; flag 2 at "0" hides sign_layout2.
        field.setInspection_sign_flag1("1");
        field.setInspection_sign1("Supervisor");
        field.setInspection_sign_flag2("0");
        StandIn.putRow("HVI_CustomField", field);
        CustomFieldDB fields = new CustomFieldDB(context);
        // customFieldSync returns nothing to wait on, so the test polls until the one field is
        // stored locally.
        fields.customFieldSync();
        ScreenWait.until("the custom fields", () -> fields.getCustomField().size() == 1);

        // All three choices are asked for below, so this single answer did not trigger the
        // no-fault presets.
        Step3 step = show(new String[]{"1", "2"});
        assertEquals("Driver Signature", text(R.id.inspector_name));
        assertEquals("Supervisor Signature", text(R.id.sign_name1));
        assertEquals(View.GONE, host.findViewById(R.id.sign_layout2).getVisibility());

        // verifyStep returns non-null while it refuses and null once it accepts; the checks run in
        // order: overall condition, vehicle safe, maintenance, main signature, then each extra
        // signature.
        assertNotNull(step.verifyStep());
        assertEquals("Select Overall condition", latestMessage());
        host.findViewById(R.id.select_overall_condition).performClick();
        // Idling the main looper lets the chooser opened by the click show before pickFromList
        // picks from it.
        shadowOf(Looper.getMainLooper()).idle();
        // The second entry is stored as "Good condition", as the report shows below.
        pickFromList(1);
        assertNotNull(step.verifyStep());
        assertEquals("Select Vehicle safe to use", latestMessage());
        host.findViewById(R.id.button1).performClick();
        assertNotNull(step.verifyStep());
        assertEquals("Select Maintenance required", latestMessage());
        host.findViewById(R.id.button12).performClick();
        assertNotNull(step.verifyStep());
        assertEquals("The signature is missing", latestMessage());

        File dir = context.getCacheDir();
        // Result 101 supplies the main signature and 102 the first extra signer's; the refusal for
        // a missing extra signature is prefixed with its label from the custom field.
        step.onActivityResult(101, Activity.RESULT_OK, signature(dir, "main"));
        assertNotNull(step.verifyStep());
        assertEquals("Supervisor The signature is missing", ShadowToast.getTextOfLatestToast());
        step.onActivityResult(102, Activity.RESULT_OK, signature(dir, "supervisor"));

        // no network: the report keeps Step1's number
        assertNull(step.verifyStep());
        // The accepted call returns at once and writes the report in the background, hence the
        // wait for the inspection_generated message.
        ScreenWait.until("the report", () -> context.getString(R.string.inspection_generated).equals(latestMessage()));
        // The vehicle update is also asynchronous, so its status is polled before the odometer is
        // checked.
        ScreenWait.until("the vehicle status", () -> "1".equals(new VehicleDB(context).getVehicleData(Step1.vehicleId).getStatus()));
        assertEquals("520", new VehicleDB(context).getVehicleData(Step1.vehicleId).getOdometer());
        HVI_Dashboard report = new InspectionDB(context).getInspectionList().get(0);
        assertEquals("FleetCheck77", report.getReport_number());
        assertEquals("Good condition", report.getOverall_condition());
        assertEquals("Available", report.getVehicle_status());
        // Uploaded "0" leaves the report pending, which is what SyncData counts.
        assertEquals("0", report.getUploaded());
        assertEquals("Kim Lee", report.getInspector_name());

        // Sync data counts it; a tap in its pending list uploads it, and the count drops on return
        SyncData sync = Robolectric.buildActivity(SyncData.class).setup().get();
        TextView count = sync.findViewById(R.id.tv1);
        assertEquals("1", count.getText().toString());
        sync.findViewById(R.id.btn1).performClick();
        // Dashboard is built from the exact Intent SyncData started, so it opens on that pending
        // list.
        Intent pending = shadowOf(sync).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(Dashboard.class, pending).setup().get().findViewById(R.id.list);
        ScreenWait.until("the pending report", () -> list.getAdapter().getCount() == 1);
        // Set before the tap so the upload's Retrofit callback runs on the main thread and can
        // update the list.
        WorkOrderTest.retrofitCallsBackOnTheMainThread();
        shadowOf(list).performItemClick(0);
        ScreenWait.until("the upload", () -> list.getAdapter().getCount() == 0);
        // The upload puts the PDF under the backend's files/upload/report, named by the report's
        // pdf name.
        assertTrue(new File(StandIn.dir(), "files/upload/report/" + report.getPdf_name() + ".pdf").exists());
        // Delivering Dashboard's return to SyncData makes it recount, now to "0".
        shadowOf(sync).receiveResult(pending, Activity.RESULT_CANCELED, null);
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void aReportThatCannotBeWrittenEndsTheWaitAndSaysSo() throws Exception {
        // No vehicle has this id.
        Step1.vehicleId = "no-vehicle";
        Step3 step = show(new String[]{"1", "1"});
        step.onActivityResult(101, Activity.RESULT_OK, signature(context.getCacheDir(), "main"));
        // The submit runs inside withoutFont, so the report cannot be written; the wait must still
        // end, with the inspection_failed message.
        QRcodeGeneratorTest.withoutFont(() -> {
            assertNull(step.verifyStep());
            ScreenWait.until("the failure", () -> context.getString(R.string.inspection_failed).equals(latestMessage()));
        });
        // After the failure the progress dialog must be dismissed, not left open.
        assertFalse(step.progress_dialog.isShowing());
    }
}
