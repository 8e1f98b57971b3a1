/*
 * Lets the user create a tool record or edit an existing one, choosing the mode from the "source"
 * intent extra: "update" loads the row named by "row_id" from ToolsDB into the form and shows the
 * update button, and any other value, or none, gives add mode. Two helper screens feed the form
 * through onActivityResult. The vehicle picker (request 301) fills the linked-vehicle field with
 * the chosen vehicle's serial. The barcode scanner (request 9001, started only when the camera
 * permission is already held) fills the barcode field. The insert and update buttons read all
 * eight fields, validate the required ones, write through ToolsDB and finish the activity.
 */
package com.sylanex.oxmaint.tools.inventory;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.ToolsDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.barcode.BarcodeCaptureActivity;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;

import java.util.List;

public class AddUpdateTools extends BaseActivity {
    /**
     * Form fields in order: 1 serial number, 2 tool name, 3 quantity, 4 description, 5 tool type,
     * 6 manufacturer, 7 barcode, 8 linked vehicle serial; the scanner and vehicle picker fill 7
     * and 8.
     */
    TextInputEditText et1,et2,et3,et4,et5,et6,et7,et8;
    /**
     * Wrapping layouts paired by suffix with the fields; validation sets and clears errors on
     * these, not on the fields themselves.
     */
    TextInputLayout til1,til2,til3,til4,til5,til6,til7,til8;
    Button btnInsert,btnUpdate;

    /**
     * row_id comes only from the intent and is used only in update mode; userEmail is read from
     * SharedValue and stored as the owner of each inserted tool.
     */
    String row_id, source, userEmail;
    ImageView select_vehicle, bar_code;
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_add_update);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail",null);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til6 = findViewById(R.id.til6);
        til7 = findViewById(R.id.til7);
        til8 = findViewById(R.id.til8);

        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);
        select_vehicle = findViewById(R.id.select_vehicle);
        bar_code = findViewById(R.id.bar_code);

        btnInsert = findViewById(R.id.btnInsert);
        btnUpdate = findViewById(R.id.btnUpdate);

        // Null in add mode; update mode needs it to find the stored row.
        row_id          = getIntent().getStringExtra("row_id");

        source          = getIntent().getStringExtra("source");
        // Null-safe check, so a missing extra falls through to add mode instead of throwing.
        if (source!=null && source.equals("update")){
            actionBar.setTitle("Update Tool");
            btnInsert.setVisibility(View.GONE);
            btnUpdate.setVisibility(View.VISIBLE);

            ToolsDB db = new ToolsDB(this);
            HVI_Tools model = db.getToolsByID(row_id);

            // The serial number is locked while editing, which is why funUpdateTool skips the
            // uniqueness check that insert runs on this field.
            et1.setEnabled(false);
            et1.setText(model.getSerial_number());
            et2.setText(model.getTool_name());
            et3.setText(model.getQuantity());
            et4.setText(model.getDescription());
            et5.setText(model.getTool_type());
            et6.setText(model.getManufacture());
            et7.setText(model.getBarcode());
            et8.setText(model.getLinked_vehicle());

        } else {
            actionBar.setTitle("Add Tool");
        }

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check if user has given permission to access camera
                int permissionCheck = ContextCompat.checkSelfPermission(AddUpdateTools.this,Manifest.permission.CAMERA);
                //request permission if not granted by user
                if (permissionCheck != PackageManager.PERMISSION_GRANTED ) {
                    // Both branches issue the same permission request with code 119.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddUpdateTools.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(AddUpdateTools.this,
                                new String[]{Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(AddUpdateTools.this,
                                new String[]{Manifest.permission.CAMERA}, 119);
                    }
                } else {
                    //permission already granted,start barcode activity
                    scanBarCode();
                }
            }
        });

        // Opens VehicleList in pick mode via the "select" extra; the chosen vehicle comes back
        // under request code 301.
        select_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddUpdateTools.this,VehicleList.class);
                i.putExtra("select","select");
                startActivityForResult(i,301);
            }
        });

        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funInsertTool();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funUpdateTool();
            }
        });

    }

    /**
     * Requires a serial number not yet in ToolsDB plus a non-blank name and quantity, then builds
     * a new record stamped with the user, the current time from SharedValue and status "1". Checks
     * stop at the first failing field, which takes focus; description, type, manufacturer, barcode
     * and vehicle may be empty.
     */
    private void funInsertTool(){
        String number       = et1.getText().toString();
        String name         = et2.getText().toString();
        String quantity     = et3.getText().toString();
        String description  = et4.getText().toString();
        String tool_type    = et5.getText().toString();
        String manufacture  = et6.getText().toString();
        String barcode      = et7.getText().toString();
        String vehicle      = et8.getText().toString();

        if (!validateItemNumber(number,et1,til1))return;
        if (!validate(name,et2,til2))return;
        if (!validate(quantity,et3,til3))return;

        HVI_Tools model = new HVI_Tools();
        model.setMaster_email(userEmail);
        model.setSerial_number(number);
        model.setTool_name(name);
        model.setQuantity(quantity);
        model.setDescription(description);
        model.setTool_type(tool_type);
        model.setManufacture(manufacture);
        model.setBarcode(barcode);
        model.setLinked_vehicle(vehicle);
        model.setCreated_date(shared.getTime());
        model.setStatus("1");

        ToolsDB db = new ToolsDB(this);
        db.insert(model);
        finish();
    }

    /**
     * Edits in place: the stored row is reloaded by row_id and only the form values are written
     * over it, so owner, created date and status keep their saved values. Only name and quantity
     * are checked here.
     */
    private void funUpdateTool(){
        String number       = et1.getText().toString();
        String name         = et2.getText().toString();
        String quantity     = et3.getText().toString();
        String description  = et4.getText().toString();
        String tool_type    = et5.getText().toString();
        String manufacture  = et6.getText().toString();
        String barcode      = et7.getText().toString();
        String vehicle      = et8.getText().toString();

        if (!validate(name,et2,til2))return;
        if (!validate(quantity,et3,til3))return;

        ToolsDB db = new ToolsDB(this);
        HVI_Tools tool = db.getToolsByID(row_id);
        tool.setSerial_number(number);
        tool.setTool_name(name);
        tool.setQuantity(quantity);
        tool.setDescription(description);
        tool.setTool_type(tool_type);
        tool.setManufacture(manufacture);
        tool.setBarcode(barcode);
        tool.setLinked_vehicle(vehicle);
        new ToolsDB(this).update(tool);
        finish();

    }

    /**
     * The database lookup by the entered number runs first; then a blank value gets the required
     * error and any existing match gets the tool-exists error. Example: a serial already held by
     * one stored tool gives a list of size 1 and the insert is rejected.
     */
    private boolean validateItemNumber(String msg, EditText editText, TextInputLayout layoutItemTitle){
        ToolsDB toolsDB             = new ToolsDB(this);
        List<HVI_Tools>attList      = toolsDB.getToolsListByNumber(msg);

        if (msg.trim().isEmpty()) {
            layoutItemTitle.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else if (attList.size()>0){
            layoutItemTitle.setError(getString(R.string.toolExist));
            editText.requestFocus();
            return false;
        }  else {
            layoutItemTitle.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Blank or whitespace-only text sets the required error and focuses the field; otherwise the
     * error slot is switched off entirely so the layout drops its space.
     */
    private boolean validate(String msg, EditText editText, TextInputLayout layoutItemTitle){
        if (msg.trim().isEmpty()) {
            layoutItemTitle.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layoutItemTitle.setErrorEnabled(false);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The vehicle result is taken whenever data comes back, whatever the result code; the
        // returned "id" is looked up and the serial of the first match goes into the
        // linked-vehicle field.
        if (requestCode == 301 && data != null) {
            String vehicleID = data.getStringExtra("id");
            VehicleDB db = new VehicleDB(this);
            List<HVI_VehiclesInv> attList = db.getVehicle(vehicleID);
            et8.setText(attList.get(0).getVehicleSerial());
        }
        // A successful scan that returns no data shows the failure toast; any other result code
        // leaves the barcode field untouched.
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    et7.setText(barcode.displayValue);
                } else {
                    Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Error dialog with a single OK button that only dismisses it; successAlertDialog below
     * differs only in its icon.
     */
    private void alertDialog(String msg){
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setMessage(msg);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //dismiss the dialog
                        dialogInterface.dismiss();
                    }
                });
        dialog.show();
    }

    private void successAlertDialog(String msg){
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);
        dialog.setMessage(msg);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_success_alert);
        dialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //dismiss the dialog
                        dialogInterface.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            // Toolbar up arrow: the activity finishes and the event is reported as handled.
            case android.R.id.home:
                //Used to identify the back action on toolbar
                finish();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Same blank check as validate, typed for TextInputEditText; validationNumber below repeats it
     * unchanged.
     */
    private boolean validationString(String msg, TextInputEditText editText, TextInputLayout layoutItemTitle){
        if (msg.trim().isEmpty()) {
            layoutItemTitle.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layoutItemTitle.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validationNumber(String msg, TextInputEditText editText, TextInputLayout layoutItemTitle){
        if (msg.trim().isEmpty()) {
            layoutItemTitle.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layoutItemTitle.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Starts the scanner with autofocus on and flash off; the result returns under request code
     * 9001, and onActivityResult reads the Barcode from the "Barcode" extra.
     */
    private void scanBarCode(){
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        startActivityForResult(intent, 9001);
    }
}
