/*
 * Opens KioskRequestActivity the way the home screen does, by clicking a MainActivity button and
 * starting the Intent it fires, whose "source" extra is "open" or "completed". Requests are seeded
 * and the lists read through ServiceRequestTest's helpers. The open list is checked for order,
 * search, and the add, edit and delete actions, and also for marking a request completed, which
 * must reach the backend. The completed list is checked for its title, the hidden add button, the
 * completion date and a menu that keeps only delete. Each test clears HVI_ServiceRequest and signs
 * in first, so the lists hold only the requests it seeds.
 */
package com.sylanex.oxmaint.kiosk;

import static com.sylanex.oxmaint.service_request.ServiceRequestTest.ME;
import static com.sylanex.oxmaint.service_request.ServiceRequestTest.choose;
import static com.sylanex.oxmaint.service_request.ServiceRequestTest.column;
import static com.sylanex.oxmaint.service_request.ServiceRequestTest.confirm;
import static com.sylanex.oxmaint.service_request.ServiceRequestTest.request;
import static com.sylanex.oxmaint.service_request.ServiceRequestTest.rowMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.service_request.CreateServiceRequest;
import com.sylanex.oxmaint.service_request.HVI_ServiceRequest;
import com.sylanex.oxmaint.service_request.ServiceRequestDB;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandIn;

/** Kiosk requests: the open list (add, edit, search, mark completed, delete) and the completed list. */
@RunWith(RobolectricTestRunner.class)
public class KioskRequestTest {
    private Context context;

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Before
    public void signIn() {
        StandIn.clearTable("HVI_ServiceRequest");
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", ME);
        new SharedValue(context).setValue("admin", "admin");
    }

    /**
     * Asserts both the target class and the source extra, then builds the activity from that same
     * Intent so its extras reach it.
     */
    private KioskRequestActivity openFromHome(int button, String source) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KioskRequestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(source, next.getStringExtra("source"));
        return Robolectric.buildActivity(KioskRequestActivity.class, next).setup().get();
    }

    @Test
    public void openListSearchesAndOpensTheRequestFormToAddAndEdit() throws Exception {
        String id = request(context, ME, "SR1", "Door jammed", "EMP7", "01-Dec-2026 09:00 AM", "1");
        request(context, ME, "SR2", "Light out", "EMP8", "02-Dec-2026 09:00 AM", "1");
        KioskRequestActivity kiosk = openFromHome(R.id.btn_kiosk, "open");
        // SR2, created on 02-Dec, comes before SR1, created on 01-Dec, so the newest request is
        // listed first; tv4 prefixes the created_date string.
        assertEquals(List.of("SR2", "SR1"), column(kiosk, R.id.tv1));
        assertEquals(context.getString(R.string.created_date) + " 01-Dec-2026 09:00 AM", column(kiosk, R.id.tv4).get(1));

        ((EditText) kiosk.findViewById(R.id.search)).setText("door");
        ScreenWait.until("the search", () -> column(kiosk, R.id.tv1).equals(List.of("SR1")));

        kiosk.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(CreateServiceRequest.class.getName(), add.getComponent().getClassName());
        // Adding opens the form with source "insert"; editing uses "update" plus the request's
        // sr_id.
        assertEquals("insert", add.getStringExtra("source"));

        // Under the "door" filter, row 0 is SR1, so the edit Intent must carry SR1's id.
        choose(rowMenu(kiosk, 0), R.id.edit);
        Intent edit = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(CreateServiceRequest.class.getName(), edit.getComponent().getClassName());
        assertEquals("update", edit.getStringExtra("source"));
        assertEquals(id, edit.getStringExtra("sr_id"));

        // a changed search finds every match, and a request deleted while searching stays gone
        ((EditText) kiosk.findViewById(R.id.search)).setText("light");
        ScreenWait.until("the changed search", () -> column(kiosk, R.id.tv1).equals(List.of("SR2")));
        choose(rowMenu(kiosk, 0), R.id.delete);
        confirm();
        ((EditText) kiosk.findViewById(R.id.search)).setText("");
        ScreenWait.until("the cleared search", () -> column(kiosk, R.id.tv1).equals(List.of("SR1")));
    }

    @Test
    public void markCompletedMovesTheRequestToTheCompletedList() throws Exception {
        String id = request(context, ME, "SR3", "Seat torn", "EMP7", "01-Dec-2026 09:00 AM", "1");
        KioskRequestActivity kiosk = openFromHome(R.id.btn_kiosk, "open");
        PopupMenu menu = rowMenu(kiosk, 0);
        // In the open list this menu item is titled "Mark Completed".
        assertEquals("Mark Completed", menu.getMenu().findItem(R.id.create_so).getTitle().toString());
        assertTrue(menu.getMenu().findItem(R.id.create_so).isVisible());
        choose(menu, R.id.create_so);

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Request has been marked completed.",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        confirm();
        // After confirming, the request leaves the open list at once and the empty view shows.
        assertTrue(column(kiosk, R.id.tv1).isEmpty());
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.empty).getVisibility());
        // The status pushed to the backend must become "3", the same value the service-order test
        // below sets to complete a request.
        ScreenWait.until("the pushed completion", () -> "3".equals(
                StandIn.find("HVI_ServiceRequest", "id", id).get(0).get("status").getAsString()));

        KioskRequestActivity completed = openFromHome(R.id.btn_kiosk_completed, "completed");
        assertEquals("Completed Requested", ((TextView) completed.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, completed.findViewById(R.id.fab).getVisibility());
        assertEquals(List.of("SR3"), column(completed, R.id.tv1));
        // The completion date is stamped when the request is completed, so the expected text is
        // built from the stored value.
        String stamp = new ServiceRequestDB(context).getSRModelByID(id).getCompleted_date();
        assertEquals(context.getString(R.string.completion_date) + " " + stamp, column(completed, R.id.tv4).get(0));
        assertEquals(List.of(context.getString(R.string.complete)), column(completed, R.id.chip_status));

        // The completed list's menu hides Mark Completed and edit but keeps delete, which is also
        // pushed to the backend.
        Menu readOnly = rowMenu(completed, 0).getMenu();
        assertFalse(readOnly.findItem(R.id.create_so).isVisible());
        assertFalse(readOnly.findItem(R.id.edit).isVisible());
        assertTrue(readOnly.findItem(R.id.delete).isVisible());
        choose(rowMenu(completed, 0), R.id.delete);
        confirm();
        assertTrue(column(completed, R.id.tv1).isEmpty());
        ScreenWait.until("the pushed delete", () -> StandIn.find("HVI_ServiceRequest", "id", id).isEmpty());
    }

    @Test
    public void requestCompletedThroughItsServiceOrderShowsAsCompleted() throws Exception {
        String id = request(context, ME, "SR4", "Mirror", "EMP7", "01-Dec-2026 09:00 AM", "1");
        // What CreateSO does with the request of an order it creates, then completes.
        ServiceRequestDB db = new ServiceRequestDB(context);
        HVI_ServiceRequest sr = db.getSRModelByID(id);
        sr.setSo_number("SO100");
        sr.setStatus("2");
        db.update(sr);
        sr = db.getSRModelByID(id);
        sr.setStatus("3");
        db.update(sr);

        // Despite carrying an order number, the request is missing from the open list and shows in
        // the completed list with the complete chip.
        assertTrue(column(openFromHome(R.id.btn_kiosk, "open"), R.id.tv1).isEmpty());
        KioskRequestActivity completed = openFromHome(R.id.btn_kiosk_completed, "completed");
        assertEquals(List.of("SR4"), column(completed, R.id.tv1));
        assertEquals(List.of(context.getString(R.string.complete)), column(completed, R.id.chip_status));
    }
}
