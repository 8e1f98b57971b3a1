/*
 * Robolectric tests that drive the service-request screens through their UI and check the results
 * both on screen and in StandIn's table. Before each test, signIn clears the table and stores the
 * signed-in user in SharedValue. The static helpers then insert rows through ServiceRequestDB, lay
 * out the RecyclerView to read one text column, open a row's popup menu, pick a menu item, and
 * confirm the latest dialog. Each test reaches the list from the MainActivity button, so the
 * intent that screen sends is checked on every open.
 */
package com.sylanex.oxmaint.service_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.service_order.CreateSO;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import standin.StandIn;

/** Service requests: list (from the home screen), form, row menu. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {
    /**
     * Signed-in email; the list should show only rows whose master email equals it, so a row with
     * another email must stay hidden.
     */
    public static final String ME = "me@fleet.example";
    /**
     * Table cleared before every test and queried in StandIn to see what the sync pushed.
     */
    static final String TABLE = "HVI_ServiceRequest";
    private Context context;

    /**
     * The backend runs once for the whole class; the offline test stops it mid-test and restarts
     * it in its finally block.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    /**
     * Clearing the table first keeps rows from earlier tests out of the list. userID becomes
     * created_by on new requests, and an admin value of "admin" leaves delete visible in the row
     * menu.
     */
    @Before
    public void signIn() {
        StandIn.clearTable(TABLE);
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", ME);
        new SharedValue(context).setValue("userID", "EMP7");
        new SharedValue(context).setValue("admin", "admin");
    }

    /**
     * Inserts one request locally through ServiceRequestDB and returns the value its insert gives
     * back, which the tests use as the row id in StandIn.find. Status "1" shows as Open, while
     * status "3" is left out of the list.
     */
    public static String request(Context context, String email, String number, String description, String by,
                          String created, String status) {
        HVI_ServiceRequest sr = new HVI_ServiceRequest();
        sr.setMaster_email(email);
        sr.setRequest_number(number);
        sr.setDescription(description);
        sr.setCreated_by(by);
        sr.setCreated_date(created);
        sr.setStatus(status);
        return new ServiceRequestDB(context).insert(sr);
    }

    /**
     * Robolectric does not lay views out on its own, so the RecyclerView is measured and laid out
     * in a 1000 by 4000 frame first; without this it would have no children. Only rows that fit in
     * that frame are attached, so the result follows display order.
     */
    public static List<String> column(android.app.Activity activity, int textId) {
        RecyclerView view = activity.findViewById(R.id.reportListView);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            out.add(((TextView) view.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * The row index counts attached children after layout, that is, the on-screen order. Clicking
     * the row's action view shows a popup, which Robolectric records as the latest popup menu.
     */
    public static PopupMenu rowMenu(android.app.Activity activity, int row) {
        RecyclerView view = activity.findViewById(R.id.reportListView);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 4000);
        view.getChildAt(row).findViewById(R.id.action).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * The popup is not really drawn, so the registered click listener is called directly with the
     * item, as a tap would call it.
     */
    public static void choose(PopupMenu popup, int itemId) {
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /**
     * After the positive button is clicked, the main looper is idled so work posted by the dialog
     * runs before the caller asserts.
     */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call builds a fresh MainActivity and a fresh list, so the list reflects whatever the
     * database holds at that moment. The list is built from the intent the home button fired, so
     * any extras it carries reach the screen.
     */
    private ServiceRequestActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_service_request).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceRequestActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ServiceRequestActivity.class, next).setup().get();
    }

    @Test
    public void listShowsTheUsersOpenRequestsNewestFirstAndSearches() throws Exception {
        // With the table cleared, the empty-state view is shown.
        assertEquals(View.VISIBLE, openFromHome().findViewById(R.id.empty).getVisibility());

        // Of these rows, SR4 has status 3 and SR5 belongs to another email, so the list should
        // hold only SR1 to SR3, ordered by newest created date first: SR2, then SR3, then SR1.
        request(context, ME, "SR1", "Brake noise", "EMP7", "01-Dec-2026 09:00 AM", "1");
        request(context, ME, "SR2", "Flat tyre", "EMP8", "03-Dec-2026 09:00 AM", "1");
        request(context, ME, "SR3", "Oil leak", "EMP7", "02-Dec-2026 09:00 AM", "1");
        request(context, ME, "SR4", "Done already", "EMP7", "04-Dec-2026 09:00 AM", "3");
        request(context, "other@fleet.example", "SR5", "Not mine", "X", "05-Dec-2026 09:00 AM", "1");
        ServiceRequestActivity list = openFromHome();
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
        assertEquals(List.of("SR2", "SR3", "SR1"), column(list, R.id.tv1));
        assertEquals(List.of("Open", "Open", "Open"), column(list, R.id.chip_status));

        // Search matches the description, the creator or the request number regardless of case:
        // "emp7" finds the EMP7 rows and "sr1" finds SR1. ScreenWait.until polls because filtering
        // may finish after setText returns.
        EditText search = list.findViewById(R.id.search);
        search.setText("tyre");
        ScreenWait.until("description search", () -> column(list, R.id.tv1).equals(List.of("SR2")));
        search.setText("");
        search.setText("emp7");
        ScreenWait.until("creator search", () -> column(list, R.id.tv1).equals(List.of("SR3", "SR1")));
        search.setText("sr1");
        ScreenWait.until("number search", () -> column(list, R.id.tv1).equals(List.of("SR1")));
    }

    @Test
    public void aNewQueryAndADeleteWhileSearchingActOnTheFullList() throws Exception {
        request(context, ME, "SR1", "Brake noise", "EMP7", "01-Dec-2026 09:00 AM", "1");
        request(context, ME, "SR2", "Flat tyre", "EMP8", "03-Dec-2026 09:00 AM", "1");
        ServiceRequestActivity list = openFromHome();
        EditText search = list.findViewById(R.id.search);
        search.setText("tyre");
        ScreenWait.until("the search", () -> column(list, R.id.tv1).equals(List.of("SR2")));
        search.setText("brake");
        ScreenWait.until("the replaced query", () -> column(list, R.id.tv1).equals(List.of("SR1")));
        choose(rowMenu(list, 0), R.id.delete);
        confirm();
        search.setText("");
        ScreenWait.until("the cleared search", () -> column(list, R.id.tv1).equals(List.of("SR2")));
    }

    @Test
    public void aPushThatFailsOfflineFailsAndKeepsTheRequestQueued() throws Exception {
        ServiceRequestDB db = new ServiceRequestDB(context);
        // mClient is private, so reflection is used to reach the client and its sync context.
        Field client = ServiceRequestDB.class.getDeclaredField("mClient");
        client.setAccessible(true);
        MobileServiceSyncContext sync = ((MobileServiceClient) client.get(db)).getSyncContext();
        // With the backend stopped, the insert below can only be queued locally.
        StandIn.stop();
        try {
            String id = request(context, ME, "SR6", "Mirror", "EMP7", "01-Dec-2026 09:00 AM", "1");
            // push().get() wraps the failure twice, so the sync handler exception is the cause of
            // the cause.
            ExecutionException failed = assertThrows(ExecutionException.class, () -> sync.push().get());
            assertTrue(String.valueOf(failed.getCause().getCause()),
                    failed.getCause().getCause() instanceof MobileServiceSyncHandlerException);
            // The failed push leaves the insert queued as the single pending operation.
            assertEquals(1, sync.getPendingOperations());
            // Once the backend is back, srSync pushes the queued insert, and the row then appears
            // in StandIn.
            StandIn.start();
            db.srSync();
            ScreenWait.until("the later push", () -> !StandIn.find(TABLE, "id", id).isEmpty());
        } finally {
            // Restarting here keeps the backend up for later tests even if an assertion above
            // fails.
            StandIn.start();
        }
    }

    @Test
    public void newRequestNeedsADescriptionTakesSpeechAndIsSyncedThenEdited() throws Exception {
        ServiceRequestActivity list = openFromHome();
        // The FAB opens the form with source "insert"; the form generates a number of the form SR
        // followed by digits.
        list.findViewById(R.id.fab).performClick();
        Intent insert = shadowOf(list).getNextStartedActivity();
        assertEquals("insert", insert.getStringExtra("source"));
        CreateServiceRequest form = Robolectric.buildActivity(CreateServiceRequest.class, insert).setup().get();
        String number = ((TextView) form.findViewById(R.id.view_sr_number)).getText().toString();
        assertTrue(number, number.matches("SR\\d+"));

        // Saving with an empty description sets the required error on til1 and keeps the form
        // open.
        form.findViewById(R.id.btn_add_update).performClick();
        assertEquals(context.getString(R.string.required),
                String.valueOf(((TextInputLayout) form.findViewById(R.id.til1)).getError()));
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.et1)).setText("Horn");
        // The mic button starts a speech intent. Of the two recognised phrases, only the first is
        // appended to the typed text after a space: "Horn" + " " + "does not work".
        form.findViewById(R.id.btn_mic).performClick();
        Intent speech = shadowOf(form).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("does not work", "does not walk"));
        shadowOf(form).receiveResult(speech, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("Horn does not work", ((EditText) form.findViewById(R.id.et1)).getText().toString());
        form.findViewById(R.id.btn_add_update).performClick();
        assertTrue(form.isFinishing());

        // The pushed row should carry status "1", the signed-in userID as created_by, and archive
        // "0".
        ScreenWait.until("the pushed request", () -> !StandIn.find(TABLE, "request_number", number).isEmpty());
        com.google.gson.JsonObject row = StandIn.find(TABLE, "request_number", number).get(0);
        assertEquals("Horn does not work", row.get("description").getAsString());
        assertEquals("1", row.get("status").getAsString());
        assertEquals("EMP7", row.get("created_by").getAsString());
        assertEquals("0", row.get("archive").getAsString());

        // Result code 0 is RESULT_CANCELED, yet the list still reloads when the form returns.
        shadowOf(list).receiveResult(insert, 0, null);
        assertEquals(List.of(number), column(list, R.id.tv1));
        // Edit reopens the form with source "update" and the same number, and the changed
        // description is pushed to the existing row.
        choose(rowMenu(list, 0), R.id.edit);
        Intent update = shadowOf(list).getNextStartedActivity();
        assertEquals("update", update.getStringExtra("source"));
        CreateServiceRequest edit = Robolectric.buildActivity(CreateServiceRequest.class, update).setup().get();
        assertEquals(number, ((TextView) edit.findViewById(R.id.view_sr_number)).getText().toString());
        ((EditText) edit.findViewById(R.id.et1)).setText("Horn fixed?");
        edit.findViewById(R.id.btn_add_update).performClick();
        ScreenWait.until("the pushed edit", () -> "Horn fixed?".equals(
                StandIn.find(TABLE, "request_number", number).get(0).get("description").getAsString()));
    }

    @Test
    public void rowMenuCreatesAServiceOrderOrDeletesAfterConfirmNotForEmployees() throws Exception {
        String id = request(context, ME, "SR9", "Wipers", "EMP7", "01-Dec-2026 09:00 AM", "1");
        // The test waits for the push so the later delete acts on a row that already exists in
        // StandIn.
        ScreenWait.until("the pushed request", () -> !StandIn.find(TABLE, "id", id).isEmpty());

        // With admin set to "Employee", the row menu hides delete.
        new SharedValue(context).setValue("admin", "Employee");
        PopupMenu employee = rowMenu(openFromHome(), 0);
        assertFalse(employee.getMenu().findItem(R.id.delete).isVisible());

        new SharedValue(context).setValue("admin", "admin");
        ServiceRequestActivity list = openFromHome();
        PopupMenu menu = rowMenu(list, 0);
        assertTrue(menu.getMenu().findItem(R.id.create_so).isVisible());
        // Create service order opens CreateSO with source "request" and the request's id, number
        // and description as extras.
        choose(menu, R.id.create_so);
        Intent so = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateSO.class.getName(), so.getComponent().getClassName());
        assertEquals("request", so.getStringExtra("source"));
        assertEquals(id, so.getStringExtra("sr_id"));
        assertEquals("SR9", so.getStringExtra("sr_number"));
        assertEquals("Wipers", so.getStringExtra("description"));

        // A confirmed delete removes the row from the list and from the local open list, and is
        // then pushed, so the row disappears from StandIn.
        choose(rowMenu(list, 0), R.id.delete);
        confirm();
        assertTrue(column(list, R.id.tv1).isEmpty());
        assertTrue(new ServiceRequestDB(context).getOpenOrderList().isEmpty());
        ScreenWait.until("the pushed delete", () -> StandIn.find(TABLE, "id", id).isEmpty());
    }
}
