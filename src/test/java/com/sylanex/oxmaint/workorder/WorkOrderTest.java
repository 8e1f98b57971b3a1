package com.sylanex.oxmaint.workorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.database.wo_database.TaskDB;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.retrofit_class.RetrofitApiClient;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;
import com.sylanex.oxmaint.workorder.task.HVI_WO_Task;
import com.sylanex.oxmaint.workorder.worker_dashboard.WorkOrderView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import standin.StandIn;

/** Work-order list (WorkOrderHome + Fragment_Open_Wo), its row menu, CreateWorkOrder, WorkOrderView. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {
    /**
     * Signed-in email, written into shared values and onto every seeded row and task.
     */
    private static final String ME = "me@fleet.example";
    /**
     * Application context, set in signIn before any helper uses it.
     */
    private Context context;

    /**
     * One server for the whole class; each test clears only the two work-order tables.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Before
    public void signIn() throws Exception {
        com.sylanex.oxmaint.service_order.SOTestSupport.forgetFileProviderRoots();
        StandIn.clearTable("HVI_Workorder");
        StandIn.clearTable("HVI_WO_Task");
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", ME);
        // The admin role is what makes the delete item visible in a row's menu; the delete test
        // switches to employee to see it hidden.
        new SharedValue(context).setValue("admin", "admin");
        // Both calls come after the sign-in values, and the Retrofit rebuild runs again for each
        // test because the app's Retrofit field is static.
        onWifi(context);
        retrofitCallsBackOnTheMainThread();
    }

    /**
     * Retrofit answers on the main thread only where the VM is Dalvik; under Robolectric it would
     * call back on OkHttp's thread. The app's client gets the main-thread executor Android gives it.
     */
    public static void retrofitCallsBackOnTheMainThread() {
        try {
            // Reflection is needed because the static retrofit field has no setter; getClient is
            // read first so a client exists to rebuild.
            Field field = RetrofitApiClient.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            Handler main = new Handler(Looper.getMainLooper());
            Retrofit retrofit = RetrofitApiClient.getClient();
            // No connection is kept from an earlier test (an upload cut short leaves one behind).
            ((OkHttpClient) retrofit.callFactory()).connectionPool().evictAll();
            // newBuilder keeps the same OkHttp call factory, so the pool emptied above is the one
            // the rebuilt client uses. Callbacks are posted to the main handler, so they run only
            // when the main looper is idled.
            field.set(null, retrofit.newBuilder().callbackExecutor(main::post).build());
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError so the test fails with its cause
            // instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The device is on Wi-Fi (Robolectric's default network is a slow mobile one). */
    static void onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, Wi-Fi type, subtype 0, available and connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Stores an approved, unarchived order with priority 2 and a fixed due date, and returns the
     * id that WorkOrderDB.save gives back. The extra arguments are name/value pairs: archive,
     * uploaded, android_path and pdf_url override the row, other names are ignored, and an odd
     * count throws on the missing value. The delete test waits for such a row to reach the
     * backend.
     */
    private String save(String number, String status, String vehicle, String created, String... extra) {
        HVI_Workorder wo = new HVI_Workorder();
        wo.setMaster_email(ME);
        wo.setWo_number(number);
        wo.setWo_title("Title " + number);
        wo.setWo_status(status);
        wo.setWo_priority("2");
        wo.setVehicle_number(vehicle);
        wo.setCreated_date(created);
        wo.setDue_date("24-Dec-2026");
        wo.setApproved("1");
        wo.setArchive("0");
        for (int i = 0; i < extra.length; i += 2) {
            if (extra[i].equals("archive")) wo.setArchive(extra[i + 1]);
            if (extra[i].equals("uploaded")) wo.setUploaded(extra[i + 1]);
            if (extra[i].equals("android_path")) wo.setAndroid_path(extra[i + 1]);
            if (extra[i].equals("pdf_url")) wo.setPdf_url(extra[i + 1]);
        }
        return new WorkOrderDB(context).save(wo);
    }

    private WorkOrderHome home(Intent intent) {
        WorkOrderHome home = Robolectric.buildActivity(WorkOrderHome.class, intent).setup().get();
        // Idling runs the list load queued during setup, so rows exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static RecyclerView list(WorkOrderHome home) {
        RecyclerView view = home.findViewById(R.id.mhistoryView);
        // Without a measure and a layout pass the RecyclerView creates no child views and
        // getChildCount stays 0; the 4000-pixel height gives room for the few rows these tests
        // seed.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 4000);
        return view;
    }

    /**
     * Reads the number shown on each laid-out row, in screen order.
     */
    private static List<String> numbers(WorkOrderHome home) {
        RecyclerView view = list(home);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            out.add(((TextView) view.getChildAt(i).findViewById(R.id.tv_wo_number)).getText().toString());
        }
        return out;
    }

    private static PopupMenu rowMenu(WorkOrderHome home, int row) {
        // Tapping the row's action view shows its popup, which the shadow keeps as the latest one.
        list(home).getChildAt(row).findViewById(R.id.action).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int itemId) {
        MenuItem item = popup.getMenu().findItem(itemId);
        // The popup's listener is called directly with the item; findItem returns null for an id
        // the menu does not have.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message view of whatever dialog was shown last.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listShowsOpenOrdersNewestFirstAndAddOpensTheForm() {
        // WO-B is created later, so it is expected first.
        save("WO-A", "1", "TRUCK-1", "01-Dec-2026 09:00 AM");
        save("WO-B", "2", "TRUCK-2", "03-Dec-2026 09:00 AM");
        WorkOrderHome home = home(new Intent());
        assertEquals(List.of("WO-B", "WO-A"), numbers(home));
        assertEquals(View.GONE, home.findViewById(R.id.no_data).getVisibility());

        // The add button must open the form in insert mode.
        home.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateWorkOrder.class.getName(), next.getComponent().getClassName());
        assertEquals("insert", next.getStringExtra("source"));
    }

    @Test
    public void listRulesPickRowsByStatusArchiveAndMode() {
        // With no rows stored, the empty view shows.
        assertEquals(View.VISIBLE, home(new Intent()).findViewById(R.id.no_data).getVisibility());
        // Status codes as the rules below show: 1 open, 2 in progress, 3 on hold, 4 done, 7
        // closed; ARCH is open but archived.
        save("OPEN", "1", "V1", "01-Dec-2026 09:00 AM", "uploaded", "0");
        save("WIP", "2", "V2", "02-Dec-2026 09:00 AM", "uploaded", "1");
        save("HOLD", "3", "V3", "03-Dec-2026 09:00 AM");
        save("DONE", "4", "V4", "04-Dec-2026 09:00 AM", "uploaded", "0");
        save("CLOSED", "7", "V5", "05-Dec-2026 09:00 AM");
        save("ARCH", "1", "V6", "06-Dec-2026 09:00 AM", "archive", "1", "uploaded", "0");

        // The default list keeps only statuses 1 to 3 that are not archived, newest first, so
        // DONE, CLOSED and ARCH are left out.
        assertEquals(List.of("HOLD", "WIP", "OPEN"), numbers(home(new Intent())));
        assertEquals(List.of("WIP"), numbers(home(new Intent().putExtra("source", "wip"))));
        assertEquals(List.of("HOLD"), numbers(home(new Intent().putExtra("source", "on_hold"))));

        // Sync mode lists the two unarchived rows whose uploaded value is "0", DONE and OPEN,
        // whatever their status. WIP is uploaded, HOLD and CLOSED have no uploaded value, and ARCH
        // is archived.
        WorkOrderHome sync = home(new Intent().putExtra("sync_data", "sync_data"));
        assertEquals(List.of("DONE", "OPEN"), numbers(sync));
        Menu menu = rowMenu(sync, 1).getMenu();
        // In sync mode a row's menu offers only the upload item.
        assertTrue(menu.findItem(R.id.item4).isVisible());
        for (int id : new int[]{R.id.item0, R.id.item1, R.id.item2, R.id.item3, R.id.item5}) {
            assertFalse(menu.findItem(id).isVisible());
        }
    }

    @Test
    public void searchFiltersAndTheThreeSortsReorder() throws Exception {
        save("WO10", "1", "TRUCK-2", "01-Dec-2026 09:00 AM");
        save("WO9", "1", "TRUCK-10", "03-Dec-2026 09:00 AM");
        save("WO2", "1", "CRANE-1", "02-Dec-2026 09:00 AM");
        WorkOrderHome home = home(new Intent());
        // Newest creation first: WO9, then WO2, then WO10.
        assertEquals(List.of("WO9", "WO2", "WO10"), numbers(home));

        EditText search = home.findViewById(R.id.search);
        // The match is case-insensitive and on the vehicle, so both TRUCK rows stay and CRANE-1
        // drops out.
        search.setText("truck");
        ScreenWait.until("the filter", () -> numbers(home).equals(List.of("WO9", "WO10")));
        search.setText("");
        ScreenWait.until("the reset", () -> numbers(home).size() == 3);

        // Dialog position 0 orders by newest creation. Position 1 orders by number with digits
        // compared as numbers (2, 9, 10). Position 2 orders by vehicle the same way (CRANE-1,
        // TRUCK-2, TRUCK-10). The loop reuses one screen, so each sort starts from the previous
        // order.
        String[][] expected = {{"WO9", "WO2", "WO10"}, {"WO2", "WO9", "WO10"}, {"WO2", "WO10", "WO9"}};
        for (int sort = 2; sort >= 0; sort--) {
            home.findViewById(R.id.imgSort).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Clicking the dialog's list item at the given position picks that sort.
            dialog.getListView().performItemClick(null, sort, sort);
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(expected[sort], numbers(home).toArray());
        }
    }

    @Test
    public void viewSyncsTheChildRowsThenShowsTheOrderAndItsTasks() throws Exception {
        String id = save("WO-V", "2", "TRUCK-7", "01-Dec-2026 09:00 AM");
        portalTask(id, "Change oil", "4");
        portalTask(id, "Check brakes", "1");
        WorkOrderHome home = home(new Intent());

        // View first shows a progress dialog while the order's tasks are pulled into TaskDB. The
        // next screen starts only after a delay, which idleFor covers.
        choose(rowMenu(home, 0), R.id.item0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ScreenWait.until("the task pull", () -> new TaskDB(context).getTaskWOList(id).size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkOrderView.class.getName(), next.getComponent().getClassName());
        // The view screen gets the local row id, not the order number.
        assertEquals(id, next.getStringExtra("wo_row_id"));

        WorkOrderView view = Robolectric.buildActivity(WorkOrderView.class, next).setup().get();
        assertEquals("WO-V", ((TextView) view.findViewById(R.id.tv_wo_number)).getText().toString());
        // Status "2" is shown as In progress; task status "4" reads Completed and "1" reads Open.
        assertEquals("In progress", ((TextView) view.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("TRUCK-7", ((TextView) view.findViewById(R.id.tv_vehicle)).getText().toString());
        android.widget.LinearLayout tasks = view.findViewById(R.id.task_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tasks.getChildCount(); i++) {
            shown.add(((TextView) tasks.getChildAt(i)).getText().toString());
        }
        // Sorted because the order in which pulled tasks are added is not checked.
        shown.sort(null);
        assertEquals(List.of("Change oil - Completed", "Check brakes - Open"), shown);
    }

    /** A task row as the web portal would store it on the backend. */
    private static void portalTask(String woId, String name, String status) {
        HVI_WO_Task task = new HVI_WO_Task();
        task.setMaster_email(ME);
        task.setWo_id(woId);
        task.setTask_name(name);
        task.setTask_status(status);
        task.setArchive("0");
        StandIn.putRow("HVI_WO_Task", task);
    }

    @Test
    public void createAndEditAWorkOrder() throws Exception {
        HVI_VehiclesInv truck = new HVI_VehiclesInv();
        truck.setVehicleSerial("TRUCK-9");
        truck.setVehicleName("Tipper");
        // Stored locally so the form can resolve the picked id to a serial.
        new VehicleDB(context).insert(truck);

        WorkOrderHome home = home(new Intent());
        home.findViewById(R.id.fab).performClick();
        Intent insert = shadowOf(home).getNextStartedActivity();
        CreateWorkOrder form = Robolectric.buildActivity(CreateWorkOrder.class, insert).setup().get();
        // The form fills in a generated number that starts with "WO".
        String number = ((EditText) form.findViewById(R.id.et_wo_number)).getText().toString();
        assertTrue(number.startsWith("WO"));

        // Saving with no title must set the required error and keep the form open.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(context.getString(R.string.required), String.valueOf(((TextInputLayout) form.findViewById(R.id.til_wo_title)).getError()));
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.et_wo_title)).setText("Replace tyre");
        ((Spinner) form.findViewById(R.id.sp_priority)).setSelection(2);
        form.findViewById(R.id.et_vehicle).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(VehicleList.class.getName(), pick.getComponent().getClassName());
        assertEquals("select", pick.getStringExtra("select"));
        // The picked vehicle returns as its local id under request code 301, and the form turns it
        // into the serial TRUCK-9.
        shadowOf(form).receiveResult(pick, 301, new Intent().putExtra("id", truck.getmId()));
        form.findViewById(R.id.et_due_date).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December because DatePicker months count from zero.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("24-Dec-2026", ((EditText) form.findViewById(R.id.et_due_date)).getText().toString());
        form.findViewById(R.id.btn_save).performClick();
        ScreenWait.until("the saved order", form::isFinishing);

        ScreenWait.until("the pushed insert", () -> !StandIn.find("HVI_Workorder", "wo_number", number).isEmpty());
        // Only one order exists, so the first open row is the one just saved, with new orders
        // getting status "1".
        HVI_Workorder saved = new WorkOrderDB(context).getOpenWorkorderList().get(0);
        assertEquals("Replace tyre", saved.getWo_title());
        assertEquals("3", saved.getWo_priority());
        assertEquals("1", saved.getWo_status());
        assertEquals("TRUCK-9", saved.getVehicle_number());

        WorkOrderHome list = home(new Intent());
        // Edit opens the form in update mode after a delay and puts the row id in
        // CreateWorkOrder's static wo_row_id.
        choose(rowMenu(list, 0), R.id.item1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent update = shadowOf(list).getNextStartedActivity();
        assertEquals("update", update.getStringExtra("source"));
        CreateWorkOrder edit = Robolectric.buildActivity(CreateWorkOrder.class, update).setup().get();
        assertEquals(saved.getmId(), CreateWorkOrder.wo_row_id);
        assertEquals("Replace tyre", ((EditText) edit.findViewById(R.id.et_wo_title)).getText().toString());
        ((Spinner) edit.findViewById(R.id.sp_status)).setSelection(2);
        edit.findViewById(R.id.btn_save).performClick();
        ScreenWait.until("the pushed update", () -> "3".equals(
                StandIn.find("HVI_Workorder", "id", saved.getmId()).get(0).get("wo_status").getAsString()));
        assertEquals(List.of(number), numbers(home(new Intent().putExtra("source", "on_hold"))));
    }

    @Test
    public void deleteAsksThenRemovesLocallyAndOnTheBackendButEmployeesCannot() throws Exception {
        String id = save("WO-D", "1", "V1", "01-Dec-2026 09:00 AM");
        // The delete is checked on the backend too, so the insert must land there first.
        ScreenWait.until("the pushed insert", () -> !StandIn.find("HVI_Workorder", "id", id).isEmpty());

        new SharedValue(context).setValue("admin", "employee");
        // An employee's row menu hides delete.
        assertFalse(rowMenu(home(new Intent()), 0).getMenu().findItem(R.id.item5).isVisible());

        new SharedValue(context).setValue("admin", "admin");
        WorkOrderHome home = home(new Intent());
        PopupMenu menu = rowMenu(home, 0);
        assertTrue(menu.getMenu().findItem(R.id.item5).isVisible());
        choose(menu, R.id.item5);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting asks first; only the positive button removes the row from the adapter, the
        // local database and then the backend.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(home).getAdapter().getItemCount());
        assertTrue(new WorkOrderDB(context).getWorkorderListByID(id).isEmpty());
        ScreenWait.until("the pushed delete", () -> StandIn.find("HVI_Workorder", "id", id).isEmpty());
    }

    /** Saves the CreateWorkOrder form that the intent opens, with a number and title; returns the stored row. */
    public static HVI_Workorder saveForm(Intent intent, String number) throws InterruptedException {
        CreateWorkOrder form = Robolectric.buildActivity(CreateWorkOrder.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_wo_number)).setText(number);
        ((EditText) form.findViewById(R.id.et_wo_title)).setText("Replace hydraulic hose");
        form.findViewById(R.id.btn_save).performClick();
        ScreenWait.until("the saved order", form::isFinishing);
        return new WorkOrderDB(form).getWorkorderListByNumber(number).get(0);
    }

    @Test
    public void pdfOpensTheStoredUrlElseTheLocalFileElseSaysNotAvailable() throws Exception {
        save("WO-U", "1", "V1", "03-Dec-2026 09:00 AM", "pdf_url", "https://maintapp.example/upload/workorder/x/WO-U.pdf");
        // This path does not exist, so WO-N has neither a URL nor a file.
        save("WO-N", "1", "V1", "01-Dec-2026 09:00 AM", "android_path", "/nowhere/WO-N.pdf");
        // Saving from the form writes a PDF file to android_path and leaves the row not uploaded.
        HVI_Workorder saved = saveForm(new Intent().putExtra("source", "insert"), "WO-101");
        assertEquals("0", saved.getUploaded());
        assertTrue(new String(Files.readAllBytes(new File(saved.getAndroid_path()).toPath())).startsWith("%PDF"));
        // Row order is WO-101, the newest, then WO-U, then WO-N.
        WorkOrderHome home = home(new Intent());

        // A stored URL wins: the PDF item opens it directly.
        choose(rowMenu(home, 1), R.id.item2);
        Intent url = shadowOf(home).getNextStartedActivity();
        assertEquals("https://maintapp.example/upload/workorder/x/WO-U.pdf", url.getDataString());

        // Without a URL the local file is opened through the app's content provider as a PDF view
        // intent.
        choose(rowMenu(home, 0), R.id.item2);
        Intent local = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, local.getAction());
        assertEquals("application/pdf", local.getType());
        assertEquals("content://com.sylanex.oxmaint.provider/app_files/WorkOrderPDF/" + new File(saved.getAndroid_path()).getName(),
                local.getDataString());

        // With neither a URL nor a file, a not-available dialog is shown.
        choose(rowMenu(home, 2), R.id.item2);
        assertEquals(context.getString(R.string.pdf_not_available), dialogMessage());
    }

    @Test
    public void uploadStoresThePdfOnTheServerAndMarksTheRowUploaded() throws Exception {
        // The slash in the number does not reach the uploaded file name.
        String id = saveForm(new Intent().putExtra("source", "insert"), "WO/7").getmId();
        WorkOrderHome home = home(new Intent());

        choose(rowMenu(home, 0), R.id.item4);
        shadowOf(Looper.getMainLooper()).idle();
        ScreenWait.until("the upload", () -> "1".equals(new WorkOrderDB(context).getWoModelByID(id).getUploaded()));
        HVI_Workorder row = new WorkOrderDB(context).getWoModelByID(id);
        // The URL must match a folder built from the email with its punctuation removed and a name
        // built from the number without its slash plus digits, which the message shows when it
        // does not.
        assertTrue(row.getPdf_url(), row.getPdf_url().matches(
                "https://maintapp\\.example/upload/workorder/mefleetexample/-WO7_\\d+\\.pdf"));
        // Reading the URL back proves the server stored the PDF bytes and not only a name.
        try (InputStream in = new URL(row.getPdf_url()).openStream()) {
            assertTrue(new String(in.readAllBytes()).startsWith("%PDF"));
        }
        // Once uploaded, the row menu hides upload.
        assertFalse(rowMenu(home, 0).getMenu().findItem(R.id.item4).isVisible());
    }

    @Test
    public void failedUploadKeepsTheRowNotUploadedAndWithoutARemoteUrl() throws Exception {
        // The PDF has gone from the device, so the upload call fails before any reply.
        String id = save("WO-F", "1", "V1", "01-Dec-2026 09:00 AM", "uploaded", "0", "android_path",
                new File(context.getExternalFilesDir(null), "gone.pdf").getPath());
        // A missing file fails the call, and the row must stay not uploaded with no URL.
        uploadFails(home(new Intent()), id);
    }

    /** Upload from the first row's menu shows the failure alert; the row stays not uploaded, with no remote URL. */
    private WorkOrderHome uploadFails(WorkOrderHome home, String id) throws Exception {
        // The failure is reported by an AlertDialog, so the wait ends only once one has been
        // shown.
        choose(rowMenu(home, 0), R.id.item4);
        ScreenWait.until("the failure alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(context.getString(R.string.uploading_failed), dialogMessage());
        HVI_Workorder row = new WorkOrderDB(context).getWoModelByID(id);
        assertEquals("0", row.getUploaded());
        assertNull(row.getPdf_url());
        return home;
    }

    @Test
    public void refusedUploadOrNoLocalPdfKeepsTheRowNotUploaded() throws Exception {
        File pdf = new File(context.getExternalFilesDir(null), "refused.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        // the server refuses the PDF name, which takes the space of the vehicle number
        String id = save("WO-R", "1", "TRK 7", "02-Dec-2026 09:00 AM", "uploaded", "0", "android_path", pdf.getPath());
        save("WO-P", "1", "V1", "01-Dec-2026 09:00 AM", "uploaded", "0");
        WorkOrderHome home = uploadFails(home(new Intent()), id);

        // WO-P has no android_path, so upload says the PDF is not available instead of calling the
        // server.
        choose(rowMenu(home, 1), R.id.item4);
        assertEquals(context.getString(R.string.pdf_not_available), dialogMessage());
    }

    @Test
    public void uploadAnsweredAfterTheScreenIsClosedStillMarksTheRow() throws Exception {
        String id = saveForm(new Intent().putExtra("source", "insert"), "WO/8").getmId();
        ActivityController<WorkOrderHome> screen = Robolectric.buildActivity(WorkOrderHome.class, new Intent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        choose(rowMenu(screen.get(), 0), R.id.item4);
        // The screen is destroyed before the reply, and the row must still be marked uploaded, so
        // the marking cannot depend on the activity being alive.
        screen.pause().stop().destroy();
        ScreenWait.until("the upload", () -> "1".equals(new WorkOrderDB(context).getWoModelByID(id).getUploaded()));
    }
}
