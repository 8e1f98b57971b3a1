/*
 * Shows the video guides stored for the user's chosen language as two-line rows of title and url,
 * and opens a tapped guide's url in a Custom Tab tinted with the accent color. onCreate asks
 * VideoDB to sync once and wires the tap handler; onResume reloads mList and redraws through
 * TwoLineRows.show. The tap handler indexes mList by row position, so the list and the rows must
 * be built in the same order.
 */
package com.sylanex.oxmaint.helps_support.guide;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.VideoDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.TwoLineRows;

import java.util.ArrayList;
import java.util.List;

/**
 * The video guides (HelpActivity's walkthrough card) in the app's language, from VideoDB; a tap
 * opens the guide's url. The guides are synced on open and the list is read again on each resume.
 */
public class DemoActivity extends BaseActivity {

    ListView listView;
    TextView empty;
    /**
     * Replaced on every resume, and empty until the first onResume.
     */
    List<HVI_Video_Guide> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        listView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        // Runs only on creation; returning to the screen rereads the database without another
        // sync.
        new VideoDB(this).videoSync();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(DemoActivity.this, R.color.colorAccent));
                // The position maps straight onto mList because onResume adds one row per guide in
                // list order.
                builder.build().launchUrl(DemoActivity.this, Uri.parse(mList.get(position).getUrl()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String language = new SharedValue(this).getValue("language", "en");
        mList = new VideoDB(this).getVideoList(language);
        List<String[]> rows = new ArrayList<>();
        for (HVI_Video_Guide guide : mList) {
            rows.add(new String[]{guide.getTitle(), guide.getUrl()});
        }
        TwoLineRows.show(listView, empty, rows);
    }
}
