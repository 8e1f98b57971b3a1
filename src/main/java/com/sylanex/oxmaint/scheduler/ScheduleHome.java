/*
 * Lists PM schedules in a four-tab screen. onCreate adds the tabs in a fixed order, and showList
 * maps each tab position to a ScheduleDB query. Choosing a tab and every onResume call showList,
 * which opens a fresh ScheduleDB and turns each HVI_Schedule into a title line plus one joined
 * detail line for TwoLineRows. scheduleSync is started once, after the tab listener is registered.
 */
package com.sylanex.oxmaint.scheduler;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.ScheduleDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.TwoLineRows;

import java.util.ArrayList;
import java.util.List;

/**
 * The PM schedules through ScheduleDB's list methods, one tab each: active, due soon, overdue and
 * completed. The schedules are synced on open and the shown tab is read again on each resume.
 */
public class ScheduleHome extends BaseActivity {

    ListView listView;
    TextView empty;
    TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_tabs);

        listView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        tabs = findViewById(R.id.tabs);
        // The order of these four addTab calls fixes positions 0 to 3, which the switch in
        // showList reads. Reordering them changes which query each tab runs.
        tabs.addTab(tabs.newTab().setText(R.string.active));
        tabs.addTab(tabs.newTab().setText(R.string.sc_due_soon));
        tabs.addTab(tabs.newTab().setText(R.string.sc_overdue));
        tabs.addTab(tabs.newTab().setText(R.string.completed));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of tab reloads the list. Tapping the tab that is already selected
                // does nothing.
                showList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The sync's return value is not used here. The first list is drawn by onResume, which
        // Android runs after onCreate.
        new ScheduleDB(this).scheduleSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first open the first tab added is selected, so position 0 and the full schedule list
        // are shown.
        showList();
    }

    private void showList() {
        ScheduleDB db = new ScheduleDB(this);
        List<HVI_Schedule> list;
        // Position 0, or -1 when no tab is selected, falls to the default branch and the full
        // list.
        switch (tabs.getSelectedTabPosition()) {
            case 1:
                // "due" and "overdue" go to the same ScheduleDB method to pick the subset.
                list = db.getUpcommingScheduleList("due");
                break;
            case 2:
                list = db.getUpcommingScheduleList("overdue");
                break;
            case 3:
                list = db.getScheduleListCompleted();
                break;
            default:
                list = db.getScheduleList();
                break;
        }
        List<String[]> rows = new ArrayList<>();
        for (HVI_Schedule s : list) {
            // Each row holds the schedule title, then one string joining vehicle number, vehicle
            // name and last service date.
            rows.add(new String[]{s.getSchedule_title(),
                    TwoLineRows.join(s.getVehicle_number(), s.getVehicle_name(), s.getLast_service_date())});
        }
        TwoLineRows.show(listView, empty, rows);
    }
}
