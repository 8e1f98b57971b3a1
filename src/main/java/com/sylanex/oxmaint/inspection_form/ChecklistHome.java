/*
 * Lists the checklist templates and shows a template's items in a dialog on tap. onCreate requests
 * a sync of both checklist tables and installs the click handler; onResume rebuilds mList and the
 * rows from the local table, so the handler always indexes the list currently shown.
 */
package com.sylanex.oxmaint.inspection_form;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.ChecklistDB1;
import com.sylanex.oxmaint.database.ChecklistDB2;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.TwoLineRows;

import java.util.ArrayList;
import java.util.List;

/**
 * The checklist templates of ChecklistDB1 (the account's own, then the default ones in the app's
 * language); a tap shows the template's items from ChecklistDB2. Both tables are synced on open
 * and the list is read again on each resume.
 */
public class ChecklistHome extends BaseActivity {

    ListView listView;
    TextView empty;
    /**
     * Same order as the rows passed to TwoLineRows, so a row position indexes it.
     */
    List<HVI_Checklist1> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        listView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        new ChecklistDB1(this).checklistDBsync1();
        new ChecklistDB2(this).checklistDBsync2();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Items are read fresh on each tap, using the template's id as their group id.
                HVI_Checklist1 template = mList.get(position);
                List<HVI_Checklist2> items = new ChecklistDB2(ChecklistHome.this).getSubGroup(template.getmId());
                String[] names = new String[items.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = items.get(i).getSub_group();
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ChecklistHome.this);
                builder.setTitle(template.getGroup_name());
                // A template without items shows a message rather than an empty list.
                if (names.length == 0)
                    builder.setMessage(R.string.sc_empty_list);
                else
                    builder.setItems(names, null);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChecklistDB1 db = new ChecklistDB1(this);
        // Read again on each resume so changes made on other screens appear; own templates first,
        // then defaults.
        mList = new ArrayList<>(db.getVehicleGroup());
        mList.addAll(db.getDefaultGroup());
        List<String[]> rows = new ArrayList<>();
        for (HVI_Checklist1 c : mList) {
            // Row lines: template name, then its description.
            rows.add(new String[]{c.getGroup_name(), c.getDescription()});
        }
        TwoLineRows.show(listView, empty, rows);
    }
}
