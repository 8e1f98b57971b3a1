/*
 * Gathers the vehicle, meter reading and checklist template that start a new inspection. The two
 * spinners are filled from the vehicles and templates lists in the same order, so a spinner
 * position indexes its list directly. verifyStep checks the input, then derives the inspection key
 * and report number from one clock reading and publishes all choices in static fields, which Step2
 * reads in its onSelected and verifyStep. Each passing verifyStep overwrites those statics, so
 * going back and forward again starts a fresh inspection key.
 */
package com.sylanex.oxmaint.inspection.new_inspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.ChecklistDB1;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.inspection_form.HVI_Checklist1;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of a new inspection: the vehicle (VehicleDB), its meter reading and the checklist
 * template (ChecklistDB1: the user's own, then the shared defaults). A passing verifyStep starts
 * the inspection and sets the statics the later steps and the report read.
 */
public class Step1 extends Fragment implements Step {

    /** Key of the inspection's answers in DraftDB. */
    public static String INSPECTION_ID;
    /** mId of the inspected vehicle (VehicleDB.getVehicleData). */
    public static String vehicleId;
    /**
     * Trimmed text of the meter field, set only by a passing verifyStep.
     */
    public static String meter_reading;
    /** Report number; Step3 replaces it by the server's next number when online. */
    public static String REPORT_NUMBER = "FleetCheck";
    /** id of the chosen HVI_Checklist1 template (Step2 lists its items). */
    public static String TEMPLATE_ID;

    private Spinner sp_vehicle, sp_checklist;
    private TextInputEditText et_meter_reading;
    private List<HVI_VehiclesInv> vehicles = new ArrayList<>();
    private List<HVI_Checklist1> templates = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_step1, container, false);
        sp_vehicle = rootView.findViewById(R.id.sp_vehicle);
        sp_checklist = rootView.findViewById(R.id.sp_checklist);
        et_meter_reading = rootView.findViewById(R.id.et_meter_reading);

        // Read once per view creation; the list and spinner stay as loaded until the view is built
        // again.
        vehicles = new VehicleDB(getActivity()).getVehicleList();
        List<String> vehicleNames = new ArrayList<>();
        for (HVI_VehiclesInv v : vehicles) {
            // Spinner label: serial, " - ", then the vehicle name.
            vehicleNames.add(v.getVehicleSerial() + " - " + v.getVehicleName());
        }
        sp_vehicle.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, vehicleNames));

        ChecklistDB1 checklistDB1 = new ChecklistDB1(getActivity());
        // Copied into a list of its own so addAll can append to it; the user's templates come
        // first, then the defaults.
        templates = new ArrayList<>(checklistDB1.getVehicleGroup());
        templates.addAll(checklistDB1.getDefaultGroup());
        List<String> templateNames = new ArrayList<>();
        for (HVI_Checklist1 t : templates) {
            templateNames.add(t.getGroup_name());
        }
        sp_checklist.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, templateNames));
        return rootView;
    }

    @Override
    public VerificationError verifyStep() {
        // A null or all-space field counts as empty.
        String reading = et_meter_reading.getText() == null ? "" : et_meter_reading.getText().toString().trim();
        String message = null;
        // Checks run in this order, and only the first failure is shown and returned.
        if (vehicles.isEmpty()) {
            message = getString(R.string.select_vehicle_first);
        } else if (reading.isEmpty()) {
            message = getString(R.string.enter_meter_reading);
        } else if (templates.isEmpty()) {
            message = getString(R.string.select_checklist_first);
        }
        if (message != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            return new VerificationError(message);
        }
        // One clock reading feeds both ids: now = 1700000000123 gives INSPECTION_ID
        // "1700000000123" and REPORT_NUMBER "FleetCheck1700000000" (whole seconds).
        long now = System.currentTimeMillis();
        INSPECTION_ID = String.valueOf(now);
        REPORT_NUMBER = "FleetCheck" + (now / 1000);
        // Works because vehicleNames was built in the order of vehicles; TEMPLATE_ID below relies
        // on the same for templates.
        vehicleId = vehicles.get(sp_vehicle.getSelectedItemPosition()).getmId();
        meter_reading = reading;
        TEMPLATE_ID = templates.get(sp_checklist.getSelectedItemPosition()).getmId();
        return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(VerificationError error) {
    }
}
