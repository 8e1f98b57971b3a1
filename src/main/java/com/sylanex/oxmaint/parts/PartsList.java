/*
 * Shows parts from the local database as two-line rows and can act as a picker. showList rebuilds
 * mList and the rows together, once at creation from what is stored and again after the parts
 * sync. The click handler looks up the tapped part in mList by position.
 */
package com.sylanex.oxmaint.parts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.PartsDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.TwoLineRows;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the parts of PartsDB, refreshed after its sync. Started with the extra "select" equal
 * to "select", tapping a row returns that part's id with result code 302.
 */
public class PartsList extends BaseActivity {

    ListView listView;
    TextView empty;
    /**
     * Replaced on every showList call. Row positions index into it, so it must match what the list
     * shows.
     */
    List<HVI_Parts> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        listView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        showList();

        TwoLineRows.showAfter(new PartsDB(this).partsSync(), this, this::showList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Read on each tap; without the "select" extra a tap does nothing.
                String select = getIntent().getStringExtra("select");
                if (select != null && select.equals("select")) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id", mList.get(position).getmId());
                    // 302 is this screen's own result code, so the caller must test for it rather
                    // than RESULT_OK.
                    setResult(302, returnIntent);
                    finish();
                }
            }
        });
    }

    private void showList() {
        mList = new PartsDB(this).getPartsList();
        List<String[]> rows = new ArrayList<>();
        for (HVI_Parts p : mList) {
            // Row i is built from mList entry i, which keeps click positions aligned with parts.
            rows.add(new String[]{TwoLineRows.join(p.getPart_number(), p.getItem_name()),
                    TwoLineRows.join(p.getQuantity(), p.getUnit(), p.getCategory(), p.getManufacturer())});
        }
        TwoLineRows.show(listView, empty, rows);
    }
}
