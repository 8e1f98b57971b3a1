/*
 * Shows a menu screen of tappable rows, each of which opens another activity. On creation it
 * inflates the layout, looks up every row view, hides or shows rows from stored login values, and
 * only then attaches click handlers. Filtering runs only when the stored "admin" value equals
 * "employee" (ignoring case); any other user keeps the visibility the layout itself declares. The
 * two request rows open the same screen with different "source" extras and request code 201, while
 * the other rows start their screens without awaiting a result.
 */
package com.sylanex.oxmaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.sylanex.oxmaint.document.DocumentActivity;
import com.sylanex.oxmaint.incident_report.AcidentalReport;
import com.sylanex.oxmaint.inspection.Dashboard;
import com.sylanex.oxmaint.inspection_form.ChecklistHome;
import com.sylanex.oxmaint.labor_code.LaborCodeActivity;
import com.sylanex.oxmaint.parts.PartsList;
import com.sylanex.oxmaint.scheduler.ScheduleHome;
import com.sylanex.oxmaint.team_managemant.TeamActivity;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.VehicleList;
import com.sylanex.oxmaint.workorder.WorkOrderHome;
import com.sylanex.oxmaint.workorder.request.RequestWorkOrder;

import java.util.Arrays;
import java.util.List;

public class ShowMoreActivity extends BaseActivity {
    /**
     * One row per menu entry; layout1a is the approval entry, which is kept separate from the
     * plain request row layout1.
     */
    private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10,
            layout11,layout1a;
    /**
     * Built in onCreate before fragmentAccessControl reads it, so it is non-null for the rest of
     * the activity's life.
     */
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_more_activity);

        ActionBar actionBar = getSupportActionBar();
        // With home-as-up enabled, the toolbar's back arrow arrives as android.R.id.home in
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.show_all));

        shared = new SharedValue(ShowMoreActivity.this);
        layout1 = findViewById(R.id.layout1);
        layout1a = findViewById(R.id.layout1a);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);
        layout4 = findViewById(R.id.layout4);
        layout5 = findViewById(R.id.layout5);
        layout6 = findViewById(R.id.layout6);
        layout7 = findViewById(R.id.layout7);
        layout8 = findViewById(R.id.layout8);
        layout9 = findViewById(R.id.layout9);
        layout10 = findViewById(R.id.layout10);
        layout11 = findViewById(R.id.layout11);

        // Both calls dereference the row fields, so they must follow the findViewById lookups;
        // filtering before attaching listeners keeps hidden rows from being tapped.
        fragmentAccessControl();
        funClickListner();
    }

    /**
     * fragments access control
     **/
    public void fragmentAccessControl() {
        // The "null" fallback is an ordinary string, so a missing value fails the employee test
        // and leaves every row as the layout declares.
        String admin = shared.getValue("admin", "null");
        try {
            if (admin.equalsIgnoreCase("employee")) {
                // The stored access list is comma-separated, and each row is matched against
                // either a name or a numeric code, exactly as stored, case and spacing included.
                // Example: "parts,27" gives [parts, 27], so the parts row shows through "parts",
                // the document row through "27", and the labour code row is hidden.
                List<String> access_area = Arrays.asList(shared.getValue("access_area", "null").split(","));
                if (!(access_area.contains("request")) && !(access_area.contains("14"))) {
                    layout1.setVisibility(View.GONE);
                } else {
                    layout1.setVisibility(View.VISIBLE);
                }
                // The approval row starts hidden and is shown only when one of the checks below
                // passes.
                layout1a.setVisibility(View.GONE);
                SharedValue shareapprover1 = new SharedValue(ShowMoreActivity.this);
                if ((shareapprover1.getValue("admin", "")).equalsIgnoreCase("admin")) {
                    layout1a.setVisibility(View.VISIBLE);
                } else {
                    // Role and approver are null-checked, so missing keys count as false rather
                    // than throwing; either role "4" or approver "1" is enough to show the
                    // approval row.
                    String role = new SharedValue(this).getValue("role", null);
                    String approver = new SharedValue(this).getValue("approver", null);
                    boolean isRole4 = role != null && role.equals("4");
                    boolean isApprover = approver != null && approver.equals("1");
                    if (isRole4 || isApprover) {
                        layout1a.setVisibility(View.VISIBLE);
                    }
                }

                // Each block below follows one rule: a row is hidden only when neither its name
                // nor its code is in the list, so one match is enough to show it.
                if (!(access_area.contains("parts")) && !(access_area.contains("13"))) {
                    layout5.setVisibility(View.GONE);
                } else {
                    layout5.setVisibility(View.VISIBLE);
                }
                if (!(access_area.contains("Document")) && !(access_area.contains("27"))) {
                    layout7.setVisibility(View.GONE);
                } else {
                    layout7.setVisibility(View.VISIBLE);
                }
                // The code is tested before the name here, but the result is the same because
                // either match shows the row.
                if (!(access_area.contains("15")) && !(access_area.contains("Labour Code"))) {
                    layout8.setVisibility(View.GONE);
                } else {
                    layout8.setVisibility(View.VISIBLE);
                }
                if (!(access_area.contains("Team")) && !(access_area.contains("10"))) {
                    layout9.setVisibility(View.GONE);
                } else {
                    layout9.setVisibility(View.VISIBLE);
                }

                if (!(access_area.contains("Checklist")) && !(access_area.contains("4"))) {
                    layout10.setVisibility(View.GONE);
                } else {
                    layout10.setVisibility(View.VISIBLE);
                }
                if (!(access_area.contains("Incident")) && !(access_area.contains("7"))) {
                    layout11.setVisibility(View.GONE);
                } else {
                    layout11.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Gives each row its own anonymous listener that builds an explicit Intent for one target
     * screen; rows hidden earlier keep their listeners but cannot be tapped while gone.
     */
    protected void funClickListner() {
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, RequestWorkOrder.class);
                // The "source" extra is the only difference between this row and the approval row,
                // telling the shared request screen which mode to open in.
                inte.putExtra("source", "request");
                // Both request rows use request code 201, so a returned result cannot be told
                // apart by its code alone.
                startActivityForResult(inte, 201);
            }
        });

        layout1a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, RequestWorkOrder.class);
                inte.putExtra("source", "approval");
                startActivityForResult(inte, 201);

            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, WorkOrderHome.class);
                // Plain startActivity: nothing is returned to this screen from here or from the
                // rows below.
                startActivity(inte);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, Dashboard.class);
                startActivity(inte);
            }
        });
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, VehicleList.class);
                startActivity(inte);
            }
        });
        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, PartsList.class);
                startActivity(inte);
            }
        });
        layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, ScheduleHome.class);
                startActivity(inte);
            }
        });
        layout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, DocumentActivity.class);
                startActivity(inte);
            }
        });
        layout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, LaborCodeActivity.class);
                startActivity(inte);
            }
        });
        layout9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, TeamActivity.class);
                startActivity(inte);
            }
        });
        layout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(ShowMoreActivity.this, ChecklistHome.class);
                startActivity(inte);
            }
        });
        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The incident row opens the accident report screen.
                Intent inte = new Intent(ShowMoreActivity.this, AcidentalReport.class);
                startActivity(inte);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar arrow closes this screen and also runs the normal back handling; the
            // item is reported as handled.
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        // Any other menu item is left to the superclass.
        return super.onOptionsItemSelected(item);
    }


}
