/*
 * Checks that TeamActivity pulls the HVI_AccessControl rows from StandIn and keeps only those of
 * the signed-in account (2 of the 3 seeded rows). It then shows them sorted by name in its
 * RecyclerView and stores them in TeamDB, where getTeamByUserID finds them by emailid. The server
 * is started once for the class and the table is cleared inside the test.
 */
package com.sylanex.oxmaint.team_managemant;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandIn;

/** The team list over members the web portal put on the backend. */
@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {
    private static final String TABLE = "HVI_AccessControl";

    /**
     * Started once for the class before any screen sends a request; stopBackend shuts it after the
     * last test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Test
    public void listsThisAccountsMembersByNameAndKnowsTakenUserIds() throws Exception {
        // Clearing first makes the expected count of exactly 2 rows independent of what other
        // tests left in the table.
        StandIn.clearTable(TABLE);
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "me@fleet.example");
        StandIn.putRow(TABLE, Map.of("master_email", "me@fleet.example", "name", "Zoe Miller", "emailid", "EMP-0002"));
        StandIn.putRow(TABLE, Map.of("master_email", "me@fleet.example", "name", "Adam Stone", "emailid", "EMP-0001"));
        // Belongs to another account, so it must not appear in the list or in TeamDB.
        StandIn.putRow(TABLE, Map.of("master_email", "other@fleet.example", "name", "Someone Else", "emailid", "EMP-0009"));

        TeamActivity activity = Robolectric.buildActivity(TeamActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mListView);
        // The pull runs in the background, so the list is polled until the two members arrive.
        ScreenWait.until("the pulled members", () -> list.getAdapter().getItemCount() == 2);
        // Robolectric does not lay the list out by itself; measuring and a fixed 1000x2000 layout
        // create the child views getChildAt returns.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TeamAdapter adapter = (TeamAdapter) list.getAdapter();
        // Adam was added second yet comes first, so the list is ordered by name and not by
        // insertion.
        assertEquals("Adam Stone", adapter.getItem(0).getName());
        assertEquals("Zoe Miller", ((TextView) list.getChildAt(1).findViewById(R.id.tv1)).getText().toString());
        assertEquals("EMP-0002", ((TextView) list.getChildAt(1).findViewById(R.id.tv2)).getText().toString());

        TeamDB db = new TeamDB(activity);
        // EMP-0001 came only from the server, so finding it locally proves the pull was saved;
        // EMP-0003 was never added and gives an empty list.
        assertEquals(1, db.getTeamByUserID("EMP-0001").size());
        assertEquals(0, db.getTeamByUserID("EMP-0003").size());
    }
}
