/*
 * Checks that DemoActivity lists only the video guides whose language matches the one set through
 * SharedValue, in sort_order, and that tapping a guide opens its URL with ACTION_VIEW. The rows
 * are put through StandIn. The test then waits until VideoDB holds the two matching rows before it
 * pauses and resumes the activity and reads its list.
 */
package com.sylanex.oxmaint.helps_support.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.VideoDB;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.StandIn;

/** The video guides in the app's language; a tap opens the guide. */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    private static final String TABLE = "HVI_Video_Guide";

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Test
    public void showsTheGuidesOfTheAppLanguageAndOpensTheTappedOne() throws Exception {
        // Cleared so only the three rows below exist: two in Spanish, put in reverse sort_order,
        // and one in English that must not be listed.
        StandIn.clearTable(TABLE);
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("language", "es");
        StandIn.putRow(TABLE, Map.of("title", "Crear una orden", "language", "es", "url", "https://videos.example/es/2", "sort_order", "2"));
        StandIn.putRow(TABLE, Map.of("title", "Primeros pasos", "language", "es", "url", "https://videos.example/es/1", "sort_order", "1"));
        StandIn.putRow(TABLE, Map.of("title", "Getting started", "language", "en", "url", "https://videos.example/en/1", "sort_order", "1"));

        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        VideoDB db = new VideoDB(RuntimeEnvironment.getApplication());
        ScreenWait.until("the guides' pull", () -> db.getVideoList("es").size() == 2);
        // Paused and resumed only after the pull has finished. The counts below expect the list to
        // hold both Spanish guides by then.
        controller.pause().resume();
        DemoActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Primeros pasos", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));

        // Position 1 is the guide with sort_order 2, so its URL must be the one opened.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://videos.example/es/2", opened.getDataString());
    }
}
