/*
 * Screen for creating a demand, or editing one when started with an id extra and update set to
 * "update". In edit mode it loads the row through DemandDB, fills the form and swaps the save
 * button for an update button. The part number, name and unit can be filled from PartsList or a
 * barcode scan, the vehicle serial from VehicleList, and the work order from a searchable dialog
 * of open work orders, all returned through onActivityResult. save and update require the first
 * three fields, write through DemandDB (which starts a background sync) and close the screen.
 */
package com.sylanex.oxmaint.po;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.PartsDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.parts.HVI_Parts;
import com.sylanex.oxmaint.parts.PartsList;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.barcode.BarcodeCaptureActivity;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;
import com.sylanex.oxmaint.workorder.HVI_Workorder;
import com.sylanex.oxmaint.workorder.WorkorderAdapter;

import java.util.Arrays;
import java.util.List;

public class DemandEntry extends BaseActivity {

    /**
     * til1 to til3 wrap et1 to et3 and show the required-field errors from validation.
     */
    TextInputLayout til1, til2, til3;
    /**
     * et1 part number, et2 item name, et3 quantity, et4 work order number, et5 vehicle serial, et6
     * description, as filled in edit mode and read by save and update.
     */
    EditText et1, et2, et3, et4, et5, et6;
    Spinner sp_priority, sp_unit;
    SharedValue shared;
    /**
     * update is the mode extra, and mid is the id of the demand being edited, used again by
     * update() to reload the row.
     */
    String update, mid;
    List<HVI_PO_Request> mList;
    Button saveBtn, updateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demand_entry);
        shared = new SharedValue(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.create_new_demand));

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);
        sp_priority = findViewById(R.id.sp_priority);
        sp_unit = findViewById(R.id.sp_unit);
        saveBtn = findViewById(R.id.save);
        updateBtn = findViewById(R.id.update);


        Intent intent = getIntent();
        mid = intent.getStringExtra("id");
        update = intent.getStringExtra("update");
        // In edit mode the part number is shown but locked: et1 is disabled and the picker end
        // icon is hidden, and so are the part picker and scan buttons below.
        if (update != null)
            if (update.equals("update")) {
                actionBar.setTitle("Update Demand");
                saveBtn.setVisibility(View.GONE);
                til1.setEndIconVisible(false);
                updateBtn.setVisibility(View.VISIBLE);
                DemandDB db = new DemandDB(this);
                // If no local row has this id, the list is empty and the form stays blank, but the
                // screen is still in update mode.
                mList = db.getDemandByID(mid);
                if (mList.size() != 0) {
                    et1.setEnabled(false);
                    et1.setText(mList.get(0).getPart_number());
                    et2.setText(mList.get(0).getItem_name());
                    et3.setText(mList.get(0).getItem_qty());
                    et4.setText(mList.get(0).getLink_workorder());
                    et5.setText(mList.get(0).getLink_vehicle());
                    et6.setText(mList.get(0).getDescription());
                    // Priority is stored as the spinner position in text form (save writes
                    // getSelectedItemPosition), so "2" selects the third entry; text that is not a
                    // number throws here.
                    sp_priority.setSelection(Integer.parseInt(mList.get(0).getPriority()));

                    String[] unit = getResources().getStringArray(R.array.unit);
                    List<String> unitList = Arrays.asList(unit);
                    // Units are stored as their display text, so the position is found by lookup
                    // in R.array.unit; a unit missing from the array gives -1.
                    int unitPosition = unitList.indexOf(mList.get(0).getItem_unit());
                    sp_unit.setSelection(unitPosition);
                }
            }

        ImageView select = findViewById(R.id.select);
        ImageView bar_code = findViewById(R.id.bar_code);
        // et1 is disabled only in edit mode when the row was found, so the part picker and scanner
        // stay available otherwise.
        if (!et1.isEnabled()) {
            select.setVisibility(View.GONE);
            bar_code.setVisibility(View.GONE);
        }

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DemandEntry.this, PartsList.class);
                intent.putExtra("select", "select");
                // onActivityResult handles the parts pick by matching result code 302, not this
                // request code, and reads the chosen part's id from the id extra.
                startActivityForResult(intent, 302);
            }
        });

        bar_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the camera is not granted, this tap only asks for it (request code 119, the
                // same in both branches); the scanner opens on a later tap once permission is
                // held.
                if (ContextCompat.checkSelfPermission(DemandEntry.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(DemandEntry.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(DemandEntry.this, new String[]{Manifest.permission.CAMERA}, 119);
                    } else {
                        ActivityCompat.requestPermissions(DemandEntry.this, new String[]{Manifest.permission.CAMERA},
                                119);
                    }
                } else {
                    Intent intent = new Intent(DemandEntry.this, BarcodeCaptureActivity.class);
                    // onActivityResult matches the scan by request code 9001 and accepts it only
                    // with CommonStatusCodes.SUCCESS and non-null data.
                    startActivityForResult(intent, 9001);
                }


            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update();
            }
        });

        ImageButton btn_link_wo = findViewById(R.id.select1);
        ImageButton btn_link_vehicle = findViewById(R.id.select2);

        btn_link_wo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkWorkorderDialog();
            }
        });

        btn_link_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DemandEntry.this, VehicleList.class);
                intent.putExtra("select", "select");
                // As with parts, the result is matched by result code 301, and the vehicle id
                // comes back in the id extra.
                startActivityForResult(intent, 301);
            }
        });

    }

    private void linkWorkorderDialog() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        final View alertLayout = getLayoutInflater().inflate(R.layout.search_dialog_layout, null);
        builder.setView(alertLayout);

        TextView spinerTitle = alertLayout.findViewById(R.id.spinerTitle);
        WorkOrderDB dialog_db = new WorkOrderDB(this);
        // Loads open work orders once when the dialog opens; searching filters this list in the
        // adapter.
        List<HVI_Workorder> mDialogList = dialog_db.getOpenWorkorderList();
        final WorkorderAdapter mAdapter = new WorkorderAdapter(DemandEntry.this, mDialogList, 2);
        spinerTitle.setText(R.string.select_workorder);
        RecyclerView recylerView = alertLayout.findViewById(R.id.list);
        final EditText searchBox = alertLayout.findViewById(R.id.searchBox);
        recylerView.setLayoutManager(new LinearLayoutManager(this));
        recylerView.setAdapter(mAdapter);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i1 counts the characters replaced and i2 the ones added, so i2 < i1 means text
                // was deleted (for example one character removed gives i1=1, i2=0). The adapter is
                // then reset to its full data so the shorter query widens the results again.
                if (i2 < i1)
                    mAdapter.resetData();
                mAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Hides the soft keyboard that the search box may have opened before dismissing.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();

        // Set after create() so the click handler can dismiss this alertDialog once it has copied
        // the work order number into et4.
        mAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                et4.setText(mAdapter.getItem(position).getWo_number());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads data without a null check, so this branch needs the parts screen to return an
        // intent with an id.
        if (resultCode == 302) {
            String id = data.getStringExtra("id");
            PartsDB db = new PartsDB(this);
            HVI_Parts parts = db.getPartsByID(id);
            et1.setText(parts.getPart_number());
            et2.setText(parts.getItem_name());

            String[] unit = getResources().getStringArray(R.array.unit);
            List<String> unitList = Arrays.asList(unit);
            int unitPosition = unitList.indexOf(parts.getUnit());
            sp_unit.setSelection(unitPosition);


        }

        if (resultCode == 301) {
            String id = data.getStringExtra("id");
            VehicleDB db = new VehicleDB(this);
            List<HVI_VehiclesInv> vehicleList = db.getVehicle(id);
            // Takes the serial of the first vehicle returned for the id.
            et5.setText(vehicleList.get(0).getVehicleSerial());
        }

        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
                // The scanner returns a Barcode parcel under the key Barcode, and its displayValue
                // is looked up as a part number.
                String bar_code = ((Barcode) data.getParcelableExtra("Barcode")).displayValue;
                PartsDB db = new PartsDB(this);
                List<HVI_Parts> mList = db.getPartsListByNumber(bar_code);
                // Only the first matching part fills the form; no match shows not_found and leaves
                // the fields unchanged.
                if (mList.size() > 0) {
                    et1.setText(mList.get(0).getPart_number());
                    et2.setText(mList.get(0).getItem_name());

                    String[] unit = getResources().getStringArray(R.array.unit);
                    List<String> unitList = Arrays.asList(unit);
                    int unitPosition = unitList.indexOf(mList.get(0).getUnit());
                    sp_unit.setSelection(unitPosition);
                } else {
                    Toast.makeText(this, R.string.not_found, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, R.string.barCodeFailed, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void save() {
        SharedPreferences pref = getSharedPreferences("OXmaint", MODE_PRIVATE);
        // The email is read straight from the OXmaint preferences; the "" + below turns a null
        // email into the text "null".
        String email = pref.getString("userEmail", null);
        String number = et1.getText().toString();
        String name = et2.getText().toString();
        String qty = et3.getText().toString();
        // Saves the spinner position as text rather than the label, which the edit path parses
        // back with parseInt.
        String priority = "" + sp_priority.getSelectedItemPosition();
        String unit_txt = "" + sp_unit.getSelectedItem();
        String wo_num = et4.getText().toString();
        String vehicle_number = et5.getText().toString();
        String des = et6.getText().toString();

        // Checks stop at the first empty required field, so only that field gets the error and
        // focus.
        if (!validation(number, et1, til1))
            return;
        if (!validation(name, et2, til2))
            return;
        if (!validation(qty, et3, til3))
            return;


        HVI_PO_Request item = new HVI_PO_Request();

        // Seconds since the epoch form the item number, for example 1234567890123 ms / 1000 gives
        // "SKU1234567890". Two saves in the same second get the same number.
        long unixTime = System.currentTimeMillis() / 1000L;
        String item_num = Long.toString(unixTime);

        item.setMaster_email("" + email);
        item.setItem_number("SKU" + item_num);
        item.setPart_number("" + number);
        item.setItem_name("" + name);
        item.setItem_qty("" + qty);
        item.setItem_unit("" + unit_txt);
        item.setPriority("" + priority);
        item.setLink_workorder("" + wo_num);
        item.setLink_vehicle("" + vehicle_number);
        item.setDescription("" + des);
        // New demands always start with status "1"; update() leaves status as loaded.
        item.setStatus("1");
        item.setCreated_date("" + shared.getTime());
        item.setCreated_by("" + shared.getUserID());

        DemandDB db = new DemandDB(this);
        // insert also sets location_id and starts a background sync, so finish() runs without
        // waiting for the server.
        db.insert(item);
        finish();

    }

    /**
     * Reloads the stored row and overwrites only the form fields, keeping master_email,
     * item_number, status, creation fields and location_id as they were.
     */
    private void update() {

        String number = et1.getText().toString();
        String name = et2.getText().toString();
        String qty = et3.getText().toString();
        String priority = "" + sp_priority.getSelectedItemPosition();
        String unit_txt = "" + sp_unit.getSelectedItem();
        String wo_num = et4.getText().toString();
        String vehicle_number = et5.getText().toString();
        String des = et6.getText().toString();

        if (!validation(number, et1, til1))
            return;
        if (!validation(name, et2, til2))
            return;
        if (!validation(qty, et3, til3))
            return;

        DemandDB db = new DemandDB(this);
        // If the row is no longer in the local store, this is a blank object and the update goes
        // out with only the form fields set.
        HVI_PO_Request request = db.getDemandModelByID(mid);
        request.setPart_number("" + number);
        request.setItem_name("" + name);
        request.setItem_qty("" + qty);
        request.setItem_unit("" + unit_txt);
        request.setPriority("" + priority);
        request.setLink_workorder("" + wo_num);
        request.setLink_vehicle("" + vehicle_number);
        request.setDescription("" + des);
        db.update(request);
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean validation(String text, EditText editText, TextInputLayout textInputLayout) {
        // Trimming makes whitespace-only input count as empty. On success, setErrorEnabled(false)
        // clears any earlier error shown on the layout.
        if (text.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }


}
