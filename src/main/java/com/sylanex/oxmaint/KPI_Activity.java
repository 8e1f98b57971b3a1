/*
 * Builds a read-only dashboard of fleet, inspection and work-order counts from local databases
 * when the screen is created. onCreate binds every view and hides cards by account access. It then
 * runs the vehicle, inspection and work-order summaries in that order, and applies employee access
 * rules last. The inspection and work-order summaries both write tile1 and tile3, so the
 * work-order summary, running last, leaves its overdue and urgent counts there. Nothing refreshes
 * after creation; the screen only navigates back or opens the vehicle list for a result under
 * request code 201.
 */
package com.sylanex.oxmaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.sylanex.oxmaint.database.AcidentalReportDB;
import com.sylanex.oxmaint.database.InspectionDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.database.wo_database.TaskDB;
import com.sylanex.oxmaint.inspection.HVI_Dashboard;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;
import com.sylanex.oxmaint.workorder.HVI_Workorder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KPI_Activity extends BaseActivity {

    CardView cardView1,cardView2;
    private SharedValue shared;
    TextView tile1, tile2,tile3;
    MaterialButton btn_view1,btn_view2,btn_view3;
    TextView tv1,tv2,tv3,tv4,tv5;
    TextView tv11,tv12,tv13,tv14;
    TextView tv21,tv22,tv23;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_manager);
        shared = new SharedValue(this);

        cardView1 = findViewById(R.id.cardView1);
        cardView2 = findViewById(R.id.cardView2);
        tile1 = findViewById(R.id.tile1);
        tile2 = findViewById(R.id.tile2);
        tile3 = findViewById(R.id.tile3);
        btn_view1 = findViewById(R.id.btn_view1);
        btn_view2 = findViewById(R.id.btn_view2);
        btn_view3 = findViewById(R.id.btn_view3);
        // Only btn_view1 gets a click handler in this class; the other two buttons are hidden.
        btn_view2.setVisibility(View.GONE);
        btn_view3.setVisibility(View.GONE);

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(KPI_Activity.this, VehicleList.class);
                startActivityForResult(intent,201);
            }
        });

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv11 = findViewById(R.id.tv11);
        tv12 = findViewById(R.id.tv12);
        tv13 = findViewById(R.id.tv13);
        tv14 = findViewById(R.id.tv14);
        tv21 = findViewById(R.id.tv21);
        tv22 = findViewById(R.id.tv22);
        tv23 = findViewById(R.id.tv23);


        // The stored value is a comma-separated list of access codes, e.g. "1,3": code 1 keeps
        // cardView1, code 2 keeps cardView2, and a missing or empty value hides nothing here.
        String access = new SharedValue(this).getValue("hvi_account_access",null);
        if (access != null && !access.equals("")){
            String[] arr_access = access.split(",");
            ArrayList<String> list_access =  ArrayUtils.toArrayList(arr_access);
            if(!list_access.contains("1")){
                cardView1.setVisibility(View.GONE);
            }
            if(!list_access.contains("2")){
                cardView2.setVisibility(View.GONE);
            }
        }

        getVehicleSummary();
        getInspectionSummary();
        getWorkOrderSummary();

        // Runs last, so for employee accounts its choice overrides the hiding done above; for
        // other roles the earlier result stands.
        fragmentAccessControl();

    }

    /**
     * Only accounts whose admin value is "employee", in any case, are affected. Each card is shown
     * if the comma-separated access_area list holds its name or numeric code, and hidden
     * otherwise; "Inspection,7" shows cardView1 and hides cardView2. A missing access_area reads
     * as "null", which matches nothing, so both cards are hidden.
     */
    public void  fragmentAccessControl(){
        String admin = shared.getValue("admin","null");
        try {
            if (admin.equalsIgnoreCase("employee")) {

                if (!(Arrays.asList(shared.getValue("access_area", "null").split(",")).contains("Inspection") || Arrays.asList(shared.getValue("access_area", "null").split(",")).contains("1"))) {
                    cardView1.setVisibility(View.GONE);
                } else cardView1.setVisibility(View.VISIBLE);

                if (!(Arrays.asList(shared.getValue("access_area", "null").split(",")).contains("Workorder") || Arrays.asList(shared.getValue("access_area", "null").split(",")).contains("5"))) {
                    cardView2.setVisibility(View.GONE);
                }else cardView2.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){}
    }

    /**
     * The total in tv1 comes from a separate count query, while the four status buckets come from
     * iterating the full list, so the buckets sum to the list size.
     */
    private void getVehicleSummary() {

        VehicleDB db = new VehicleDB(this);
        int total_vehicle = db.getVehicleCount();
        List<HVI_VehiclesInv> vList = db.getVehicleList();

        int inService = 0,outOfService=0,inShop=0,breakdown=0;
        for (int i = 0;i<vList.size();i++){
            String status = vList.get(i).getStatus();
            switch (status){
                case "2":
                    outOfService++;
                    break;
                case "3":
                    inShop++;
                    break;
                case "4":
                    breakdown++;
                    break;
                // Any status other than 2, 3 or 4, including an empty string, is counted as in
                // service.
                default:
                    inService++;
                    break;
            }
        }

        tv1.setText(total_vehicle+"");
        tv2.setText(inService+"");
        tv3.setText(outOfService+"");
        tv4.setText(inShop+"");
        tv5.setText(breakdown+"");
    }

    /**
     * Counts come from today's inspection, fault and incident records. Faults and incidents are
     * counted by list size only, while inspection records are classified one by one.
     */
    private void getInspectionSummary() {

        InspectionDB db_instance = new InspectionDB(KPI_Activity.this);
        List<HVI_Dashboard> insData = db_instance.getTodayInspectionData();

        TaskDB db = new TaskDB(this);
        List vData = db.getTodayFaultList();

        AcidentalReportDB adb = new AcidentalReportDB(this);
        List arData = adb.getTodayIncidentData();

        int not_safe_cars = 0,damage = 0,breakdown = 0;
        try{
            for (HVI_Dashboard i: insData) {
                // Comparison is against localized resource strings, so stored values must equal
                // the text for the current locale to be counted.
                if(i.getSafe_to_use().equals(getString(R.string.no))){
                    not_safe_cars++;
                }
                // Damage counts both maintenance-required and breakdown statuses, so each
                // breakdown is counted here and again below; 2 maintenance plus 1 breakdown gives
                // damage 3 and breakdown 1.
                if(i.getVehicle_status().equals(getString(R.string.maintenance_required)) || i.getVehicle_status().equals(getString(R.string.breakdown))){
                    damage++;
                }
                if(i.getVehicle_status().equals(getString(R.string.breakdown))){
                    breakdown++;
                }
            }
        }catch (Exception e){}



        tv11.setText(insData.size()+"");
        tv12.setText(damage+"");
        tv13.setText(vData.size()+"");
        tv14.setText(arData.size()+"");

        try{

            // percentage of vehicles that are safe to use
            VehicleDB db2 = new VehicleDB(this);
            int total_vehicle = db2.getVehicleCount();
            // Example: 3 unsafe inspections against 12 vehicles gives 25% unsafe, so tile3 shows
            // "75.00%". The float cast avoids integer division, which would make 3 / 12 zero.
            float notSafePercent = not_safe_cars / (float) total_vehicle * 100F;
            double safePercent = 100.0 - notSafePercent;
            // tile1 and tile3 set here are replaced by getWorkOrderSummary, which runs next in
            // onCreate.
            tile1.setText("0");
            tile2.setText(""+breakdown);
            tile3.setText(String.format(Locale.ENGLISH,"%.2f",safePercent)+"%");

        }catch (Exception e){}

    }

    /**
     * Active, in-progress and urgent counts come from today's work orders, and completed from a
     * separate completed list. Overdue comes from a third list, with each due date rechecked
     * against the current time.
     */
    private void getWorkOrderSummary() {

        WorkOrderDB db = new WorkOrderDB(this);
        List<HVI_Workorder> allWo = db.getTodayWorkOrderData();
        List<HVI_Workorder> completedWo = db.getTodayCompletedWorkOrderData();
        List<HVI_Workorder> overdueWo = db.getOverDueWorkOrderData();

        int active = 0,inProgress=0,completed = completedWo.size(),urgent = 0,overDue = 0;;
        try{
            for (int i = 0;i<allWo.size();i++){
                String status = allWo.get(i).getWo_status();
                String priority = allWo.get(i).getWo_priority();
                // Status codes 1, 9, 10 and 11 all count as active and 2 as in progress; any other
                // status is left out of both counts.
                switch (status){
                    case "1":
                    case "9":
                    case "11":
                    case "10":
                        active++;
                        break;
                    case "2":
                        inProgress++;
                        break;
                }

                // Priority code 4 counts as urgent whatever the status.
                if(priority.equals("4")){
                    urgent++;
                }

            }

            for(int ii=0;ii<overdueWo.size();ii++){
                String dueDate = overdueWo.get(ii).getDue_date();
                if(dueDate != null && !dueDate.equals("")) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date currentDate = null,eventDate = null;
                    try {
                        // Formatting the current time and parsing it back drops seconds, so both
                        // dates compare at minute precision; a due time of 10:30 AM counts as
                        // overdue only from 10:31 AM.
                        currentDate = sdf.parse(sdf.format(calendar.getTime()));
                        eventDate = sdf.parse(dueDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A due date that does not match the day, abbreviated month, year, 12-hour
                    // time and AM/PM pattern leaves eventDate null and is not counted.
                    if (eventDate != null && currentDate.compareTo(eventDate) > 0) {
                        overDue++;
                    }

                }
            }

        }catch (Exception e){}

        tv21.setText(active+"");
        tv22.setText(inProgress+"");
        tv23.setText(completed+"");
        // Overdue replaces the inspection value in tile1, and urgent replaces the safety
        // percentage in tile3.
        tile1.setText(overDue+"");
        tile3.setText(urgent+"");
    }


}
