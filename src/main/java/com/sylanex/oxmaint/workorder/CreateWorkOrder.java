/*
 * One form handles three modes chosen by the "source" extra. "update" loads the row named by
 * "wo_row_id" into the fields; any other source starts empty with a generated number. Tapping the
 * vehicle field opens VehicleList, and the pick comes back through onActivityResult; tapping the
 * date field opens a picker. save checks the required fields and fills an HVI_Workorder, then
 * writes its PDF on a background thread and stores the row on the UI thread before finishing with
 * RESULT_OK.
 */
package com.sylanex.oxmaint.workorder;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Creates ("source" "insert"), requests ("request") or edits ("source" "update" with "wo_row_id")
 * a work order: number, title, status, priority, vehicle (picked in VehicleList) and due date.
 */
public class CreateWorkOrder extends BaseActivity {

    /** Id of the work order being edited, read by tools/Check_in_Check_out; null for a new one. */
    public static String wo_row_id;

    TextInputLayout til_number, til_title;
    TextInputEditText et_number, et_title, et_vehicle, et_due_date;
    Spinner sp_status, sp_priority;
    /**
     * The "source" extra. Only "update" and "request" change behaviour; anything else, including
     * null, is handled as a direct new order.
     */
    String source;
    /**
     * The vehicle name is not shown in the form. It comes from the loaded order or the picked
     * vehicle and is saved next to the serial that et_vehicle shows.
     */
    String vehicle_name;
    SharedValue shared;
    // Spinner position i stands for code i + 1.
    static final String[] STATUS_CODES = {"1", "2", "3", "4"};
    /**
     * Both arrays must keep the length and order of their spinners' entries, or a selected
     * position maps to the wrong code or runs past the end of the array.
     */
    static final String[] PRIORITY_CODES = {"1", "2", "3"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_create);
        shared = new SharedValue(this);

        til_number = findViewById(R.id.til_wo_number);
        til_title = findViewById(R.id.til_wo_title);
        et_number = findViewById(R.id.et_wo_number);
        et_title = findViewById(R.id.et_wo_title);
        et_vehicle = findViewById(R.id.et_vehicle);
        et_due_date = findViewById(R.id.et_due_date);
        sp_status = findViewById(R.id.sp_status);
        sp_priority = findViewById(R.id.sp_priority);

        source = getIntent().getStringExtra("source");
        // The field is static, so each opening of this screen overwrites it; it is null when the
        // extra is absent.
        wo_row_id = getIntent().getStringExtra("wo_row_id");

        if ("update".equals(source)) {
            HVI_Workorder wo = new WorkOrderDB(this).getWoModelByID(wo_row_id);
            et_number.setText(wo.getWo_number());
            et_title.setText(wo.getWo_title());
            et_vehicle.setText(wo.getVehicle_number());
            vehicle_name = wo.getVehicle_name();
            et_due_date.setText(wo.getDue_date());
            // indexOf gives -1 for a code that is not in the array, such as the request status
            // "0", and Math.max then selects the first entry; a stored "3" selects position 2.
            sp_status.setSelection(Math.max(0, Arrays.asList(STATUS_CODES).indexOf(wo.getWo_status())));
            sp_priority.setSelection(Math.max(0, Arrays.asList(PRIORITY_CODES).indexOf(wo.getWo_priority())));
        } else {
            // Seconds since the epoch give distinct numbers to orders made at least a second
            // apart; at 1234567 ms the number is "WO1234".
            et_number.setText("WO" + (System.currentTimeMillis() / 1000));
        }

        et_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateWorkOrder.this, VehicleList.class);
                intent.putExtra("select", "select");
                // The request code is 301, but onActivityResult matches the result code 301 that
                // VehicleList sets.
                startActivityForResult(intent, 301);
            }
        });

        et_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(CreateWorkOrder.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        // The picker's month is zero-based like Calendar's, so it is set directly;
                        // the text always uses English month abbreviations, whatever the device
                        // language.
                        picked.set(year, month, day);
                        et_due_date.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(picked.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        MaterialButton btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        TextView cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void save() {
        String number = et_number.getText().toString();
        String title = et_title.getText().toString();
        // The single | evaluates both checks, so one tap marks both empty fields; || would stop
        // after the number.
        if (required(number, et_number, til_number) | required(title, et_title, til_title)) {
            return;
        }
        final WorkOrderDB db = new WorkOrderDB(this);
        // An edit reloads the stored row, so fields this form does not show keep their stored
        // values.
        final HVI_Workorder wo = "update".equals(source) ? db.getWoModelByID(wo_row_id) : new HVI_Workorder();
        wo.setWo_number(number);
        wo.setWo_title(title);
        // The spinner position picks the code, so position 0 stores "1".
        wo.setWo_status(STATUS_CODES[sp_status.getSelectedItemPosition()]);
        wo.setWo_priority(PRIORITY_CODES[sp_priority.getSelectedItemPosition()]);
        wo.setVehicle_number(et_vehicle.getText().toString());
        wo.setVehicle_name(vehicle_name);
        wo.setDue_date(et_due_date.getText().toString());
        if ("update".equals(source)) {
            // Only edits stamp the updated fields; a new order gets its created fields and flags
            // in the branch below.
            wo.setUpdated_date(shared.getTime());
            wo.setUpdated_by(shared.getUserID());
        } else {
            // A new order is approved and open, so it shows in the open list; a request
            // ("request") waits with status "0" until it is approved.
            boolean request = "request".equals(source);
            // This is null when no "userEmail" value is stored.
            wo.setMaster_email(shared.getValue("userEmail", null));
            wo.setApproval_request(request ? "1" : "0");
            wo.setApproved(request ? "0" : "1");
            if (request) {
                // A request overwrites the spinner's status code set above.
                wo.setWo_status("0");
            }
            wo.setArchive("0");
            wo.setCreated_date(shared.getTime());
            wo.setCreated_by(shared.getUserID());
            wo.setApp_version(getString(R.string.app_version));
        }
        // The PDF reads the logo over the network, so it is written off the main thread; the row
        // keeps it as not yet uploaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The PDF is written before the row is stored, and the value that write returns
                // becomes android_path.
                wo.setAndroid_path(new WorkOrderPDF(CreateWorkOrder.this, wo).write());
                // Every save, whether new or an edit, resets uploaded to "0".
                wo.setUploaded("0");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The database call runs on the UI thread after the PDF step, and the
                        // screen closes right after it.
                        if ("update".equals(source)) {
                            db.update(wo);
                        } else {
                            db.save(wo);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }

    /** True when the text is blank; the field then shows the "required" error. */
    private boolean required(String text, TextInputEditText field, TextInputLayout layout) {
        // Text made only of whitespace counts as blank.
        if (text.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            field.requestFocus();
            return true;
        }
        // Turning the error off removes a message left over from an earlier failed save.
        layout.setErrorEnabled(false);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check matches the result code, not the request code; backing out of VehicleList
        // leaves the vehicle field unchanged.
        if (resultCode == 301 && data != null) {
            // getVehicle returns a list, so an id with no matching row leaves the previous vehicle
            // in place.
            List<HVI_VehiclesInv> vehicles = new VehicleDB(this).getVehicle(data.getStringExtra("id"));
            if (!vehicles.isEmpty()) {
                et_vehicle.setText(vehicles.get(0).getVehicleSerial());
                vehicle_name = vehicles.get(0).getVehicleName();
            }
        }
    }
}
