/*
 * Draws the team list from stored data straight away, then passes showList as the callback
 * TwoLineRows.showAfter runs for the teamSync result. Each showList opens a new TeamDB and
 * installs a new TeamAdapter, then shows or hides the empty label by list size.
 */
package com.sylanex.oxmaint.team_managemant;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.TwoLineRows;

import java.util.List;

/**
 * Lists the team members of TeamDB with TeamAdapter, refreshed after the team sync.
 */
public class TeamActivity extends BaseActivity {

    RecyclerView mListView;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_activity);

        mListView = findViewById(R.id.mListView);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        empty = findViewById(R.id.empty);
        // This first draw uses local data before the sync, so the screen is not blank while
        // syncing.
        showList();

        TwoLineRows.showAfter(new TeamDB(this).teamSync(), this, this::showList);
    }

    private void showList() {
        List<HVI_AccessControl> list = new TeamDB(this).getTeamList();
        // No click listener is set, so the adapter's null check makes row taps do nothing on this
        // screen.
        mListView.setAdapter(new TeamAdapter(this, list, "single"));
        empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
