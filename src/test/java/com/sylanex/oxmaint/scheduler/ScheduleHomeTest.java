/*
 * Checks that ScheduleHome's tabs split schedules by due state. Three date schedules are put on
 * StandIn, due yesterday, in three days and in sixty days, each with seven days' notice, and one
 * completed schedule is inserted only into the local ScheduleDB. After the pull is awaited and the
 * screen is paused and resumed, the first tab shows three rows. Tabs 1, 2 and 3 then show the
 * due-soon, overdue and completed schedules.
 */
package com.sylanex.oxmaint.scheduler;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.ScheduleDB;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandIn;

/** The schedules' tabs: active, due soon, overdue and completed. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleHomeTest {
    private static final String TABLE = "HVI_Schedule";

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    /**
     * Today shifted by the given days in dd-MMM-yyyy with English month names, so the text does
     * not depend on the device locale; -1 gives yesterday's date.
     */
    private static String inDays(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(cal.getTime());
    }

    /** A one-off date schedule due on the given day, due soon from 7 days before. */
    private static void schedule(String title, int dueInDays) {
        StandIn.putRow(TABLE, Map.of("master_email", "me@fleet.example", "schedule_title", title,
                "status", "1", "interval_type", "2", "repeat_type", "0", "on_date", inDays(dueInDays),
                "notify_duration", "7", "notify_duration_unit", "1", "vehicle_number", "TRK-1",
                "created_date", "01-Dec-2026 09:00 AM"));
    }

    /**
     * Adapter items are maps, and each row's title is read from its "title" key.
     */
    private static List<Object> titles(ListView list) {
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
        }
        return titles;
    }

    @Test
    public void eachTabListsItsSchedules() throws Exception {
        StandIn.clearTable(TABLE);
        // The schedules above use this address as master_email, so the pull for this user picks
        // them up.
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "me@fleet.example");
        schedule("Oil change", -1);
        schedule("Tyre rotation", 3);
        schedule("Annual check", 60);
        HVI_Schedule done = new HVI_Schedule();
        done.setMaster_email("me@fleet.example");
        done.setSchedule_title("Brake service");
        // Status "2" marks the completed schedule that the last tab shows.
        done.setStatus("2");
        new ScheduleDB(RuntimeEnvironment.getApplication()).insert(done);

        ActivityController<ScheduleHome> controller = Robolectric.buildActivity(ScheduleHome.class).setup();
        ScheduleDB db = new ScheduleDB(RuntimeEnvironment.getApplication());
        // The pull from StandIn is asynchronous; the wait holds until three schedules are listed
        // locally.
        ScreenWait.until("the schedules' pull", () -> db.getScheduleList().size() == 3);
        // setup ran before the pulled rows arrived, so pausing and resuming makes the screen read
        // them again.
        controller.pause().resume();
        ScheduleHome activity = controller.get();
        ListView list = activity.findViewById(R.id.list);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, titles(list).size());

        tabs.getTabAt(1).select();
        // With 7 days' notice, the schedule due in 3 days is due soon, the one due in 60 is not,
        // and the one due yesterday is overdue.
        assertEquals("[Tyre rotation]", titles(list).toString());
        tabs.getTabAt(2).select();
        assertEquals("[Oil change]", titles(list).toString());
        tabs.getTabAt(3).select();
        assertEquals("[Brake service]", titles(list).toString());
    }
}
