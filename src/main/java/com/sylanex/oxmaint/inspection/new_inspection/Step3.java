/*
 * Final step of a stepper-driven vehicle inspection: it collects the overall condition, a
 * safe-to-use choice, a maintenance choice with priority, a note that can be dictated, and up to
 * three signatures. Each time the page becomes visible it counts faults in the draft checklist
 * saved under Step1.INSPECTION_ID, and it preselects passing answers only when there are none.
 * verifyStep runs validation. When the network is up, validation first fetches a report index from
 * the server and sets Step1.REPORT_NUMBER; in either case it then builds an InspectionPDF on a
 * worker thread and writes the vehicle's odometer and status to the local VehicleDB. The signature
 * bitmaps come back through onActivityResult and are shared with the validation and report code.
 */
package com.sylanex.oxmaint.inspection.new_inspection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.CustomFieldDB;
import com.sylanex.oxmaint.database.SettingDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.inspection.draft_inspection.DraftDB;
import com.sylanex.oxmaint.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.oxmaint.model.HVI_CustomField;
import com.sylanex.oxmaint.model.HVI_Settings;
import com.sylanex.oxmaint.util.CaptureSignature;
import com.sylanex.oxmaint.util.NetworkCheck;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the click listener for the three signature images, which onClick tells apart by view
 * id; all other controls get anonymous listeners in init.
 */
@SuppressWarnings("ALL")
public class Step3 extends Fragment implements Step, View.OnClickListener {
    View rootView;
    MaterialButton button1, button2, button11, button12;
    MaterialButtonToggleGroup toggle_button1, toggle_button2;
    LinearLayout select_overall_condition;
    TextView tv_condition, inspector_name;
    ImageView imgSignature;
    MaterialAlertDialogBuilder dialogBuilder;
    LinearLayout priorityLayout;
    MaterialButtonToggleGroup priority_btn;
    MaterialButton priority1, priority2, priority3, priority4;
    ProgressDialog progress_dialog;
    LinearLayout sign_layout2, sign_layout1;
    ImageView sign2, sign1;
    TextView sign_name1, sign_name2,tv_fault_count;
    /**
     * Starts at 1 and becomes 2 after the first onCreateView, so the layout is inflated and wired
     * only once; later calls return the same rootView, keeping the answers and signatures already
     * entered.
     */
    int reload = 1;
    /**
     * Set to "1" in init when the matching custom-field flag is "1", otherwise "0"; both are
     * passed unchanged to InspectionPDF together with the signer names.
     */
    String signFlag1 = "0", signFlag2 = "0";
    TextInputEditText et_additional_note;
    ImageView speech_mic;
    /**
     * Overwritten by whichever of the three signature results arrives last, so it does not
     * identify which signer it belongs to.
     */
    String absolutePath;
    /**
     * All three stay null until a signature comes back in onActivityResult; validation always
     * requires signeBitmap, and requires signeBitmap1 or signeBitmap2 only when the matching
     * custom-field flag is "1".
     */
    Bitmap signeBitmap, signeBitmap1, signeBitmap2;
    MaterialCheckBox breakbown_CB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (reload == 1) {
            rootView = inflater.inflate(R.layout.fragment_step4, container, false);
            reload = 2;
            // The progress dialog is created before any handler can run, because validation,
            // getIndex and reportGenerate all show or dismiss it without a null check.
            progressStuff();
            init();
        }
        return rootView;
    }

    private void init() {
        select_overall_condition = rootView.findViewById(R.id.select_overall_condition);
        tv_condition = rootView.findViewById(R.id.tv_condition);
        tv_fault_count=rootView.findViewById(R.id.tv_fault_count);
        toggle_button1 = rootView.findViewById(R.id.toggle_button1);
        button1 = rootView.findViewById(R.id.button1);
        button2 = rootView.findViewById(R.id.button2);
        breakbown_CB = rootView.findViewById(R.id.breakbown_CB);
        toggle_button2 = rootView.findViewById(R.id.toggle_button2);
        button11 = rootView.findViewById(R.id.button11);
        button12 = rootView.findViewById(R.id.button12);
        priorityLayout = rootView.findViewById(R.id.priorityLayout);
        priority_btn = rootView.findViewById(R.id.priority_btn);
        priority1 = rootView.findViewById(R.id.priority1);
        priority2 = rootView.findViewById(R.id.priority2);
        priority3 = rootView.findViewById(R.id.priority3);
        priority4 = rootView.findViewById(R.id.priority4);
        et_additional_note = rootView.findViewById(R.id.et_additional_note);
        inspector_name = rootView.findViewById(R.id.inspector_name);
        speech_mic = rootView.findViewById(R.id.speech_mic);
        // Request code 111 is the one onActivityResult treats as a speech result; any other code
        // would leave the dictated text unused.
        speech_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechToText(111);
            }
        });
        select_overall_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOverallCondition();
            }
        });
        imgSignature = (ImageView) rootView.findViewById(R.id.imgSignature);
        imgSignature.setOnClickListener(this);
        dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        // Choosing button1 hides and unchecks the breakdown box, so a breakdown can only be
        // recorded while button2 is the selected choice.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                breakbown_CB.setVisibility(View.GONE);
                breakbown_CB.setChecked(false);
                toggle_button1.check(button1.getId());
            }
        });
        // Only this choice makes the breakdown checkbox visible; reportGenerate reports a
        // breakdown only when the box is checked and the checked safe button carries tag "2".
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
                breakbown_CB.setVisibility(View.VISIBLE);
                toggle_button1.check(button2.getId());

            }
        });
        // Choosing button11 shows the priority row; button12 hides it again, but the priority
        // already checked there stays checked.
        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.red_lite));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                priorityLayout.setVisibility(View.VISIBLE);
                toggle_button2.check(button11.getId());
            }
        });
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                priorityLayout.setVisibility(View.GONE);
                toggle_button2.check(button12.getId());
            }
        });
        sign_layout1 = rootView.findViewById(R.id.sign_layout1);
        sign_layout2 = rootView.findViewById(R.id.sign_layout2);
        sign_name1 = rootView.findViewById(R.id.sign_name1);
        sign_name2 = rootView.findViewById(R.id.sign_name2);
        sign1 = rootView.findViewById(R.id.sign1);
        sign2 = rootView.findViewById(R.id.sign2);
        // Both extra signature images use this fragment's onClick, which starts the capture screen
        // with request codes 102 and 103.
        sign1.setOnClickListener(this);
        sign2.setOnClickListener(this);
        // Only the first custom-field record is read; with no records, the labels keep their
        // layout text and both flags stay "0", so the extra signature rows are never required.
        CustomFieldDB customFieldDB = new CustomFieldDB(getActivity());
        List<HVI_CustomField> getCustomField = customFieldDB.getCustomField();
        if (getCustomField.size() > 0) {
            String iname = getCustomField.get(0).getInspector_name();
            if (iname != null && !iname.isEmpty()) {
                inspector_name.setText(iname + " " + getString(R.string.signature));
            } else {
                inspector_name.setText(getString(R.string.inspector_signature));
            }
            String flag1 = getCustomField.get(0).getInspection_sign_flag1();
            String flag2 = getCustomField.get(0).getInspection_sign_flag2();
            // Each extra signer row is shown and labelled from the custom field only when its flag
            // is exactly "1"; null or any other value hides it and sets the flag to "0".
            if (flag1 != null && flag1.equals("1")) {
                signFlag1 = "1";
                sign_layout1.setVisibility(View.VISIBLE);
                sign_name1.setText(getCustomField.get(0).getInspection_sign1() + " " + getString(R.string.signature));
            } else {
                signFlag1 = "0";
                sign_layout1.setVisibility(View.GONE);
            }
            if (flag2 != null && flag2.equals("1")) {
                signFlag2 = "1";
                sign_layout2.setVisibility(View.VISIBLE);
                sign_name2.setText(getCustomField.get(0).getInspection_sign2() + " " + getString(R.string.signature));
            } else {
                signFlag2 = "0";
                sign_layout2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleBefore) {
        super.setUserVisibleHint(isVisibleBefore);
        if (isVisibleBefore) {
            DraftDB draftDB = new DraftDB(getActivity());
            ArrayList<InspectionChkModel> list1 = draftDB.getInspectionAll(Step1.INSPECTION_ID);
            int fault_count=0;
            // Counts faulty checklist items from the draft table; an item counts at most once, and
            // types other than 1, 2, 4, 5 and 6 are never counted.
            for (int i = 0; i < list1.size(); i++) {
                String readings = list1.get(i).getCondition();
                String limitType = list1.get(i).getType();
                String limitRange = list1.get(i).getRange();
                // For types "1", "2", "5" and "6" only readings "2" and "3" count as faults; "1",
                // "4", "5" and anything else are left uncounted.
                if (limitType.equals("1") || limitType.equals("2") || limitType.equals("5") ||limitType.equals("6")) {
                    if (readings.equals("1") || readings.equals("5")) {
                    } else if (readings.equals("2") || readings.equals("3")) {
                        fault_count=fault_count+1;
                    } else if (readings.equals("4")) {
                    } else {
                    }
                } else if (limitType.equals("4")) {
                    // Type "4" stores its range as "low-high" and the reading as a number, both
                    // parsed as floats; for range "10-20", reading "25" fails the check 20 >= 25
                    // and adds one fault, while "15" passes. A reading or bound that is not a
                    // number throws NumberFormatException.
                    String[] temp = limitRange.split("-");
                    float temp_reading = Float.parseFloat(readings);
                    if (Float.parseFloat(temp[0]) <= temp_reading && Float.parseFloat(temp[1]) >= temp_reading) {
                        //Inside range
                    } else {
                        fault_count=fault_count+1;
                    }
                }

            }
            tv_fault_count.setText(""+fault_count);
            // With faults present, both toggles and the condition tag are cleared to "", so
            // validation rejects the step until the inspector picks each answer.
            if(fault_count>0){
                toggle_button1.clearChecked();
                toggle_button2.clearChecked();
                tv_condition.setText(R.string.select);
                tv_condition.setTag("");
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
            }else {
                toggle_button1.check(button1.getId());
                toggle_button2.check(button12.getId());
                tv_condition.setText(getString(R.string.excellent_condition));
                tv_condition.setTag(getString(R.string.excellent_condition));
                priorityLayout.setVisibility(View.GONE);
                breakbown_CB.setVisibility(View.GONE);
                breakbown_CB.setChecked(false);
                button1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
                button2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button11.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.grey_10));
                button12.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.green_lite));
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The three request codes tell onActivityResult which bitmap and image view to fill: 101
        // main, 102 first extra signer, 103 second extra signer.
        switch (v.getId()) {
            case R.id.imgSignature:
                Intent intent1 = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent1, 101);
                break;
            case R.id.sign1:
                Intent intent2 = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent2, 102);
                break;
            case R.id.sign2:
                Intent intent3 = new Intent(getActivity(), CaptureSignature.class);
                startActivityForResult(intent3, 103);
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported, as an alert dialog or a
     * toast. When every check passes, report generation is started here as a side effect.
     */
    public boolean validation() {
        boolean status = true;
        // getTag() must already be set, either by setUserVisibleHint or by selectOverallCondition;
        // an empty tag means no condition was chosen.
        String overall_condition = tv_condition.getTag().toString();
        // With nothing checked, getCheckedButtonId returns View.NO_ID and findViewById returns
        // null; the null checks below rely on that.
        MaterialButton vehicle_safe = (MaterialButton) toggle_button1.findViewById(toggle_button1.getCheckedButtonId());
        MaterialButton maintenanceRequired = (MaterialButton) toggle_button2.findViewById(toggle_button2.getCheckedButtonId());
        if (overall_condition.isEmpty()) {
            status = false;
            alertDialog(getString(R.string.select) + " " + getString(R.string.overall_condition));
        } else if (vehicle_safe == null) {
            status = false;
            alertDialog(getString(R.string.select) + " " + getString(R.string.vehicle_safe_to_use));
        } else if (maintenanceRequired == null) {
            status = false;
            alertDialog(getString(R.string.select) + " " + getString(R.string.maintenance_required));
        } else if (signeBitmap == null) {
            status = false;
            alertDialog(getString(R.string.signMiss));
        } else {
            CustomFieldDB customFieldDB = new CustomFieldDB(getActivity());
            List<HVI_CustomField> getCustomField = customFieldDB.getCustomField();
            if (getCustomField.size() > 0) {
                String flag1 = getCustomField.get(0).getInspection_sign_flag1();
                String flag2 = getCustomField.get(0).getInspection_sign_flag2();
                // The extra signatures are checked in order, so when both are missing only the
                // first signer's name appears in the toast.
                if (flag1 != null && flag1.equals("1") && signeBitmap1 == null) {
                    status = false;
                    Toast.makeText(getActivity(), getCustomField.get(0).getInspection_sign1() + " " + getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
                } else if (flag2 != null && flag2.equals("1") && signeBitmap2 == null) {
                    status = false;
                    Toast.makeText(getActivity(), getCustomField.get(0).getInspection_sign2() + " " + getString(R.string.signMiss), Toast.LENGTH_SHORT).show();
                }
            }
            // Online, the report number is fetched first and getIndex then calls
            // reportGenerate(2); offline, reportGenerate(1) runs at once and Step1.REPORT_NUMBER
            // is left as it was.
            if (status) {
                if (new NetworkCheck(getActivity()).isConnectedFast()) {
                    progress_dialog.show();
                    getIndex();
                } else {
                    progress_dialog.show();
                    reportGenerate(1);
                }
            }
        }
        // Returns true as soon as the async work has started, so the stepper may move on before
        // the PDF and vehicle update finish.
        return status;
    }

    /**
     * The flag is 1 on the offline path and 2 after a server index request, and is handed to
     * InspectionPDF as is. The work runs on a new thread, and any exception only ends in the
     * failure alert posted back to the UI thread.
     */
    private void reportGenerate(int flag) {
        // The two signer names are read on the calling thread before the worker thread starts.
        String signName1 = sign_name1.getText().toString();
        String signName2 = sign_name2.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String overall_condition = tv_condition.getTag().toString();
                    String add_note = et_additional_note.getText().toString();
                    String inspectorName = inspector_name.getText().toString();
                    MaterialButton vehicle_safe = (MaterialButton) toggle_button1.findViewById(toggle_button1.getCheckedButtonId());
                    MaterialButton maintenance_required = (MaterialButton) toggle_button2.findViewById(toggle_button2.getCheckedButtonId());
                    String yes = getString(R.string.yes);
                    String no = getString(R.string.RadioNo);
                    // A checked safe button tagged "2" maps to the No string and any other tag to
                    // Yes; for maintenance, only tag "1" maps to Yes.
                    String safe = vehicle_safe.getTag().equals("2") ? getString(R.string.no) : getString(R.string.yes);
                    String maintenance = maintenance_required.getTag().equals("1") ? getString(R.string.yes) : getString(R.string.no);
                    String status;
                    // Breakdown takes priority over maintenance: with the box checked and safe
                    // tagged "2", the status is breakdown even if maintenance is also Yes;
                    // otherwise maintenance tag "1" gives maintenance-required, else available.
                    if (breakbown_CB.isChecked() && vehicle_safe.getTag().equals("2")) {
                        status = getString(R.string.breakdown);
                    } else if (maintenance_required.getTag().equals("1")) {
                        status = getString(R.string.maintenance_required);
                    } else {
                        status = getString(R.string.available);
                    }
                    // Falls back to the low-priority string when no priority button is checked,
                    // which is the case whenever the priority row was never used.
                    String priority = getString(R.string.low);

                    MaterialButton selected_priority_btn = (MaterialButton) priority_btn.findViewById(priority_btn.getCheckedButtonId());
                    if (selected_priority_btn != null)
                        priority = "" + selected_priority_btn.getText().toString();

                    InspectionPDF inspectionPDF = new InspectionPDF(getActivity(), signeBitmap,
                            overall_condition, safe, add_note, status, priority, maintenance,
                            signFlag1, signFlag2, signName1, signName2, signeBitmap1, signeBitmap2, inspectorName, flag);
                    // The dialog is dismissed once the PDF object has been built. Any exception
                    // before this point skips the vehicle status update; the dialog then closes
                    // and the failure is shown, so the step can be completed again.
                    progress_dialog.dismiss();
                    // Runs on the worker thread after the dialog closes; the status string chosen
                    // above decides the stored status code.
                    updateVehicleStatus(status);
                } catch (Exception e) {
                    progress_dialog.dismiss();
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(() -> alertDialog(activity.getString(R.string.inspection_failed)));
                }
            }
        }).start();
    }

    /**
     * Posts the user's stored email to fetch the current inspection index, then builds the report
     * number from it. A network error or malformed response dismisses the dialog and shows the
     * no-network alert instead of generating.
     */
    private void getIndex() {
        SharedValue value = new SharedValue(getActivity());
        String email = value.getValue("userEmail", null);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.fleet-inspect.example/hvimv01.asmx/gethviindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Defaults apply when no settings row exists or its prefix is
                                // null; with a non-null prefix, the start number is taken from
                                // settings as well and must parse as an integer.
                                String prefix = "FleetCheck", suffix = "1000";
                                SettingDB settingDB = new SettingDB(getActivity());
                                List<HVI_Settings> getSetting = settingDB.getSettings();
                                if (getSetting.size() > 0) {
                                    if (getSetting.get(0).getReport_prefix() != null) {
                                        prefix = getSetting.get(0).getReport_prefix();
                                        suffix = getSetting.get(0).getReport_start_no();

                                    }
                                }
                                // Report number = prefix + (index + start + 1); with index 41 and
                                // start "1000" this gives "FleetCheck1042", and the server is told
                                // the new index 42.
                                int inspection_index = Integer.parseInt(jsonArray.getJSONObject(0).getString("inspection"));
                                Step1.REPORT_NUMBER = prefix + (inspection_index + Integer.parseInt(suffix) + 1);
                                // The index update is fire-and-forget and is not awaited, so the
                                // report is generated even if that request later fails.
                                updateIndex(inspection_index + 1, email);
                                reportGenerate(2);
                            } else {
                                reportGenerate(2);
                            }
                        } catch (JSONException ex) {
                            if (progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                alertDialog(getString(R.string.NoNetwork));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                    alertDialog(getString(R.string.NoNetwork));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("email", email);
                return map;
            }
        };
        // Each attempt times out after 10 seconds and uses Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the email and new index to the server; both success and error callbacks are empty, so
     * the result is not checked.
     */
    private void updateIndex(int index, String email) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.fleet-inspect.example/hvimv01.asmx/updateinspectionindex",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<>();
                map.put("email", email);
                map.put("inspection", index + "");
                return map;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Copies Step1.meter_reading into the vehicle's odometer through updateWithoutSync; any
     * exception, for example no vehicle found for Step1.vehicleId, is swallowed so the status
     * update still runs.
     */
    private void updateCurrentReading() {
        try {
            VehicleDB vehicleDB = new VehicleDB(getActivity());
            HVI_VehiclesInv vehicle = vehicleDB.getVehicleData(Step1.vehicleId);
            vehicle.setOdometer(Step1.meter_reading + "");
            vehicleDB.updateWithoutSync(vehicle, "3", "1");
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps the localized status text back to a code by string comparison: breakdown gives "4",
     * maintenance-required gives "3", anything else gives "1". It must use the same strings as
     * reportGenerate or every vehicle would be stored as "1".
     */
    private void updateVehicleStatus(String vstatus) {
        updateCurrentReading();
        String status = "1";
        if (vstatus.equals(getString(R.string.breakdown))) {
            status = "4";
        } else if (vstatus.equals(getString(R.string.maintenance_required))) {
            status = "3";
        }
        VehicleDB vehicleDB = new VehicleDB(getContext());
        HVI_VehiclesInv vehicle = vehicleDB.getVehicleData(Step1.vehicleId);
        vehicle.setStatus(status);
        vehicleDB.update(vehicle, "3", "2");

    }

    /**
     * Shows a one-button alert with the failure icon; it needs an attached activity, because
     * getActivity() supplies the dialog context.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
        dialog.setMessage(msg);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers the overall_condition array as a non-cancellable single-choice list; the picked item
     * is stored as both text and tag, and the tag is the value validation and the report read.
     */
    private void selectOverallCondition() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        Resources res = getResources();
        String[] myArray = res.getStringArray(R.array.overall_condition);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, myArray);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                tv_condition.setText(adapter.getItem(pos));
                tv_condition.setTag(adapter.getItem(pos));
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Lists the vehicle_status array, but picking an item only closes the dialog without storing
     * the choice.
     */
    private void selectVehicleStatus() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        Resources res = getResources();
        String[] myArray = res.getStringArray(R.array.vehicle_status);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, myArray);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Starts the platform speech recognizer in free-form mode with the device's default locale;
     * without a recognizer app, ActivityNotFoundException is caught and a toast is shown instead.
     */
    private void startSpeechToText(int flag) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, flag);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), R.string.speech_notsupported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The first recognition result is appended after a space and the cursor moves to the
            // end; note "Brake worn" plus "left side" becomes "Brake worn left side", and an empty
            // note gets a leading space.
            case 111:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String text = result.get(0);
                    String add_note = et_additional_note.getText().toString();
                    et_additional_note.setText(add_note + " " + text);
                    et_additional_note.setSelection(et_additional_note.length());
                }
                break;
        }
        // Each signature result needs RESULT_OK, a "status" of "done" in any case, and an existing
        // image file; the decoded bitmap is then kept for validation and the PDF and shown in its
        // image view. Any other result leaves the earlier signature as it was.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                String statusMessage = b.getString("status");
                if (statusMessage.equalsIgnoreCase("done")) {
                    String imagePath = b.getString("image");
                    absolutePath = b.getString("image");
                    File imagefile = new File(imagePath);
                    if (imagefile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
                        ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearroutstream);
                        signeBitmap = myBitmap;
                        imgSignature.setImageBitmap(myBitmap);
                    }
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                String statusMessage = b.getString("status");
                if (statusMessage.equalsIgnoreCase("done")) {
                    String imagePath = b.getString("image");
                    absolutePath = b.getString("image");
                    File imagefile = new File(imagePath);
                    if (imagefile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
                        ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearroutstream);
                        signeBitmap1 = myBitmap;
                        sign1.setImageBitmap(myBitmap);
                    }
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                String statusMessage = b.getString("status");
                if (statusMessage.equalsIgnoreCase("done")) {
                    String imagePath = b.getString("image");
                    absolutePath = b.getString("image");
                    File imagefile = new File(imagePath);
                    if (imagefile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
                        ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearroutstream);
                        signeBitmap2 = myBitmap;
                        sign2.setImageBitmap(myBitmap);
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays up until reportGenerate or a network failure
     * path dismisses it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.reportgenerating));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * The step is accepted or rejected based only on validation(), which has already shown its own
     * message; the text of the error object is never displayed here.
     */
    @Override
    public VerificationError verifyStep() {
        //return null if the user can go to the next step, create a new VerificationError instance otherwise
        VerificationError verificationError = new VerificationError("errrrr");
        boolean validate = validation();
        if (!validate) {
            return verificationError;
        } else {
            return null;
        }
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(VerificationError error) {
    }
}
