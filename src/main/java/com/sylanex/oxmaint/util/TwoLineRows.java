package com.sylanex.oxmaint.util;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shows rows of two texts (title, detail) in a ListView of the platform's two-line items; the
 * empty view shows when there are none. Used by the plain list screens (record_list layout),
 * which list their rows again once their table's sync has ended (showAfter).
 */
public class TwoLineRows {

    public static void show(ListView list, TextView empty, List<String[]> rows) {
        List<Map<String, String>> data = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, String> item = new HashMap<>();
            item.put("title", row[0]);
            item.put("detail", row[1]);
            data.add(item);
        }
        list.setAdapter(new SimpleAdapter(list.getContext(), data, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Joins the non-empty values with " · ". */
    public static String join(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (v == null || v.trim().isEmpty() || v.equals("null")) continue;
            if (sb.length() > 0) sb.append(" · ");
            sb.append(v);
        }
        return sb.toString();
    }

    /** Runs show on the screen's UI thread once the sync has ended, unless the screen is closing. */
    public static void showAfter(final Future<?> sync, final Activity activity, final Runnable show) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sync.get();
                } catch (Exception ignored) {
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) show.run();
                    }
                });
            }
        });
    }
}
