package com.sylanex.oxmaint.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.AcidentalReportDB;
import com.sylanex.oxmaint.database.ChecklistDB1;
import com.sylanex.oxmaint.database.ChecklistDB2;
import com.sylanex.oxmaint.database.ChecklistDB3;
import com.sylanex.oxmaint.database.CustomFieldDB;
import com.sylanex.oxmaint.database.InspectionDB;
import com.sylanex.oxmaint.database.LocationDB;
import com.sylanex.oxmaint.database.NotificationDB;
import com.sylanex.oxmaint.database.PartsDB;
import com.sylanex.oxmaint.database.SettingDB;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.database.wo_database.AdditionalCostDB;
import com.sylanex.oxmaint.database.wo_database.AttachmentDB;
import com.sylanex.oxmaint.database.wo_database.LaborDB;
import com.sylanex.oxmaint.database.wo_database.RemarkDB;
import com.sylanex.oxmaint.database.wo_database.TaskDB;
import com.sylanex.oxmaint.database.wo_database.WoPartsDB;
import com.sylanex.oxmaint.incident_report.AcidentalReport;
import com.sylanex.oxmaint.inspection.Dashboard;
import com.sylanex.oxmaint.inspection_form.assign_checklist.AssignFormDB;
import com.sylanex.oxmaint.labor_code.LaborCodeDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.NetworkCheck;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.workorder.WorkOrderHome;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shows how many records per module are not yet uploaded, runs a cloud sync, and records when the
 * last sync finished.
 */
public class SyncData extends BaseActivity {

    //declaring variables
    TextView tv1, tv2, tv3, tv4;
    TextView timeelapse;
    TextView updated;
    Button circularButton1;
    ProgressDialog ringProgressDialog;
    // The running sync timer, cancelled with the dialog when the screen is destroyed.
    CountDownTimer timer;
    /**
     * Two-digit minutes and seconds; 9000 ms remaining shows as "00:09".
     */
    private final String FORMAT = "%02d:%02d";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_data);
        //action bar setup
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.sync_data));
        SharedValue sharedValue = new SharedValue(SyncData.this);
        String updateddate = sharedValue.getValue("updateddate", "");
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);

        LinearLayout ll1 = findViewById(R.id.layout1);
        LinearLayout btn1 = findViewById(R.id.btn1);
        LinearLayout btn2 = findViewById(R.id.btn2);
        LinearLayout btn3 = findViewById(R.id.btn3);
        LinearLayout btn4 = findViewById(R.id.btn4);

        //checklist icon click
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent purposeIntent = new Intent(SyncData.this, Dashboard.class);
                purposeIntent.putExtra("sync_data", "sync_data");
                // All three screens open with the extra "sync_data" and request code 101.
                // onActivityResult ignores both the code and the result and recounts on any
                // return.
                startActivityForResult(purposeIntent, 101);
            }
        });

        //workorder icon click
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent purposeIntent = new Intent(SyncData.this, WorkOrderHome.class);
                purposeIntent.putExtra("sync_data", "sync_data");
                startActivityForResult(purposeIntent, 101);
            }
        });

        //incident report icon click
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent purposeIntent = new Intent(SyncData.this, AcidentalReport.class);
                purposeIntent.putExtra("sync_data", "sync_data");
                startActivityForResult(purposeIntent, 101);
            }
        });


        // This must run after tv1, tv2 and tv4 are found, because it writes to them.
        checkNotUploaded();//check the not uploaded data in the database

        circularButton1 = findViewById(R.id.circularButton1);
        timeelapse = findViewById(R.id.timeelapse);
        updated = findViewById(R.id.updated);

        //sync button click
        circularButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean connected;
                NetworkCheck networkCheck = new NetworkCheck(SyncData.this);
                connected = networkCheck.isNetworkAvailable();//check the internet is enabled or not
                if (connected) {
                    // The button is disabled before the dialog appears, so repeated taps cannot
                    // start a second sync run.
                    circularButton1.setEnabled(false);
                    ringProgressDialog = ProgressDialog.show(SyncData.this,
                            getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
                    // The dialog cannot be cancelled, so it stays up until the timer's onFinish
                    // (or onDestroy) dismisses it.
                    ringProgressDialog.setCancelable(false);
                    ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
                    ringProgressDialog.show();
                    startSync();//start the sync
                } else {
                    //No internet connection dialog box
                    MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(SyncData.this);
                    adb.setMessage(R.string.internet_connection_info);
                    adb.setTitle(R.string.no_internet_connection);
                    adb.setIcon(R.drawable.ic_failed_alert);
                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    adb.show();
                }
            }
        });

        // An empty value means no sync has finished on this device yet.
        if (updateddate.isEmpty()) {//if never synced
            updated.setText(R.string.NotSynced);//set the not synced
        } else {//not empty
            updated.setText(getString(R.string.UpdatedAt) + updateddate);//set the update at with date
        }
        // The default is "1". Only the value "2" hides ll1, and any other value leaves it visible.
        String default_type = sharedValue.getValue("default_type", "1");

        if (default_type != null && !default_type.equals("")) {
            if (default_type.equals("2")) {
                ll1.setVisibility(View.GONE);
            }
        }
    }

    //check the not uploaded data
    private void checkNotUploaded() {
        // Each count comes from that module's getNotUploaded, and tv3 is left unchanged.
        int inspectionsNotUploaded = new InspectionDB(SyncData.this).getNotUploaded();
        int workOrdersNotUploaded = new WorkOrderDB(SyncData.this).getNotUploaded();
        int incidentsNotUploaded = new AcidentalReportDB(SyncData.this).getNotUploaded();
        tv1.setText(inspectionsNotUploaded + "");
        tv2.setText(workOrdersNotUploaded + "");
        tv4.setText(incidentsNotUploaded + "");
    }

    //onActivityResult method
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recounts pending uploads whenever a launched screen returns, whatever its result.
        super.onActivityResult(requestCode, resultCode, data);
        checkNotUploaded();//check the data
    }

    //sync method
    private void startSync() {
        // These syncs run for every role, before the role-specific ones.
        SharedValue sharedValue = new SharedValue(SyncData.this);
        new VehicleDB(SyncData.this).vehicleSync();//sync the vehicle data
        new SettingDB(SyncData.this).settingSync();//sync the setting data
        new UserDB(SyncData.this).userProfileSync();//sync the user profile data
        new NotificationDB(SyncData.this).notificationSync();//sync the notification data
        new TeamDB(SyncData.this).teamSync();//sync the team data
        new LocationDB(SyncData.this).locationSync();//sync the location data
        new CustomFieldDB(SyncData.this).customFieldSync();//sync the customfield data

        //sync process role wise----------------
        String role = sharedValue.getValue("admin", "null");//get the user role
        if (role.equalsIgnoreCase("employee")) {//based on the role, sync data will be done
            String listString = sharedValue.getValue("access_area", "null");
            // access_area is a comma-separated list matched exactly, so "1,5" yields ["1","5"] but
            // "1, 5" yields ["1"," 5"]. A missing key gives ["null"], which matches no gate, so
            // only the common syncs above run.
            List<String> stringList = Arrays.asList(listString.split(","));
            // The inspection group is granted by the name "Inspection" or by code "1" or "3".
            if (stringList.contains("Inspection") || stringList.contains("1") || stringList.contains("3")) {
                new InspectionDB(SyncData.this).transactionalSync();//sync the transactional data
                new AssignFormDB(SyncData.this).assignFormSync();//sync the assign form data
                new ChecklistDB1(SyncData.this).checklistDBsync1();//sync the checklist1 data
                new ChecklistDB2(SyncData.this).checklistDBsync2();//sync the checklist2 data
                new ChecklistDB3(SyncData.this).checklistDBsync3();//sync the checklist3 data
            }
            if (stringList.contains("Workorder") || stringList.contains("5")) {
                new WorkOrderDB(SyncData.this).workorderSync();//sync the workorder data
            }
            // Task sync has its own gate, so holding only "1" syncs tasks without work orders.
            if (stringList.contains("1") || stringList.contains("5")) {
                new TaskDB(SyncData.this).taskSync();//sync the wo task data
            }
            // Code "5" grants parts as well as work orders.
            if (stringList.contains("Parts") || stringList.contains("13") || stringList.contains("5")) {
                new PartsDB(SyncData.this).partsSync();//sync the parts data
            }
        } else {//if role is not an employee
            new ChecklistDB1(SyncData.this).checklistDBsync1();
            new ChecklistDB2(SyncData.this).checklistDBsync2();
            new ChecklistDB3(SyncData.this).checklistDBsync3();
            new InspectionDB(SyncData.this).transactionalSync();//sync the transactional data
            new WorkOrderDB(SyncData.this).workorderSync();//sync the workorder data
            new PartsDB(SyncData.this).partsSync();//sync the parts data
            new TaskDB(SyncData.this).taskSync();//sync the wo task data
            new AssignFormDB(SyncData.this).assignFormSync();//sync the assign form data
        }
        //-----------------------------------

        timeelapse.setVisibility(View.VISIBLE);//data sync process timer
        // Runs for 10000 ms with a tick every 1000 ms. The done state is driven only by this fixed
        // timer and never by the sync calls above returning. On a tick with l = 9000, minutes are
        // 0 - 0 = 0 and seconds are 9 - 0 = 9. Subtracting whole hours and whole minutes keeps
        // each field between 0 and 59.
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
                timeelapse.setText(getString(R.string.TimeRemaining) + String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                        TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))));
            }

            @Override
            public void onFinish() {
                // The button stays disabled after the sync. It is enabled again only when onCreate
                // inflates a fresh layout.
                circularButton1.setEnabled(false);//disable the sync button
                // Exceptions from isShowing or dismiss are swallowed so that the timestamp below
                // is still written.
                try {
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();//dismiss the dialog
                    }
                } catch (Exception ignored) {

                }
                timeelapse.setVisibility(View.GONE);//dismiss the timer
                Date date = new Date();
                SharedPreferences sharedPref = getSharedPreferences("OXmaint", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Stores Date.toString(), which uses the device's default time zone. The same
                // string is shown after "UpdatedAt" when the screen next opens.
                editor.putString("updateddate", date + "");//set the date in the shared preferences
                editor.apply();

                updated.setText(getString(R.string.UpdatedAt) + date);//set the update at info with date
            }
        }.start();
    }

    //sync method
    public void startSyncOld() {
        SharedValue sharedValue = new SharedValue(SyncData.this);

        //sync process role wise----------------
        String role = sharedValue.getValue("admin", "null");
        if (role.equalsIgnoreCase("employee")) {
            String listString = sharedValue.getValue("access_area", "null");
            List<String> stringList = Arrays.asList(listString.split(","));
            new VehicleDB(SyncData.this).vehicleSync();//sync the vehicle data
            new SettingDB(SyncData.this).settingSync();//sync the setting data
            new UserDB(SyncData.this).userProfileSync();//sync the user data
            new NotificationDB(SyncData.this).notificationSync();//sync the notification data
            new TeamDB(SyncData.this).teamSync();//sync the team data
            new LocationDB(SyncData.this).locationSync();//sync the location data
            new CustomFieldDB(SyncData.this).customFieldSync();//sync the customfield data
            // Task sync here runs for every employee, whatever their access_area.
            new TaskDB(SyncData.this).taskSync();//sync the wo task data
            // The inspection group here is granted by the name "Inspection" or by code "1", "2" or
            // "4".
            if (stringList.contains("Inspection") || stringList.contains("1") || stringList.contains("2") || stringList.contains("4")) {
                new InspectionDB(SyncData.this).transactionalSync();//sync the transactional data
                new AssignFormDB(SyncData.this).assignFormSync();//sync the assign form data
                new ChecklistDB1(SyncData.this).checklistDBsync1();//sync the checklist1 data
                new ChecklistDB2(SyncData.this).checklistDBsync2();//sync the checklist2 data
                new ChecklistDB3(SyncData.this).checklistDBsync3();//sync the checklist3 data
            }
            // Work-order access also covers labor codes, parts, labor, costs, remarks and
            // attachments.
            if (stringList.contains("Workorder") || stringList.contains("5")) {
                new WorkOrderDB(SyncData.this).workorderSync();//sync the workorder data
                new LaborCodeDB(SyncData.this).laborCodeSync();//sync the labor code data
                new WoPartsDB(SyncData.this).wo_partsSync();//sync the workorder parts data
                new LaborDB(SyncData.this).laborSync();//sync the labor data
                new AdditionalCostDB(SyncData.this).additionalCostSync();//sync the additional cost data
                new RemarkDB(SyncData.this).remarkSync();//sync the wo remarks data
                new AttachmentDB(SyncData.this).attachmentSync();//sync the wo attachment data
            }
            if (stringList.contains("Parts") || stringList.contains("13") || stringList.contains("5")) {
                new PartsDB(SyncData.this).partsSync();//sync the parts data
            }
        } else {
            new VehicleDB(SyncData.this).vehicleSync();
            new SettingDB(SyncData.this).settingSync();
            new UserDB(SyncData.this).userProfileSync();
            new NotificationDB(SyncData.this).notificationSync();
            new ChecklistDB1(SyncData.this).checklistDBsync1();
            new ChecklistDB2(SyncData.this).checklistDBsync2();
            new ChecklistDB3(SyncData.this).checklistDBsync3();
            new InspectionDB(SyncData.this).transactionalSync();
            new WorkOrderDB(SyncData.this).workorderSync();
            new TeamDB(SyncData.this).teamSync();
            new LaborCodeDB(SyncData.this).laborCodeSync();
            new PartsDB(SyncData.this).partsSync();
            new LocationDB(SyncData.this).locationSync();
            new CustomFieldDB(SyncData.this).customFieldSync();
            new TaskDB(SyncData.this).taskSync();
            new WoPartsDB(SyncData.this).wo_partsSync();
            new LaborDB(SyncData.this).laborSync();
            new AdditionalCostDB(SyncData.this).additionalCostSync();
            new RemarkDB(SyncData.this).remarkSync();
            new AttachmentDB(SyncData.this).attachmentSync();
            new AssignFormDB(SyncData.this).assignFormSync();
        }

        //-----------------------------------

        timeelapse.setVisibility(View.VISIBLE);
        // Uses the same fixed 10-second timer and finish steps as startSync().
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
                timeelapse.setText(getString(R.string.TimeRemaining) + String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                        TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))));
            }

            @Override
            public void onFinish() {
                circularButton1.setEnabled(false);
                try {
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                } catch (Exception ignored) {

                }
                timeelapse.setVisibility(View.GONE);
                Date date = new Date();
                SharedPreferences sharedPref = getSharedPreferences("OXmaint", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("updateddate", date + "");
                editor.apply();
                updated.setText(getString(R.string.UpdatedAt) + date);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (ringProgressDialog != null) {
            ringProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    //onOptionsItemSelected
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

            onBackPressed();//action for actionbar button
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
