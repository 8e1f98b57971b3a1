/*
 * Records one fuel fill-up for a vehicle from a form, with the fuel taken from a bunker, a fuel
 * truck or an outstation, chosen by three checkboxes that behave like radio buttons. On start it
 * loads the tank list from the server into a spinner. On save, the bunker and truck paths fetch
 * that list again so levels are current, then validate and open a confirmation dialog; the
 * outstation path goes straight to the dialog. Confirming uploads the receipt photo and the
 * signature, posts the reduced tank level, may send low-level email and push alerts, writes the
 * log to FuelDB and the new odometer to VehicleDB, then closes. The fields oList and BunkerJSON
 * are shared by the spinner, the cost watcher and the checks, and spinner positions are read as
 * indexes into oList.
 */
package com.sylanex.oxmaint.fuel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.FuelDB;
import com.sylanex.oxmaint.database.NotificationDB;
import com.sylanex.oxmaint.database.SettingDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.model.HVI_Notification;
import com.sylanex.oxmaint.model.HVI_Settings;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.CaptureSignature;
import com.sylanex.oxmaint.util.NetworkCheck;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.retrofit_class.ApiInterface;
import com.sylanex.oxmaint.util.retrofit_class.RetrofitApiClient;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Child screens report back through onActivityResult: the vehicle picker, the camera, the gallery
 * and the signature screen each use their own code.
 */
public class FuelEntry extends BaseActivity {
    /**
     * From their use in confirmationDialog: et1 is the vehicle number, et2 the vehicle name, et3
     * the meter reading, et4 the fuel quantity, et5 the total cost, et7 the note and et8 the
     * receiver's name.
     */
    EditText et1, et2, et3, et4, et5, et7, et8;
    TextInputLayout til1, til2, til3, til4, til5, til7;
    CheckBox checkBox1, checkBox2, checkBox3;
    /**
     * vehicleId is set only when a vehicle comes back from the picker, and updateCurrentReading
     * looks the vehicle up by it. dir is the folder where camera captures are written.
     */
    String vehicleId, userEmail, dir;
    /**
     * Keeps the camera's target file from the moment the camera is launched until its result
     * arrives, because the capture result itself carries no path.
     */
    Uri outputFileUri;
    LinearLayout bunker_layout;
    /**
     * current_meter shows the vehicle's last known odometer, and both validation paths parse it as
     * the lowest reading they accept.
     */
    TextView bunker_lvl, cost_lvl, current_meter;
    Spinner sp_fuel_type, sp_fuel_unit, sp_meter_unit, sp_fuel_bunker;
    ImageView pickimage, imgSignature;
    /**
     * An empty path means nothing was picked, and save then skips that upload.
     */
    String im1path = "", signpath = "";
    ImageButton select;
    ProgressBar bunker_progress;
    ProgressDialog progress_dialog;
    List<HVI_Fuel_Log> mList;
    /**
     * Tanks from BunkerJSON filtered to the current source (1 bunker, 2 truck). Spinner positions,
     * the cost watcher, the stop-limit check and updateFuelBunker all index into it by the
     * selected position.
     */
    List<HVI_Fuel_Bunker> oList;
    /**
     * The last unfiltered server array. It is kept so that switching checkboxes can refilter it
     * without a new request.
     */
    JSONArray BunkerJSON = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_entry);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The progress dialog has to exist before getLiveBunkerList calls show() on it.
        progressStuff();

        SharedPreferences spref = getSharedPreferences("OXmaint", Context.MODE_PRIVATE);
        // Used as master_email in every request and, with '@' and '.' stripped, as the upload
        // folder and file-name prefix.
        userEmail = spref.getString("userEmail", null);

        current_meter = findViewById(R.id.current_meter);

        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        til4 = findViewById(R.id.til4);
        til5 = findViewById(R.id.til5);
        til7 = findViewById(R.id.til7);

        bunker_progress = findViewById(R.id.bunker_progress);
        bunker_layout = findViewById(R.id.bunker_layout);
        bunker_lvl = findViewById(R.id.bunker_lvl);
        cost_lvl = findViewById(R.id.cost_lvl);

        imgSignature = findViewById(R.id.imgSignature);
        imgSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the tap only asks for it. The signature screen opens
                // on a later tap, once the permission is held.
                if (ContextCompat.checkSelfPermission(FuelEntry.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FuelEntry.this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(FuelEntry.this,
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    } else {
                        ActivityCompat.requestPermissions(FuelEntry.this,
                                new String[]{Manifest.permission.CAMERA},
                                119);
                    }
                } else {
                    // Request code 101 is matched in onActivityResult, which reads the saved
                    // signature's path.
                    Intent intent = new Intent(FuelEntry.this, CaptureSignature.class);
                    startActivityForResult(intent, 101);
                }
            }
        });

        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et7 = findViewById(R.id.et7);
        et8 = findViewById(R.id.et8);

        sp_meter_unit = findViewById(R.id.sp_meter_unit);
        sp_fuel_type = findViewById(R.id.sp_fuel_type);
        sp_fuel_unit = findViewById(R.id.sp_fuel_unit);
        sp_fuel_bunker = findViewById(R.id.sp_fuel_bunker);

        checkBox1 = findViewById(R.id.checkBox1);
        checkBox2 = findViewById(R.id.checkBox2);
        checkBox3 = findViewById(R.id.checkBox3);

        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forcing this box on and the other two off keeps exactly one source selected,
                // even when the user taps an already checked box.
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                bunker_layout.setVisibility(View.VISIBLE);
                // The spinner's progress stays visible until setBunkerAdapter hides it, which
                // happens only when BunkerJSON has rows.
                bunker_progress.setVisibility(View.VISIBLE);
                bunker_lvl.setText(R.string.select_bunker);
                cost_lvl.setText(R.string.auto_calculated);
                // In tank mode the cost is calculated from the tank's unit cost, so typing a cost
                // and choosing a unit are both turned off.
                et5.setEnabled(false);
                sp_fuel_unit.setEnabled(false);
                // Refilters the cached array for bunkers (source 1) without going to the network.
                setBunkerAdapter(BunkerJSON, 1);
                // Quantity and cost are cleared so that a cost worked out for the previous source
                // or tank is not kept.
                et4.setText("");
                et5.setText("");
            }
        });

        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox2.setChecked(true);
                checkBox1.setChecked(false);
                checkBox3.setChecked(false);
                bunker_layout.setVisibility(View.VISIBLE);
                bunker_progress.setVisibility(View.VISIBLE);
                bunker_lvl.setText(R.string.select_fuel_truck);
                cost_lvl.setText(R.string.auto_calculated);
                et5.setEnabled(false);
                sp_fuel_unit.setEnabled(false);
                // Same as the bunker box, but the list is filtered to fuel trucks (source 2).
                setBunkerAdapter(BunkerJSON, 2);
                et4.setText("");
                et5.setText("");
            }
        });

        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                // An outstation fill draws from no tank, so the tank controls are hidden. The user
                // types the total cost and may pick any unit.
                bunker_layout.setVisibility(View.GONE);
                bunker_progress.setVisibility(View.GONE);
                cost_lvl.setText(R.string.put_total_fuel_cost);
                et5.setEnabled(true);
                sp_fuel_unit.setEnabled(true);
                et4.setText("");
                et5.setText("");
            }
        });

        // Create Folder to Save Image
        dir = Environment.getExternalStorageDirectory() + "/OXmaint/Fuel Receipt";
        // Camera captures from selectImage are written into this folder, which is created here if
        // it is missing.
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        pickimage = findViewById(R.id.pickimage);
        select = findViewById(R.id.select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the vehicle list in pick mode. The chosen vehicle's id comes back to
                // onActivityResult.
                Intent intent = new Intent(FuelEntry.this, VehicleList.class);
                intent.putExtra("select", "select");
                startActivityForResult(intent, 301);
            }
        });

        pickimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no box is checked, none of the branches below runs and the tap does nothing.
                boolean check_1 = checkBox1.isChecked();
                boolean check_2 = checkBox2.isChecked();
                boolean check_3 = checkBox3.isChecked();

                // Only the tank paths need the network before the dialog, because they must fetch
                // live levels first. An outstation entry goes straight to confirmation.
                if (!check_3) {
                    NetworkCheck networkCheck = new NetworkCheck(FuelEntry.this);
                    if (!networkCheck.isNetworkAvailable()) {
                        networkAlert();
                        return;
                    }
                }

                // The tank paths do not open the dialog here. getLiveBunkerList fetches the levels
                // again and opens it when the response arrives.
                if (check_1) {
                    getLiveBunkerList(1);
                }
                if (check_2) {
                    getLiveBunkerList(2);
                }
                if (check_3) {
                    confirmationDialog();
                }
            }
        });

        // bunker unit are fixed
        sp_fuel_unit.setEnabled(false);
        // Matches the selected tank's unit against the fuel_unit string array, so the locked unit
        // spinner always shows the tank's unit.
        sp_fuel_bunker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String[] fuel_ar = getResources().getStringArray(R.array.fuel_unit);
                int unit_pos = Arrays.asList(fuel_ar).indexOf(oList.get(position).getUnit());
                sp_fuel_unit.setSelection(unit_pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // In tank mode the total cost follows the quantity as it is typed: 20 units at a unit cost
        // of 1.5 give 30.00, formatted with two decimals in English digits.
        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {

                    boolean checked = checkBox1.isChecked() || checkBox2.isChecked();
                    if (checked) {
                        // The position is -1 when nothing is selected. The guard then leaves the
                        // cost alone instead of indexing oList.
                        if (sp_fuel_bunker.getSelectedItemPosition() >= 0) {

                            String unit_cost = oList.get(sp_fuel_bunker.getSelectedItemPosition()).getUnit_cost();
                            float price = Float.parseFloat(s.toString()) * Float.parseFloat(unit_cost);
                            et5.setText(String.format(Locale.ENGLISH, "%.2f", price));
                        }
                    }
                } else {
                    // Clearing the quantity clears the cost only when it was calculated. A cost
                    // the user typed for an outstation fill is kept.
                    if (checkBox1.isChecked() || checkBox2.isChecked()) et5.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The first list shown is always filtered for bunkers (source 1), whichever box is
        // checked.
        getFuelBunker();
    }

    /**
     * Reads the form, validates it in order and stops at the first failure with an error or alert,
     * then builds an HVI_Fuel_Log and shows it for confirmation. Nothing is stored until the
     * dialog's Save button runs save().
     */
    private void confirmationDialog() {
        String vehicle_number = et1.getText().toString();
        String vehicle_name = et2.getText().toString();
        String meter_reading = et3.getText().toString();
        String fuel_qty = et4.getText().toString();
        String fuel_cost = et5.getText().toString();
        String note = et7.getText().toString();
        String name = et8.getText().toString();

        boolean fill_1 = checkBox1.isChecked();
        boolean fill_2 = checkBox2.isChecked();
        boolean fill_out = checkBox3.isChecked();

        String meter_unit = sp_meter_unit.getSelectedItem().toString();
        String fuel_type = sp_fuel_type.getSelectedItem().toString();
        String fuel_unit = sp_fuel_unit.getSelectedItem().toString();

        Calendar c = Calendar.getInstance();
        // A 12-hour clock with an AM/PM marker and English month abbreviations, whatever the
        // device locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String fuel_date = df.format(c.getTime());

        // Each validation call marks the empty field as required and focuses it, so the user is
        // sent to the first missing value.
        if (!validation(vehicle_number, et1, til1)) return;
        if (!validation(vehicle_name, et2, til2)) return;

        if (!validation(meter_reading, et3, til3)) return;
        // The new reading may equal the last known one but not be lower: 11990 against a stored
        // 12000 is rejected.
        float old_meter = Float.parseFloat(current_meter.getText().toString());
        if (Float.parseFloat(meter_reading) < old_meter) {

            bunkerAlert(getString(R.string.meter_reading_less));
            return;
        }

        if (!validation(fuel_qty, et4, til4)) return;
        // The quantity must be at least 1. For example 0.5 is refused.
        if (Float.parseFloat(fuel_qty) < 1) {
            bunkerAlert(getString(R.string.fuel_quantity_invalid));
            return;
        }

        String old_fuel_qty = "";
        String bunker_id = "";
        String source = "1"; // filling source: 1 bunker, 2 outstation, 3 fuel truck
        if (fill_1) {
            if (sp_fuel_bunker.getSelectedItem() == null) {
                bunkerAlert(getString(R.string.select_bunker));
                return;
            }
            // The tank id comes from the spinner's adapter item, while the level is read from
            // oList at the same position.
            bunker_id = ((HVI_Fuel_Bunker) sp_fuel_bunker.getSelectedItem()).getTank_id();
            float current_fuel = Float.parseFloat(oList.get(sp_fuel_bunker.getSelectedItemPosition()).getFuel_level());

            // The request cannot exceed what the tank holds: a level of 40 with a quantity of 50
            // is refused.
            if (current_fuel < Float.parseFloat(fuel_qty)) {
                bunkerAlert(getString(R.string.not_enough_fuel_in_bunker));
                return;
            }

            // The stop limit is checked against the level before this fill, not after it.
            if (checkStopLimit()) {
                bunkerAlert(getString(R.string.fuel_bunker_is_low));
                return;
            }
        }

        if (fill_2) {
            if (sp_fuel_bunker.getSelectedItem() == null) {
                bunkerAlert(getString(R.string.select_fuel_truck));
                return;
            }
            bunker_id = ((HVI_Fuel_Bunker) sp_fuel_bunker.getSelectedItem()).getTank_id();
            float current_fuel = Float.parseFloat(oList.get(sp_fuel_bunker.getSelectedItemPosition()).getFuel_level());

            if (current_fuel < Float.parseFloat(fuel_qty)) {

                bunkerAlert(getString(R.string.not_enough_fuel_in_fuel_truck));
                return;
            }

            if (checkStopLimit()) {
                bunkerAlert(getString(R.string.fuel_bunker_is_low));
                return;
            }
            source = "3";
        }

        // Source codes: bunker stays 1, truck is 3, outstation is 2. Only one box can be checked,
        // so only one of these assignments applies.
        if (fill_out) source = "2";

        // An empty cost becomes "0" so that the division below has a number to parse. The per-unit
        // cost then comes out as 0.
        if (fuel_cost.trim().equals("")) {
            fuel_cost = "0";
        }

        // Per-unit cost is total cost divided by quantity: 30.00 / 20 gives 1.5, stored as the
        // text "1.5".
        float ltr_cost_a = Float.parseFloat(fuel_cost) / Float.parseFloat(fuel_qty);
        String ltr_cost = "" + ltr_cost_a;

        HVI_Fuel_Log item = new HVI_Fuel_Log();
        item.setUser_email("" + userEmail);
        item.setVehicle_number("" + vehicle_number);
        item.setVehicle_name("" + vehicle_name);
        item.setMeter_reading("" + meter_reading);
        item.setMeter_unit("" + meter_unit);
        item.setFuel_date("" + fuel_date);
        item.setFuel_type("" + fuel_type);

        // For tank fills the log keeps the tank's level before this fill. An outstation fill has
        // no tank, so "NA" is stored.
        if (fill_1) {
            old_fuel_qty = oList.get(sp_fuel_bunker.getSelectedItemPosition()).getFuel_level();
            item.setOld_fuel_qty("" + old_fuel_qty);
        } else if (fill_2) {
            old_fuel_qty = oList.get(sp_fuel_bunker.getSelectedItemPosition()).getFuel_level();
            item.setOld_fuel_qty("" + old_fuel_qty);
        } else {
            item.setOld_fuel_qty("NA");
        }

        item.setFuel_qty("" + fuel_qty);
        item.setFuel_unit("" + fuel_unit);
        item.setFuel_cost("" + fuel_cost);
        item.setLtr_cost(ltr_cost);
        item.setNote("" + note);
        item.setFilling_source("" + source);
        item.setReceiver_name("" + name);
        item.setBunker_id("" + bunker_id);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // The dialog cannot be dismissed from outside. Save commits the entry, and Change returns
        // to the form with every value kept.
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.fuel_confirmation, null);
        builder.setView(view);

        TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);
        TextView tv3 = view.findViewById(R.id.tv3);
        TextView tv4 = view.findViewById(R.id.tv4);

        // The first row names the tank by id and location. An outstation fill shows a fixed label
        // instead.
        if (fill_1) {
            tv1.setText(bunker_id + " - " + ((HVI_Fuel_Bunker) sp_fuel_bunker.getSelectedItem()).getLocation());
        } else if (fill_2) {
            tv1.setText(bunker_id + " - " + ((HVI_Fuel_Bunker) sp_fuel_bunker.getSelectedItem()).getLocation());
        } else {
            tv1.setText(getString(R.string.outstation));
        }

        tv2.setText(vehicle_number + " - " + vehicle_name);
        tv3.setText(fuel_qty + " " + fuel_unit);
        tv4.setText(fuel_cost);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // save() ends by calling finish(), so confirming closes this screen.
                save(item);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.change, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Removes the tank fill from the server-side tank level, uploads any receipt photo and
     * signature, records the new odometer, inserts the log locally and closes. The uploads and the
     * tank update run in the background, and nothing waits for their responses.
     */
    private void save(HVI_Fuel_Log item) {

        boolean check_1 = checkBox1.isChecked();
        boolean check_2 = checkBox2.isChecked();
        String new_qty = et4.getText().toString();

        // The amount taken off the tank is the same et4 text that the log records as fuel_qty.
        if (check_1) updateFuelBunker(new_qty, 1);
        if (check_2) updateFuelBunker(new_qty, 2);

        // Upload File
        String updateID = Long.toString(System.currentTimeMillis() / 1000);
        // The file name is the email with every '@' and '.' removed, followed by the time in
        // seconds. A clock of 1234567 ms gives the suffix _1234.
        String imgName = userEmail.replaceAll("[@.]","") + "_" + updateID;
        String email = userEmail.replaceAll("[@.]", "");

        // The log stores the URL the uploaded file is expected to have, built before the upload
        // runs. The callbacks are empty, so the record is kept whatever the upload's outcome.
        if (!im1path.isEmpty()) {
            File file = new File(im1path);
            // The extension is taken from the file's URI, so a file ending in .jpg gives "jpg" in
            // the stored URL.
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String final_path = "https://portal.example/upload/fuel/" + email + "/" + imgName + "." + extension;
            item.setImage(final_path);

            ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
            // The file travels as a multipart part under its own name. The stripped email and the
            // image name go as two plain form fields, matching the folder and name used in
            // final_path.
            MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
            RequestBody data1 = RequestBody.create(MultipartBody.FORM, email);
            RequestBody data2 = RequestBody.create(MultipartBody.FORM, imgName);

            Call<String> call = apiInterface.fuelRecieptupload(body, data1, data2);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }

        if (!signpath.isEmpty()) {
            File file = new File(signpath);

            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            // The signature uses the same imgName as the receipt but a different folder, so the
            // two files do not overwrite each other.
            String final_path = "https://portal.example/upload/fuel_sign/" + email + "/" + imgName + "." + extension;
            item.setReceiver_sign(final_path);

            ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
            RequestBody data1 = RequestBody.create(MultipartBody.FORM, email);
            RequestBody data2 = RequestBody.create(MultipartBody.FORM, imgName);

            Call<String> call = apiInterface.fuelSign(body, data1, data2);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }
        // The odometer is written before the log is inserted. Both are local database writes and
        // finish right away.
        updateCurrentReading();
        FuelDB db = new FuelDB(this);
        db.insert(item);

        finish();
    }

    /**
     * Returns true when the selected tank's fill percentage is at or below the stop limit from
     * settings. It reads the adapter's selected item: a level of 150 in a tank of 1000 is 15%, so
     * a limit of 20 stops the issue.
     */
    private boolean checkStopLimit() {
        HVI_Fuel_Bunker fuel_bunker = ((HVI_Fuel_Bunker) sp_fuel_bunker.getSelectedItem());
        float level = Float.parseFloat(fuel_bunker.getFuel_level());
        float capacity = Float.parseFloat(fuel_bunker.getCapacity());

        float percentage = (level / capacity) * 100;
        SettingDB sdb = new SettingDB(this);
        List<HVI_Settings> list = sdb.getSettings();
        float fuel_stop_limit = 0;
        // With no settings row, or no limit stored, the limit stays 0, and only a tank at 0% or
        // less is stopped.
        if (list.size() > 0) {
            if (list.get(0).getFuel_issue_limit() != null)
                fuel_stop_limit = Float.parseFloat(list.get(0).getFuel_issue_limit());
        }

        if (percentage <= fuel_stop_limit)
            return true;
        else
            return false;
    }

    /**
     * Works out the tank's new level and stock value after this fill, sends low-level alerts for
     * bunkers, and posts the new level to the server. Every tank value is read from oList at the
     * spinner's selected position.
     */
    private void updateFuelBunker(String new_qty, int source) {

        SharedValue sharedValue = new SharedValue(this);
        int pos = sp_fuel_bunker.getSelectedItemPosition();
        String id = oList.get(pos).getmId();
        String bunker_qty = oList.get(pos).getFuel_level();
        String bunker_cost = oList.get(pos).getUnit_cost();
        String capacity = oList.get(pos).getCapacity();
        String tank_id = oList.get(pos).getTank_id();
        String location = oList.get(pos).getLocation();
        String filling_date = oList.get(pos).getFilling_date();
        String description = oList.get(pos).getDescription();
        String unit = oList.get(pos).getUnit();

        // Remaining level = level − quantity, and stock value = unit cost × remaining level: 500 −
        // 40 = 460, and 1.5 × 460 = 690.
        float bqty = Float.parseFloat(bunker_qty) - Float.parseFloat(new_qty);
        float acost = Float.parseFloat(bunker_cost);
        float bcost = acost * bqty;
        final String updated_qty = "" + bqty;
        final String updated_cost = "" + bcost;

        // Low-level alerts are sent only for bunkers (source 1). A truck fill only updates the
        // level.
        if (source == 1) {

            float vol = Float.parseFloat(capacity);
            float vol_per = (bqty / vol) * 100;

            SettingDB sdb = new SettingDB(this);
            List<HVI_Settings> list = sdb.getSettings();
            // Alerts fire below 30% unless settings hold another value.
            float persValue = 30;
            if (list.size() > 0) {
                if (list.get(0).getFuel_alert_flag() != null)
                    persValue = Float.parseFloat(list.get(0).getFuel_alert_flag());
            }

            // 460 of 1000 is 46%, which is no alert at 30; 250 of 1000 is 25%, which alerts.
            if (vol_per < persValue) {
                // email list
                NotificationDB ndb = new NotificationDB(this);
                List<HVI_Notification> nlist = ndb.getFuelNotificationEmail();
                List<HVI_Notification> nlist_App = ndb.getFuelNotificationApp();
                // With no alert emails configured, one mail goes to the stored notification_email,
                // or to the user's own email if none is stored. Push notifications are sent only
                // when the email list is not empty.
                if (nlist.size() == 0) {
                    sendMail(sharedValue.getValue("notification_email", userEmail), capacity, bqty, tank_id, location, filling_date, description, vol_per, unit);
                } else {
                    for (int i = 0; i < nlist.size(); i++) {
                        sendMail(nlist.get(i).getNotification_email(), capacity, bqty, tank_id, location, filling_date, description, vol_per, unit);
                    }

                    for (int i = 0; i < nlist_App.size(); i++) {
                        sendAppNotification(nlist_App.get(i).getTeam_id(), tank_id, bqty, vol_per);
                    }
                }
            }
        }

        // Posts the tank id with the new level and stock value. Both callbacks are empty, so a
        // failure here goes unnoticed.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/hvimv01.asmx/updateFuelBunker2",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("master_email", userEmail);
                params.put("fuel_level", updated_qty);
                params.put("fuel_cost", updated_cost);

                return params;
            }
        };

        // Each attempt waits up to 10 seconds, with Volley's default retry count and backoff.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // Every request builds its own Volley queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Loads all tanks for this account into BunkerJSON and fills the spinner with bunkers. Without
     * a network it only shows an alert, so the spinner stays empty and its progress keeps
     * spinning.
     */
    private void getFuelBunker() {

        NetworkCheck networkCheck = new NetworkCheck(this);
        if (!networkCheck.isNetworkAvailable()) {
            networkAlert();
            return;
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/hvimv01.asmx/get_fuel_bunker_2",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A response that is not a JSON array leaves BunkerJSON as it was.
                            BunkerJSON = new JSONArray(response);
                        } catch (JSONException e) {

                        }
                        if (BunkerJSON != null) {
                            if (BunkerJSON.length() > 0) {
                                setBunkerAdapter(BunkerJSON, 1); // 1- from bunker, 2- from fuel truck
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("master_email", userEmail);

                return params;
            }
        };

        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Runs the same form checks as confirmationDialog before any request, so an incomplete form
     * never goes to the network. It then fetches the tanks again and refilters oList for the given
     * source, so the dialog sees current levels.
     */
    private void getLiveBunkerList(int source) {

        String vehicle_number = et1.getText().toString();
        String vehicle_name = et2.getText().toString();
        String meter_reading = et3.getText().toString();
        String fuel_qty = et4.getText().toString();

        boolean fill_1 = checkBox1.isChecked();
        boolean fill_2 = checkBox2.isChecked();

        if (!validation(vehicle_number, et1, til1)) return;
        if (!validation(vehicle_name, et2, til2)) return;

        if (!validation(meter_reading, et3, til3)) return;
        float old_meter = Float.parseFloat(current_meter.getText().toString());
        if (Float.parseFloat(meter_reading) < old_meter) {

            bunkerAlert(getString(R.string.meter_reading_less));
            return;
        }

        if (!validation(fuel_qty, et4, til4)) return;
        if (Float.parseFloat(fuel_qty) < 1) {
            bunkerAlert(getString(R.string.fuel_quantity_invalid));
            return;
        }

        if (fill_1) {
            if (sp_fuel_bunker.getSelectedItem() == null) {
                bunkerAlert(getString(R.string.select_bunker));
                return;
            }
        }

        if (fill_2) {
            if (sp_fuel_bunker.getSelectedItem() == null) {
                bunkerAlert(getString(R.string.select_fuel_truck));
                return;
            }
        }

        // The non-cancelable progress dialog blocks the form until one of the response paths below
        // dismisses it.
        progress_dialog.show();
        // oList is rebuilt here, but the spinner's adapter keeps its earlier list.
        // confirmationDialog indexes this new list by spinner position, which relies on both lists
        // holding the same tanks in the same order.
        oList = new ArrayList<>();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/hvimv01.asmx/get_fuel_bunker_2",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            BunkerJSON = new JSONArray(response);
                        } catch (JSONException e) {

                        }
                        if (BunkerJSON != null) {
                            if (BunkerJSON.length() > 0) {

                                int length = BunkerJSON.length();
                                for (int d = 0; d < length; d++) {
                                    try {
                                        JSONObject data = BunkerJSON.getJSONObject(d);

                                        HVI_Fuel_Bunker e = new HVI_Fuel_Bunker();
                                        e.setmId(data.getString("id"));
                                        e.setTank_id(data.getString("tank_id"));
                                        e.setFuel_level(data.getString("fuel_level"));
                                        e.setUnit_cost(data.getString("unit_cost"));
                                        e.setUnit(data.getString("unit"));
                                        e.setCapacity(data.getString("capacity"));
                                        e.setLocation(data.getString("location"));
                                        e.setDescription(data.getString("description"));
                                        e.setFilling_date(data.getString("filling_date"));

                                        // Tanks with an empty level are left out, and the rest are
                                        // kept only if their source field matches the requested
                                        // source.
                                        if (!data.getString("fuel_level").isEmpty()) {
                                            if (source == 1 && data.getString("source").equals("1")) {
                                                oList.add(e);
                                            } else if (source == 2 && data.getString("source").equals("2")) {
                                                oList.add(e);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                progress_dialog.dismiss();
                                // Only a non-empty array reaches the confirmation dialog.
                                confirmationDialog();
                            }
                        }
                        // No list to confirm against: the wait ends and the user can save again.
                        if (progress_dialog.isShowing()) {
                            // The success branch above has already dismissed the dialog, so this
                            // fires only when the response parsed to nothing, or to an empty
                            // array.
                            progress_dialog.dismiss();
                            networkAlert();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error, such as a timeout after the retries, ends the wait and
                        // shows the network alert.
                        progress_dialog.dismiss();
                        networkAlert();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("master_email", userEmail);

                return params;
            }
        };

        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Rebuilds oList from the cached array for source 1 (bunkers) or 2 (trucks), then gives the
     * spinner a new adapter over it. With a null or empty array, oList is left empty while the
     * spinner keeps its old adapter.
     */
    private void setBunkerAdapter(JSONArray BunkerJSON, int source) {
        oList = new ArrayList<>();
        // setting adapter
        if (BunkerJSON != null) {
            if (BunkerJSON.length() > 0) {

                int length = BunkerJSON.length();
                for (int d = 0; d < length; d++) {
                    try {
                        JSONObject data = BunkerJSON.getJSONObject(d);

                        HVI_Fuel_Bunker e = new HVI_Fuel_Bunker();
                        e.setmId(data.getString("id"));
                        e.setTank_id(data.getString("tank_id"));
                        e.setFuel_level(data.getString("fuel_level"));
                        e.setUnit_cost(data.getString("unit_cost"));
                        e.setUnit(data.getString("unit"));
                        e.setCapacity(data.getString("capacity"));
                        e.setLocation(data.getString("location"));
                        e.setDescription(data.getString("description"));
                        e.setFilling_date(data.getString("filling_date"));

                        if (!data.getString("fuel_level").isEmpty()) {
                            if (source == 1 && data.getString("source").equals("1")) {
                                oList.add(e);
                            } else if (source == 2 && data.getString("source").equals("2")) {
                                oList.add(e);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // ArrayAdapter shows each tank through its toString().
                ArrayAdapter<HVI_Fuel_Bunker> adapter = new ArrayAdapter<HVI_Fuel_Bunker>(this, android.R.layout.simple_spinner_item, oList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_fuel_bunker.setAdapter(adapter);
                // This is the only place the spinner's progress indicator is hidden.
                bunker_progress.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Sends a low-level push to one team through the FCM send endpoint, as a data message
     * addressed to a topic.
     */
    private void sendAppNotification(String assign, String tank_id, float fuel_level, float fuel_percentage) {
        final String masterEmail = userEmail;
        final String assignId = assign;
        final String serverKey = getString(R.string.test_key);

        final String masterEmailRef = masterEmail.replaceAll("[@.]", "");
        final String assignIdRef = assignId.replaceAll("[@.]", "");

        final String area = "fuel_bunker_alert";
        JSONObject notifcationBody = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("area", area);
            data.put("master_email", masterEmail);
            data.put("assign", assignId);
            data.put("tank_id", tank_id);
            data.put("fuel_level", fuel_level);
            data.put("fuel_percentage", fuel_percentage);

            notifcationBody.put("to", "/topics/" + masterEmailRef + assignIdRef);//topic must match with what the receiver subscribed to
            notifcationBody.put("data", data);
            // High priority with content_available asks for prompt delivery, including to a device
            // that is idle.
            notifcationBody.put("content_available", true);
            notifcationBody.put("priority", "high");
        } catch (JSONException e) {

        }

        String sendjsondata = notifcationBody.toString();
        final String FCM_MESSAGE_URL = "https://fcm.googleapis.com/fcm/send";
        StringRequest postRequest = new StringRequest(Request.Method.POST, FCM_MESSAGE_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                // The request body is the raw JSON, so getParams is not used for this request.
                return sendjsondata.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The sender key is taken from a string resource and sent as the Authorization
                // header.
                headers.put("Authorization", serverKey);
                return headers;
            }
        };
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Posts the details of one low-level alert as form fields to the mail endpoint, one request
     * per recipient. The response is ignored.
     */
    public void sendMail(String notification_email, String capacity, float fuel_level, String tank_id, String location, String filling_date, String description, float persValue, String unit) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://portal.example/notification/send_alert_fuel_bunker.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", notification_email);
                params.put("capacity", "" + capacity);
                // Floats become text with Java's default formatting: 460 becomes "460.0".
                params.put("fuel_level", "" + fuel_level);
                params.put("tank_id", tank_id);
                params.put("location", location);
                params.put("filling_date", filling_date);
                params.put("description", description);
                // The percentage is rounded to two decimals: 25.0 becomes "25.00".
                params.put("persValue", "" + String.format(Locale.ENGLISH, "%.2f", persValue));
                params.put("unit", "" + unit);

                return params;
            }
        };

        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Shows the given validation message with a single OK button. The form is left untouched.
     */
    private void bunkerAlert(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void networkAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.NoNetwork);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void selectImage() {
        // Choices are matched by their label text in onClick, so both labels have to stay
        // distinct.
        final CharSequence[] options = {getString(R.string.take_a), getString(R.string.choose_from)};

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.take_a))) {

                    // As with the signature, missing camera permission only triggers the request,
                    // and the user picks the option again after granting it.
                    if (ContextCompat.checkSelfPermission(FuelEntry.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(FuelEntry.this,
                                Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(FuelEntry.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    119);
                        } else {
                            ActivityCompat.requestPermissions(FuelEntry.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    119);
                        }
                    } else {

                        Calendar c = Calendar.getInstance();
                        // Each capture gets a new file named by the current millisecond in dir. It
                        // is created empty first, and its URI is passed as EXTRA_OUTPUT so the
                        // camera writes the photo there.
                        final String current_ids = dir + "/" + c.getTimeInMillis() + ".jpg";
                        File file = new File(current_ids);
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                        }
                        outputFileUri = Uri.fromFile(file);

                        Intent startCustomCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startCustomCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(startCustomCameraIntent, 123);

                    }

                } else if (options[item].equals(getString(R.string.choose_from))) {
                    // Request code 555 makes onActivityResult look up the picked image's file path
                    // through MediaStore.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 555);

                }
            }
        });
        builder.show();
    }

    /**
     * Writes the entered meter reading as the picked vehicle's odometer in VehicleDB. Any
     * exception is swallowed, so with no vehicle picked the save still goes ahead.
     */
    private void updateCurrentReading() {
        try {
            VehicleDB db = new VehicleDB(this);
            HVI_VehiclesInv vehicle = db.getVehicleData(vehicleId);
            vehicle.setOdometer("" + et3.getText().toString());

            VehicleDB idb = new VehicleDB(this);
            idb.update(vehicle, "6", "1");

        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);

        // Result code 301 carries the picked vehicle's id in the extra "id".
        if (res == 301) {
            String equip_id = data.getStringExtra("id");

            VehicleDB ldb = new VehicleDB(this);
            List<HVI_VehiclesInv> list = ldb.getVehicle(equip_id);

            // The first vehicle matching the id fills the number and name fields.
            et2.setText(list.get(0).getVehicleName());
            et1.setText(list.get(0).getVehicleSerial());
            vehicleId = equip_id;

            String[] meter_ar = getResources().getStringArray(R.array.meter);
            int meter_pos = -1;
            try {
                // The stored odometer pre-fills the reading and becomes current_meter, the lowest
                // value validation accepts. The meter unit is then locked to the vehicle's own
                // unit.
                et3.setText(list.get(0).getOdometer());
                meter_pos = Arrays.asList(meter_ar).indexOf(list.get(0).getOdometer_unit());
                sp_meter_unit.setSelection(meter_pos);

                current_meter.setText(list.get(0).getOdometer());
                sp_meter_unit.setEnabled(false);
            } catch (Exception e) {
            }
        }

        if (req == 123 && res == RESULT_OK) {
            im1path = null;
            // The photo's path comes from the URI saved when the camera was launched, because the
            // camera result carries no data.
            im1path = outputFileUri.getPath() + "";
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;

            pickimage.setImageBitmap(RotateBitmapImage(outputFileUri));
            // Scanning the file makes the new photo visible to other gallery apps. The callback
            // does nothing.
            MediaScannerConnection.scanFile(this,
                    new String[]{im1path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }

        if (req == 555 && res == RESULT_OK) {
            if (data != null) {
                // The picked content URI is turned into a file path by reading the MediaStore DATA
                // column of its first row.
                Uri uri = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePath, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    String filePathh = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    cursor.close();
                    im1path = filePathh;
                    // Wrapping the path in a Uri lets RotateBitmapImage read it back with
                    // getPath().
                    Uri imageUri = Uri.parse(filePathh);

                    pickimage.setImageBitmap(RotateBitmapImage(imageUri));
                }
            }
        }

        if (req == 101 && res == RESULT_OK) {
            // The signature screen reports "done" in the extra "status" and the saved file's path
            // in the extra "image".
            String result = data.getExtras().getString("status");
            if (result.equalsIgnoreCase("done")) {
                String img = data.getExtras().getString("image");
                File imgFile = new File(img);
                // signpath is set before the file-exists check, so save uploads whatever path was
                // returned.
                signpath = img;
                if (imgFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The compressed bytes in stream are not read anywhere. Only the decoded
                    // bitmap is displayed.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    imgSignature.setImageBitmap(bitmap);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's home arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false for a value that is blank after trimming; it then sets a "required" error on
     * the layout and focuses the field. Otherwise it clears any earlier error and returns true.
     */
    private boolean validation(String data, EditText s, TextInputLayout mT) {
        if (data.trim().isEmpty()) {
            mT.setError(getString(R.string.required));
            s.requestFocus();
            return false;
        } else {
            mT.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Builds the shared progress dialog that getLiveBunkerList shows. It cannot be cancelled, so
     * the user waits for a response or an error.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * Returns a preview of the image at the URI's path, downsampled and turned upright using its
     * EXIF orientation. It returns null when the file cannot be decoded.
     */
    public Bitmap RotateBitmapImage(Uri imageUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        this.sendBroadcast(mediaScanIntent);
        String imagePath = imageUri.getPath();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, o);
        Bitmap bitmap_orig = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
        //bitmap_orig is the bitmap of actual size of picture.
        //Now get the orientation of this image, using imagePath and not imageUri.toString()
        ExifInterface ei = null;
        try {
            // The EXIF data is read from the file path, so the URI must point at a real file.
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String exifOrientation = ei == null ? null : ei.getAttribute(ExifInterface.TAG_ORIENTATION);
        // With no EXIF data or no orientation tag, 1 is assumed, which means upright and no
        // rotation.
        int orientation = exifOrientation == null ? 1 : Integer.parseInt(exifOrientation);
        int rotationAngle = 0;
        // Only the three plain rotations are handled. Any other orientation value leaves the angle
        // at 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
            Log.i("orData", rotationAngle + "");
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
            Log.i("orData", rotationAngle + "");
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
            Log.i("orData", rotationAngle + "");
        }
        Uri uri = Uri.parse(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        // inSampleSize 8 decodes every eighth pixel in each direction: a 4000×3000 photo loads as
        // 500×375, one sixty-fourth of the pixels.
        bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        // An unreadable image leaves nothing to show.
        return bitmap == null ? null : rotateImage(bitmap, rotationAngle);
    }

    /**
     * Returns a new bitmap of the source turned by the given degrees, with filtering on. A 90°
     * turn swaps the sides, so 500×375 becomes 375×500.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(angle);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

}
