/*
 * Records tools being lent out and returned: the screen either creates a new check-out entry,
 * marks an existing entry as checked in, or edits an existing entry, depending on the "source"
 * intent extra. A check-out lowers the tool's stock in ToolsDB and inserts a history row with
 * status "1". A check-in adds the same quantity back to stock and sets the history row's status to
 * "2". The tool, team member and vehicle pickers, the barcode scanner and the date-then-time
 * pickers only fill form fields. All database writes happen in the two submit methods, which then
 * close the screen.
 */
package com.sylanex.oxmaint.tools;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.database.ToolsDB;
import com.sylanex.oxmaint.database.ToolsHistoryDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.database.wo_database.LaborDB;
import com.sylanex.oxmaint.team_managemant.HVI_AccessControl;
import com.sylanex.oxmaint.team_managemant.TeamAdapter;
import com.sylanex.oxmaint.tools.inventory.HVI_Tools;
import com.sylanex.oxmaint.tools.inventory.ToolAdapter;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.barcode.BarcodeCaptureActivity;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;
import com.sylanex.oxmaint.workorder.CreateWorkOrder;
import com.sylanex.oxmaint.workorder.labor.HVI_WO_Labor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Check_in_Check_out extends BaseActivity {
    /**
     * Layout/field pairs by number: 1 serial number, 2 tool name, 3 quantity, 4 check-out time, 5
     * checked out by, 6 site, 7 linked vehicle, 8 check-in time, 9 checked in by. The layouts show
     * validation errors and the edit texts hold the values.
     */
    TextInputLayout til1,til2,til3,til4,til5,til6,til7,til8,til9;
    TextInputEditText et1,et2,et3,et4,et5,et6,et7,et8,et9;
    /**
     * select opens the tool list dialog, bar_code starts a camera scan, and select_vehicle opens
     * the vehicle list for a result.
     */
    ImageView select,bar_code,select_vehicle;

    /**
     * btnInsert submits a new check-out; btnUpdate submits both the check-in and the edit mode,
     * and funCheckIn tells them apart by source.
     */
    Button btnInsert,btnUpdate;
    SharedValue shared;

    /**
     * row_id is the history row loaded in the check-in and update modes. source chooses the mode:
     * "check_in", "update", or anything else (including null) for check-out.
     */
    String userEmail,row_id,source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_history_create);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail", null);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);
        til8 = findViewById(R.id.til8);
        til9 = findViewById(R.id.til9);

        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);
        et9 = findViewById(R.id.et9);


        select = findViewById(R.id.select);
        select_vehicle = findViewById(R.id.select_vehicle);
        bar_code = findViewById(R.id.bar_code);

        btnInsert = findViewById(R.id.btnInsert);
        btnUpdate = findViewById(R.id.btnUpdate);
        row_id = getIntent().getStringExtra("row_id");
        source = getIntent().getStringExtra("source");

        // Check-in mode locks the check-out fields 1 to 7 so only the check-in time and person can
        // be entered. The tool picker and vehicle picker are hidden, but the barcode button stays
        // visible.
        if (source !=null && source.equals("check_in")){
            ab.setTitle("Check-in");
            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
            select.setVisibility(View.GONE);
            select_vehicle.setVisibility(View.GONE);
            ToolsHistoryDB db=new ToolsHistoryDB(this);
            HVI_Tools_History data=db.getToolsHistoryByID(row_id);
            et1.setEnabled(false);
            et2.setEnabled(false);
            et3.setEnabled(false);
            et4.setEnabled(false);
            et5.setEnabled(false);
            et6.setEnabled(false);
            et7.setEnabled(false);

            et1.setText(data.getSerial_number());
            et2.setText(data.getTool_name());
            et3.setText(data.getQuantity());
            et4.setText(data.getCheck_out_time());
            et5.setText(data.getCheck_out_by());
            et6.setText(data.getSite());
            et7.setText(data.getLinked_vehicle());
            // Status "2" means the row was already checked in. The check-in fields are then locked
            // and filled, and the submit button is hidden, so stock cannot be returned twice
            // through this screen.
            if (data.getStatus().equals("2")){
                et8.setEnabled(false);
                et9.setEnabled(false);
                et8.setText(data.getCheck_in_time());
                et9.setText(data.getCheck_in_by());
                btnUpdate.setVisibility(View.GONE);
                successAlertDialog("Already checked in");

            }


        }
        else if(source !=null && source.equals("update")){
            ab.setTitle("Update Entry");
            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);
            btnUpdate.setText("Update Entry");
            ToolsHistoryDB db=new ToolsHistoryDB(this);
            HVI_Tools_History data=db.getToolsHistoryByID(row_id);
            et1.setEnabled(false);
            et2.setEnabled(false);


            et1.setText(data.getSerial_number());
            et2.setText(data.getTool_name());
            et3.setText(data.getQuantity());
            et4.setText(data.getCheck_out_time());
            et5.setText(data.getCheck_out_by());
            et6.setText(data.getSite());
            et7.setText(data.getLinked_vehicle());
            et8.setText(data.getCheck_in_time());
            et9.setText(data.getCheck_in_by());
        }
        else{
            // Check-out mode has no check-in data yet, so the check-in time and person fields are
            // hidden entirely.
            ab.setTitle("Check-out");
            til8.setVisibility(View.GONE);
            til9.setVisibility(View.GONE);
        }

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToolListDialog();
            }
        });

        bar_code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The scanner is started only when the camera permission is already granted.
                // Otherwise both branches make the same permission request under
                // RC_HANDLE_CAMERA_PERM, and the scan does not start from this tap.
                int rc = ContextCompat.checkSelfPermission(Check_in_Check_out.this, Manifest.permission.CAMERA);
                if (rc != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Check_in_Check_out.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(Check_in_Check_out.this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
                    } else {
                        ActivityCompat.requestPermissions(Check_in_Check_out.this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);

                    }

                } else {
                    scanBarCode();
                }
            }
        });
        // Request code 301 is matched in onActivityResult to put the chosen vehicle's serial into
        // field 7. The "select" extra asks VehicleList to work as a picker.
        select_vehicle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent =
                        new Intent(Check_in_Check_out.this, VehicleList.class);

                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });
        // Both person fields open the same team picker; the picker writes the chosen member's
        // email into whichever field is passed in.
        et5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamSelectDialog(et5);
            }
        });
        et9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamSelectDialog(et9);
            }
        });
        // The argument tells setTime which field receives the result: 1 for the check-out time, 2
        // for the check-in time.
        et4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(1);
            }
        });
        et8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(2);
            }
        });
        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funCheckOut();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                funCheckIn();
            }
        });




    }

    /**
     * Serial number, tool name, quantity and check-out time are required; person, site and vehicle
     * may be empty. The tool is looked up by the serial number typed or picked, and both
     * quantities must be integer text. For example, a stock of 10 with a request of 3 leaves 7,
     * while a request of 12 shows "Quantity not available" and nothing is saved.
     */
    private void funCheckOut() {
        String serial_number=et1.getText().toString();
        String tool_name=et2.getText().toString();
        String quantity=et3.getText().toString();
        String check_out_time=et4.getText().toString();
        String check_out_by=et5.getText().toString();
        String site=et6.getText().toString();
        String linked_vehicle=et7.getText().toString();

        if (!validate(serial_number,et1,til1))
            return;
        if (!validate(tool_name,et2,til2))
            return;
        if (!validate(quantity,et3,til3))
            return;
        if (!validate(check_out_time,et4,til4))
            return;

        ToolsDB db=new ToolsDB(this);
        HVI_Tools data=db.getToolsByNumber(serial_number);
        int old_quantity=Integer.parseInt(data.getQuantity());
        int new_quantity=Integer.parseInt(quantity);
        if (old_quantity < new_quantity){
           alertDialog("Quantity not available");
           return;
        }
        // Stock is written back before the history row is inserted, so the tool table reflects the
        // loan even before the history entry exists.
        data.setQuantity(""+(old_quantity-new_quantity));
        db.update(data);

        HVI_Tools_History his=new HVI_Tools_History();
        his.setMaster_email(userEmail);
        his.setSerial_number(serial_number);
        his.setTool_name(tool_name);
        his.setQuantity(quantity);
        his.setCheck_out_time(check_out_time);
        his.setCheck_out_by(check_out_by);
        his.setSite(site);
        his.setLinked_vehicle(linked_vehicle);
        his.setCreated_date(shared.getTime());
        // Status "1" marks the entry as checked out; funCheckIn changes it to "2" on return.
        his.setStatus("1");
        ToolsHistoryDB historyDB=new ToolsHistoryDB(this);
        historyDB.insert(his);

        finish();




    }

    /**
     * Handles both check-in mode and update mode. The same four required fields are checked first,
     * then the check-in time is required only in check-in mode.
     */
    private void funCheckIn() {
        String serial_number=et1.getText().toString();
        String tool_name=et2.getText().toString();
        String quantity=et3.getText().toString();
        String check_out_time=et4.getText().toString();
        String check_out_by=et5.getText().toString();
        String site=et6.getText().toString();
        String linked_vehicle=et7.getText().toString();
        String check_in_time=et8.getText().toString();
        String check_in_by=et9.getText().toString();

        if (!validate(serial_number,et1,til1))
            return;
        if (!validate(tool_name,et2,til2))
            return;
        if (!validate(quantity,et3,til3))
            return;
        if (!validate(check_out_time,et4,til4))
            return;

        if (source !=null && source.equals("check_in")){
            if (!validate(check_in_time,et8,til8))
                return;

            ToolsDB db=new ToolsDB(this);
            HVI_Tools data=db.getToolsByNumber(serial_number);
            int old_quantity=Integer.parseInt(data.getQuantity());
            int new_quantity=Integer.parseInt(quantity);

            // The returned quantity is added back to current stock. For example, stock 7 plus a
            // return of 3 gives 10. The quantity comes from the locked field 3, so it equals the
            // amount checked out.
            data.setQuantity(""+(old_quantity+new_quantity));
            db.update(data);
        }


        ToolsHistoryDB historyDB=new ToolsHistoryDB(this);
        // The stored row is reloaded by row_id and overwritten with the form's values rather than
        // built fresh. Fields the form does not show, such as the creator email and created date,
        // keep their saved values.
        HVI_Tools_History data=historyDB.getToolsHistoryByID(row_id);
        data.setQuantity(quantity);
        data.setCheck_out_time(check_out_time);
        data.setCheck_out_by(check_out_by);
        data.setSite(site);
        data.setLinked_vehicle(linked_vehicle);

        data.setCheck_in_time(check_in_time);
        data.setCheck_in_by(check_in_by);

        // In update mode the status is left as it was, so an edited entry keeps its checked-out or
        // checked-in state.
        if (source !=null && source.equals("check_in")) {
            data.setStatus("2");
        }
        new ToolsHistoryDB(this).update(data);

        finish();



    }

    /**
     * A value made only of whitespace counts as empty. Failure shows the "required" error and
     * moves focus to the field; success turns the error display off, so a fixed field loses its
     * old message on the next submit.
     */
    private boolean validate(String field_value,EditText et_name, TextInputLayout til){
        if (field_value.trim().isEmpty()){
            til.setError(getString(R.string.required));
            et_name.requestFocus();
            return false;

        }
        else{
            til.setErrorEnabled(false);
        }

        return true;

    }
    /**
     * Shows every tool in a searchable, non-cancelable dialog. Tapping an item copies its serial
     * number and name into fields 1 and 2 and closes the dialog.
     */
    private void getToolListDialog() {
        MaterialAlertDialogBuilder dialog =new MaterialAlertDialogBuilder(this);
        dialog.setCancelable(false);
        View v=getLayoutInflater().inflate(R.layout.search_dialog_layout,null);
        dialog.setView(v);
        TextView spinerTitle=v.findViewById(R.id.spinerTitle);

        ToolsDB db=new ToolsDB(this);
        List<HVI_Tools> list=db.getToolsList();
        // Newest tools come first, ordered by created date in "dd-MMM-yyyy hh:mm a" form. If
        // either date fails to parse, the raw strings are compared instead, still in reverse
        // order, so such rows sort by text.
        Collections.sort(list, new Comparator<HVI_Tools>() {
            @Override
            public int compare(HVI_Tools lhs, HVI_Tools rhs) {
                String dt1=lhs.getCreated_date();
                String dt2=rhs.getCreated_date();

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = sdf.parse(dt1);
                    Date d2 = sdf.parse(dt2);

                    return d2.compareTo(d1);
                }
                catch (ParseException ex){
                    return dt2.compareTo(dt1);
                }
            }
        });
        final ToolAdapter mAdapter = new ToolAdapter(this, list);
        spinerTitle.setText("Select Tools");

        RecyclerView list1 = v.findViewById(R.id.list);
        final EditText inputSearch = v.findViewById(R.id.searchBox);
        list1.setLayoutManager(new LinearLayoutManager(this));
        list1.setAdapter(mAdapter);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // reset listview
                if(arg3 < arg2){
                    // Fewer characters after the change than before (a deletion) means the current
                    // filter result is too narrow. The adapter is reset to the full list before
                    // the shorter text is filtered again.
                    mAdapter.resetData();
                }
                // When user changed the Text
                mAdapter.getFilter().filter(cs);

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                // Hides the soft keyboard that the search box may have opened before the dialog
                // goes away.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }


        });
        // The dialog is created before the item listener is set, so the listener can dismiss this
        // exact instance.
        final AlertDialog alertDialog = dialog.create();

        mAdapter.setClickListener(new ToolAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                et1.setText(mAdapter.getItem(position).getSerial_number());
                et2.setText(mAdapter.getItem(position).getTool_name());

                alertDialog.dismiss();

            }
        });

        alertDialog.show();
    }
    @Override
    public void onActivityResult(int reqCode, int respCode, Intent data) {
        super.onActivityResult(reqCode, respCode, data);
        // Vehicle result: the returned "id" is looked up and the first matching vehicle's serial
        // fills field 7. Only the presence of data is checked, not the result code.
        if (reqCode == 301 && data != null) {
            String id=data.getStringExtra("id");

            VehicleDB db = new VehicleDB(this);
            List<HVI_VehiclesInv> vehicles=db.getVehicle(id);
            et7.setText(vehicles.get(0).getVehicleSerial());
        }

        // Barcode result: only a successful scan with data is used. The scanned text is matched
        // against tool barcodes, and the first match fills the serial number and name. No match
        // shows "Tool not found", and a success code with no data shows a short failure toast.
        if (reqCode == RC_BARCODE_CAPTURE) {
            if (respCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    ToolsDB db = new ToolsDB(this);
                    List<HVI_Tools> tools = db.getToolsListByBarcode(barcode.displayValue);
                    if (tools.size() > 0) {
                        et1.setText(tools.get(0).getSerial_number());
                        et2.setText(tools.get(0).getTool_name());

                    } else {
                        alertDialog("Tool not found");
                    }
                } else {

                    Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
    /**
     * Lists team members for a single choice and writes the chosen member's email into the given
     * field. Members whose email already appears as a labor user on the work order in
     * CreateWorkOrder.wo_row_id are left out of the list.
     */
    private void teamSelectDialog(TextInputEditText editText) {
        MaterialAlertDialogBuilder dialog =new MaterialAlertDialogBuilder(this);
        dialog.setCancelable(false);
        View v=getLayoutInflater().inflate(R.layout.search_dialog_layout,null);
        dialog.setView(v);
        TextView spinerTitle=v.findViewById(R.id.spinerTitle);
        RecyclerView list = v.findViewById(R.id.list);
        final EditText inputSearch = v.findViewById(R.id.searchBox);
        spinerTitle.setText(R.string.assign_to);

        TeamDB teamDB = new TeamDB(this);
        List<HVI_AccessControl> team = teamDB.getTeamList();
        LaborDB laDB=new LaborDB(this);
        List<HVI_WO_Labor> data=laDB.getLaborWOList(CreateWorkOrder.wo_row_id);
        // Collects the labor entries' user ids so team members can be excluded by matching email.
        List<String> emails_exits=new ArrayList<>();
        for (int i=0;i<data.size();i++){
            emails_exits.add(data.get(i).getUser_id());
        }
        List<HVI_AccessControl> new_teams_list=new ArrayList<>();
        for (int j=0;j < team.size();j++){
            if (!emails_exits.contains(team.get(j).getEmailid())){
                new_teams_list.add(team.get(j));
            }

        }
        final TeamAdapter mAdapter = new TeamAdapter(this, new_teams_list, "single");
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // reset listview
                if(arg3 < arg2){
                    mAdapter.resetData();
                }
                // When user changed the Text
                mAdapter.getFilter().filter(cs);

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        final AlertDialog alertDialog = dialog.create();

        // Selecting a member sets the field captured by this method call, so et5 and et9 share one
        // dialog builder without sharing state.
        mAdapter.setClickListener(new TeamAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                editText.setText(mAdapter.getItem(position).getEmailid());
                alertDialog.dismiss();


            }
        });
        // Resizing keeps the list and search box visible when the keyboard opens inside the
        // dialog.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        alertDialog.show();
    }
    /**
     * Failure-style message with an OK button; used for stock and lookup problems.
     */
    private void alertDialog(String msg){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();

            }
        });
        builder.show();
    }
    /**
     * Same as alertDialog but with the success icon; used to tell the user an entry is already
     * checked in.
     */
    private void successAlertDialog(String msg){
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_success_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();

            }
        });
        builder.show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up button closes the screen and then runs the normal back handling.
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                this.finish();
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Same empty-after-trim check and error handling as validate, but typed for TextInputEditText.
     */
    private boolean validationString(String newName, TextInputEditText et_inspection_name, TextInputLayout til_inspection_name) {
        if (newName.trim().isEmpty()){
            til_inspection_name.setError(getString(R.string.required));
            et_inspection_name.requestFocus();
            return false;

        }
        else{
            til_inspection_name.setErrorEnabled(false);
        }

        return true;
    }
    /**
     * Identical logic to validationString. Despite the name, it only checks for emptiness, not
     * whether the value is a number.
     */
    private boolean validationNumber(String newPmFrequency, TextInputEditText et_pm_frequency, TextInputLayout til_pm_frequency) {
        if (newPmFrequency.trim().isEmpty()){
            til_pm_frequency.setError(getString(R.string.required));
            et_pm_frequency.requestFocus();
            return false;

        }
        else{
            til_pm_frequency.setErrorEnabled(false);
        }

        return true;
    }
    /**
     * Opens a date picker starting on today. The chosen date becomes "dd-MMM-yyyy" text, then
     * setTime adds the time. For example, day 5 with month index 2 gives "05-Mar-" followed by the
     * year.
     */
    private void setDate(final int src){
        Calendar calendar = Calendar.getInstance();
        final int year   = calendar.get(Calendar.YEAR);
        final int month  = calendar.get(Calendar.MONTH);
        int day    = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year_s, int monthOfYear, int dayOfMonth) {
                String oMonth = theMonth(monthOfYear);
                int d = view.getDayOfMonth();
                // Days below 10 get a leading zero so the text always has two day digits.
                String oDate = (d < 10) ? ("0" + d) : ("" + d);
                oDate += "-"+oMonth+"-"+view.getYear();

                setTime(oDate,src);
            }
        }, year, month, day);
        dpd.show();
    }

    /**
     * Request codes: 119 tags the camera permission request and 9001 tags the scanner result
     * checked in onActivityResult.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 119;
    private static final int RC_BARCODE_CAPTURE = 9001;
    private void scanBarCode(){
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        // Extras read by the scanner screen to turn on autofocus and turn off the flash.
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }
    /**
     * Shows a 12-hour time picker starting at the current time. The full "date hh:mm AM/PM" text
     * goes to field 4 when src is 1, or field 8 when src is 2; any other src is ignored.
     */
    private void setTime(final String oDate,final int src){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                boolean isPM = (selectedHour >= 12);

                // Converts the 24-hour value to 12-hour format: hour 0 becomes "12 AM", 12 becomes
                // "12 PM", and 13 becomes "01 PM". Hours and minutes are zero-padded to two
                // digits.
                String oTime=String.format("%02d:%02d %s", (selectedHour == 12 || selectedHour == 0) ? 12 : selectedHour % 12, selectedMinute, isPM ? "PM" : "AM");
                if (src == 1)
                    et4.setText(""+oDate+" "+oTime);
                else if (src == 2)
                    et8.setText(""+oDate+" "+oTime);

            }
        }, hour, minute, false);
        mTimePicker.show();
    }

    /**
     * Maps a zero-based month index (0 to 11, as DatePicker gives) to an English three-letter
     * name. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public String theMonth(int month){
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun","Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }
}
