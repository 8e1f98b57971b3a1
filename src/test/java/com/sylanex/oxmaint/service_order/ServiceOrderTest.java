/*
 * Drives the app's service-order screens under Robolectric the way a user would, against the
 * StandIn backend that runs once for the whole class. Each test signs in under a fresh email and
 * seeds rows through ServiceOrderDB, SOTaskDB, ServiceRequestDB or TeamDB. It then builds SOHome,
 * CreateSO, CreateSOTask or PhotoEditorActivity from the intents the previous screen started, and
 * hands each screen's result back with answer. Checks read three places: list views measured by
 * hand so every row is bound, the local databases, and what StandIn received or stored, including
 * uploaded PDF files. Work the app finishes off the main thread is awaited with ScreenWait.until
 * rather than a single looper idle.
 */
package com.sylanex.oxmaint.service_order;

import static com.sylanex.oxmaint.service_order.SOTestSupport.answer;
import static com.sylanex.oxmaint.service_order.SOTestSupport.clickButton;
import static com.sylanex.oxmaint.service_order.SOTestSupport.clickListItem;
import static com.sylanex.oxmaint.service_order.SOTestSupport.latestAlert;
import static com.sylanex.oxmaint.service_order.SOTestSupport.pickMenuItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.service_order.service_task.CreateSOTask;
import com.sylanex.oxmaint.service_order.service_task.HVI_SO_Task;
import com.sylanex.oxmaint.service_order.service_task.SOTaskDB;
import com.sylanex.oxmaint.service_request.HVI_ServiceRequest;
import com.sylanex.oxmaint.service_request.ServiceRequestActivity;
import com.sylanex.oxmaint.service_request.ServiceRequestDB;
import com.sylanex.oxmaint.team_managemant.HVI_AccessControl;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.image_editor.PhotoEditorActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.ServiceOrderUpload;
import standin.StandIn;

/** Service orders as a user meets them: SOHome's tabs, the order form, its tasks, the PDF. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderTest {
    /**
     * The Robolectric application each test runs in; signIn sets it before any helper uses it.
     */
    private Application app;
    /**
     * This test's sign-in email. Every seeded row gets it as master_email, and the upload folder
     * name is derived from it.
     */
    private String email;

    /** The company logo the portal stores and the PDF shows (ServiceOrderPDF's default URL). */
    private static final File LOGO = new File(StandIn.dir(), "files/upload/logo/heavylogo.png");

    /**
     * Runs once for the class, so every test shares the backend and the logo file. Any route a
     * test replaces must therefore be restored before that test ends.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
        // Written after StandIn.start so the logo sits inside StandIn.dir() before any order is
        // printed; the picture is 60 by 30 pixels, with its left half one colour and its right
        // half another.
        SOTestSupport.writeJpeg(LOGO, 60, 30);
    }

    @AfterClass
    public static void stopBackend() {
        // The logo is removed before the backend stops, the reverse of the start order.
        LOGO.delete();
        StandIn.stop();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // System.nanoTime makes the address differ between tests, so rows one test seeds or syncs
        // carry a master_email that no other test uses.
        email = "so" + System.nanoTime() + "@fleet.example";
        // Stored through SharedValue, which the screens read back: userID becomes created_by, and
        // the create test checks it as boss01.
        SharedValue shared = new SharedValue(app);
        shared.setValue("userEmail", email);
        shared.setValue("userID", "boss01");
        // Both permissions are granted up front, because the task test expects the camera and
        // gallery choices to start their intents at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Must run before any screen in this test asks FileProvider for a camera URI. Otherwise
        // the cached root would still point at the folder an earlier test used.
        SOTestSupport.forgetFileProviderRoots();
        // Every test starts online on Wi-Fi. Tests that check an offline refusal call
        // online(false) and then switch back.
        online(true);
    }

    /** On Wi-Fi (Robolectric's default network is a slow EDGE link, which the form refuses) or offline. */
    private void online(boolean wifi) {
        // With wifi false no active network is set at all, which is the offline case. With true, a
        // connected TYPE_WIFI network with subtype 0 is set and reports itself available.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // ------------------------------------------------------------------ seeding and reading

    private HVI_ServiceOrder order(String number, String title, String status, String customer, String created) {
        // Only number, title, status, customer and created date vary between tests; priority,
        // address, assignee and due date are fixed. As the home test shows, status 1 and 2 land on
        // the Open tab and 3 on Completed, and the created date decides the default order.
        HVI_ServiceOrder o = new HVI_ServiceOrder();
        o.setMaster_email(email);
        o.setSo_number(number);
        o.setSo_title(title);
        o.setSo_status(status);
        o.setSo_priority("Low");
        o.setCustomer_name(customer);
        o.setCustomer_address("1 Main St");
        o.setAssigned_name("Dana Tech");
        o.setDue_date("30-Dec-2026 05:00 PM");
        o.setCreated_date(created);
        return o;
    }

    private String save(HVI_ServiceOrder o) {
        // Returns the id ServiceOrderDB gives the row; later lookups through getWoModelByID and
        // the row-menu intent checks compare against it.
        return new ServiceOrderDB(app).save(o);
    }

    private void task(String soId, String name) {
        // Seeds a task straight into SOTaskDB with status 1 and an empty note. soId need not be a
        // saved order; taskCountsOfAnOrder passes plain labels.
        HVI_SO_Task t = new HVI_SO_Task();
        t.setMaster_email(email);
        t.setSo_id(soId);
        t.setTask_name(name);
        t.setNote("");
        t.setStatus("1");
        t.setCreated_date("01-Dec-2026 08:00 AM");
        new SOTaskDB(app).insert(t);
    }

    private SOHome openHome() {
        // SOHome is reached through MainActivity's service-order button, so the intent it is built
        // from is exactly the one the app starts. The assert fails early if that button leads
        // elsewhere.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_service_order).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SOHome.class.getName(), started.getComponent().getClassName());
        SOHome home = Robolectric.buildActivity(SOHome.class, started).setup().get();
        // Lets work posted to the main looper during setup run before callers read the tabs.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The tab's fragment (the pager makes the completed one when that tab is chosen). */
    private Fragment tab(SOHome home, int position) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling after select lets the pager create and attach the chosen fragment.
        // findFragmentByTag returns null for a tab whose fragment does not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static RecyclerView list(Fragment fragment) {
        // Robolectric runs no layout pass on its own, so the list is measured 1080 wide and up to
        // 20000 tall, then laid out. That binds a view holder for every row that fits;
        // findViewHolderForAdapterPosition returns null for positions that were never bound.
        RecyclerView list = fragment.getView().findViewById(R.id.mhistoryView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The order numbers the tab shows, top to bottom. */
    private static List<String> numbers(Fragment fragment) {
        RecyclerView list = list(fragment);
        List<String> shown = new ArrayList<>();
        // A list that is not VISIBLE counts as showing nothing, even if its adapter still holds
        // items. The empty search results rely on this.
        if (list.getVisibility() != View.VISIBLE) {
            return shown;
        }
        // Rows are read in adapter order, so the returned list reflects the sort currently chosen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tv_wo_number));
        }
        return shown;
    }

    private static View row(Fragment fragment, String number) {
        RecyclerView list = list(fragment);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows are matched by the text shown in tv_wo_number, not by stored id, so the number
            // must be unique among the visible rows.
            if (text(row, R.id.tv_wo_number).equals(number)) {
                return row;
            }
        }
        throw new AssertionError(number + " is not shown");
    }

    private static String text(View parent, int id) {
        // If the id is missing from that parent, the cast or getText throws and the test fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String pdfText(String path) throws Exception {
        PdfReader reader = new PdfReader(path);
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive, and
        // each page's text ends with a newline.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /** Adds a task through CreateSO's "Add task" button and the task form. */
    private void addTask(CreateSO form, String name, String note) {
        // The Add task click must start CreateSOTask for a result. getNextStartedActivityForResult
        // consumes that intent, so a later call sees the next one.
        form.findViewById(R.id.btn_task).performClick();
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CreateSOTask.class.getName(), started.getComponent().getClassName());
        CreateSOTask taskForm = Robolectric.buildActivity(CreateSOTask.class, started).setup().get();
        type(taskForm, R.id.et1, name);
        type(taskForm, R.id.et2, note);
        taskForm.findViewById(R.id.done).performClick();
        // done finishes the task form only when the name passes validation; an empty name leaves
        // the form open with a Required error, as the task test shows.
        assertTrue(taskForm.isFinishing());
        // The task form's own result code and intent, captured after done finishes it, are handed
        // to CreateSO, whose task list then holds the new task.
        answer(form, started, shadowOf(taskForm).getResultCode(), shadowOf(taskForm).getResultIntent());
    }

    private RecyclerView taskList(CreateSO form) {
        // The same manual measure and layout as list, applied to CreateSO's task list.
        RecyclerView list = form.findViewById(R.id.task_ListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static AlertDialog waitForSuccess() throws InterruptedException {
        // Success is recognised by a positive button reading View pdf, which both create and
        // update show. A dialog without that button, such as a validation alert, keeps the wait
        // going. Each check calls latestAlert, which idles the main looper first.
        ScreenWait.until("the success dialog", () -> {
            AlertDialog d = latestAlert();
            return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && "View pdf".contentEquals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        });
        // Fetches the dialog again, since the condition's local variable is not visible here.
        return latestAlert();
    }

    private static void pickDate(int year, int month, int day, int hour, int minute) {
        // The clicked field first opens a DatePickerDialog, and confirming it opens a
        // TimePickerDialog, so each dialog is fetched as the latest one only after an idle. Months
        // are zero-based as in DatePickerDialog, so 11 is shown as Dec. Hours are 24-hour, so hour
        // 15 with minute 30 shows as 03:30 PM.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeShowsOpenAndCompletedTabsSearchesBothAndSortsThreeWays() throws Exception {
        // Three orders: SO12 and SO3 are open with statuses 2 and 1, and SO5 is completed with
        // status 3. Their created dates make SO12 the newest and SO3 the oldest.
        save(order("SO3", "Pump repair", "1", "Zeta Farms", "10-Dec-2026 09:00 AM"));
        save(order("SO12", "Belt change", "2", "Alpha Mills", "12-Dec-2026 09:00 AM"));
        save(order("SO5", "Filter swap", "3", "Mid Works", "11-Dec-2026 09:00 AM"));

        SOHome home = openHome();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("Open", tabs.getTabAt(0).getText().toString());
        assertEquals("Completed", tabs.getTabAt(1).getText().toString());
        Fragment open = tab(home, 0);
        // The default order is newest created first, hence SO12 before SO3.
        assertEquals(List.of("SO12", "SO3"), numbers(open));
        Fragment completed = tab(home, 1);
        assertEquals(List.of("SO5"), numbers(completed));
        // A completed row shows a completion label in tv_date.
        assertTrue(text(row(completed, "SO5"), R.id.tv_date).startsWith("Completed On "));

        String[] sorts = {"Date", "SO number", "Customer name"};
        home.findViewById(R.id.imgSort).performClick();
        AlertDialog sort = latestAlert();
        // The sort dialog is a plain list of three labels in this order; clickListItem below picks
        // them by position.
        assertEquals(3, sort.getListView().getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(sorts[i], sort.getListView().getAdapter().getItem(i));
        }
        clickListItem(sort, 1);
        // Sorting by SO number compares the numeric part, so 3 comes before 12; a plain string
        // sort would put SO12 first.
        assertEquals(List.of("SO3", "SO12"), numbers(open));
        home.findViewById(R.id.imgSort).performClick();
        clickListItem(latestAlert(), 2);
        // Sorting by customer name puts Alpha Mills (SO12) before Zeta Farms (SO3).
        assertEquals(List.of("SO12", "SO3"), numbers(open));
        home.findViewById(R.id.imgSort).performClick();
        clickListItem(latestAlert(), 0);
        // Going back to date restores the newest-first order.
        assertEquals(List.of("SO12", "SO3"), numbers(open));

        // The search box filters both tabs at once: pump matches only SO3's title on Open and
        // leaves Completed empty.
        type(home, R.id.search, "pump");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("SO3"), numbers(open));
        assertEquals(List.of(), numbers(completed));
        // Here the box is emptied before every new query, so each query starts from the full
        // lists.
        type(home, R.id.search, "");
        type(home, R.id.search, "filter");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), numbers(open));
        assertEquals(List.of("SO5"), numbers(completed));
        type(home, R.id.search, "");
        shadowOf(Looper.getMainLooper()).idle();
        // An empty query brings back the full Open list in the last chosen order.
        assertEquals(List.of("SO12", "SO3"), numbers(open));
    }

    @Test
    public void createdOrderIsSavedSyncedPrintedUploadedAndOffersItsPdf() throws Exception {
        // One team member, so the assignee picker holds a single row at position 0.
        HVI_AccessControl member = new HVI_AccessControl();
        member.setMaster_email(email);
        member.setName("Dana Tech");
        member.setEmailid("dana@fleet.example");
        new TeamDB(app).insert(member);

        SOHome home = openHome();
        home.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        // The floating button starts CreateSO for a result with source insert, the mode for a new
        // order.
        assertEquals("insert", started.getStringExtra("source"));
        CreateSO form = Robolectric.buildActivity(CreateSO.class, started).setup().get();
        // The order number is generated when the form opens, before anything is saved; the saved
        // order must carry the same number.
        String number = text(form.getWindow().getDecorView(), R.id.view_so_number);
        assertTrue(number.matches("SO\\d+"));

        // Validation runs in steps. An empty title sets Required on til1 before anything else is
        // checked. With a title but no task, an alert asks for at least one task.
        form.findViewById(R.id.btn_create).performClick();
        assertEquals("Required", ((TextInputLayout) form.findViewById(R.id.til1)).getError().toString());
        type(form, R.id.et1, "Replace pump seal");
        form.findViewById(R.id.btn_create).performClick();
        assertEquals("Create at least one task", SOTestSupport.message(latestAlert()));
        // The positive button only closes the alert; the form stays open.
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        addTask(form, "Drain the pump", "Close valve 2 first");
        assertEquals(1, taskList(form).getAdapter().getItemCount());
        type(form, R.id.et2, "Seal leaks at the shaft");

        form.findViewById(R.id.et3).performClick();
        AlertDialog team = latestAlert();
        RecyclerView members = team.findViewById(R.id.list);
        // The picker's list sits inside a dialog, so it is measured and laid out by hand before
        // its first row can be clicked.
        members.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        members.layout(0, 0, 1000, members.getMeasuredHeight());
        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a member closes the dialog and writes the member's name into et3.
        assertFalse(team.isShowing());
        assertEquals("Dana Tech", text(form.getWindow().getDecorView(), R.id.et3));

        form.findViewById(R.id.et5).performClick();
        // Both et5 and et4 open the date picker and then the time picker; see pickDate.
        pickDate(2026, 11, 20, 9, 5);
        form.findViewById(R.id.et4).performClick();
        pickDate(2026, 11, 22, 15, 30);
        assertEquals("20-Dec-2026 09:05 AM", text(form.getWindow().getDecorView(), R.id.et5));
        assertEquals("22-Dec-2026 03:30 PM", text(form.getWindow().getDecorView(), R.id.et4));

        form.findViewById(R.id.et6).performClick();
        // Position 2 of the priority list is High.
        clickListItem(latestAlert(), 2);
        assertEquals("High", text(form.getWindow().getDecorView(), R.id.et6));
        form.findViewById(R.id.chip_status).performClick();
        // The status chip opens a popup menu. In progress is stored as status 2, as the saved
        // order shows below.
        assertTrue(pickMenuItem(R.id.status_in_progress));
        assertEquals("In progress", ((Chip) form.findViewById(R.id.chip_status)).getText().toString());
        type(form, R.id.et_client1, "Zeta Farms");
        type(form, R.id.et_client2, "4 Mill Road");

        // With a title, a task, a Wi-Fi network and the other fields set, create saves the order
        // locally and prints the PDF; upload and sync finish later, so the steps below wait for
        // them.
        form.findViewById(R.id.btn_create).performClick();
        AlertDialog done = waitForSuccess();
        assertEquals("Service order generated", SOTestSupport.message(done));

        List<HVI_ServiceOrder> saved = new ServiceOrderDB(app).getOpenOrderList();
        // Status 2 keeps the new order among open orders, which is why getOpenOrderList returns
        // it.
        assertEquals(1, saved.size());
        HVI_ServiceOrder so = saved.get(0);
        assertEquals(number, so.getSo_number());
        assertEquals("Dana Tech", so.getAssigned_name());
        assertEquals("2", so.getSo_status());
        assertEquals("High", so.getSo_priority());
        assertEquals("boss01", so.getCreated_by());
        String folder = email.replaceAll("[@.]", "");

        // android_path points at the PDF written on the device. Its text must hold the title, the
        // status line, the task's name and note, and the customer.
        String pdf = pdfText(so.getAndroid_path());
        assertTrue(pdf, pdf.contains("Replace pump seal"));
        assertTrue(pdf, pdf.contains("Status : In progress"));
        assertTrue(pdf, pdf.contains("Drain the pump"));
        assertTrue(pdf, pdf.contains("Close valve 2 first"));
        assertTrue(pdf, pdf.contains("Zeta Farms"));

        // The upload arrives as a file under StandIn.dir(), named from pdf_name plus .pdf inside
        // the user's folder.
        File uploaded = new File(StandIn.dir(), "files/upload/service_order/" + folder + "/" + so.getPdf_name() + ".pdf");
        ScreenWait.until("the upload", uploaded::isFile);
        String url = "https://cmms.example/upload/service_order/" + folder + "/" + so.getPdf_name() + ".pdf";
        // After the upload, the public URL is written back to the local row. The condition reloads
        // the row on each check.
        ScreenWait.until("the stored URL", () -> url.equals(new ServiceOrderDB(app).getWoModelByID(so.getmId()).getPdf_url()));
        // The uploaded bytes must equal the local PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(so.getAndroid_path()).toPath()), Files.readAllBytes(uploaded.toPath()));
        // The order row reaches the backend's HVI_ServiceOrder table under the same id.
        ScreenWait.until("the synced order", () -> !StandIn.find("HVI_ServiceOrder", "id", so.getmId()).isEmpty());
        assertEquals("Replace pump seal", StandIn.find("HVI_ServiceOrder", "id", so.getmId()).get(0).get("so_title").getAsString());

        // View pdf starts an ACTION_VIEW for the local file as application/pdf, and the form then
        // finishes.
        clickButton(done, DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(so.getAndroid_path())), view.getData());
        assertEquals("application/pdf", view.getType());
        assertTrue(form.isFinishing());
    }

    @Test
    public void logoTheLibraryRejectsStillPrintsAndARefusedUploadStoresNoUrl() throws Exception {
        // a lossless JPEG, which the PDF library does not support
        File logo = new File(StandIn.dir(), "files/upload/logo/lossless.jpg");
        Files.write(logo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xC3, 0, 11, 8, 0, 16, 0, 16, 1, 1, 17, 0});
        // The logo entry in the OXmaint shared preferences replaces the default logo URL. Its path
        // maps to the file just written under StandIn.dir().
        app.getSharedPreferences("OXmaint", 0).edit().putString("logo", "https://cmms.example/upload/logo/lossless.jpg").commit();
        AtomicBoolean refused = new AtomicBoolean();
        // The upload route is replaced to answer 500 and to record that a request came in, so the
        // test can wait for the refusal.
        StandIn.route("POST", "/upload/uploadso.php", request -> {
            refused.set(true);
            return StandIn.Reply.error(500, "disk full");
        });
        try {
            // CreateSO is built directly with source insert, without going through SOHome.
            CreateSO form = Robolectric.buildActivity(CreateSO.class, new Intent(app, CreateSO.class).putExtra("source", "insert")).setup().get();
            type(form, R.id.et1, "Grease axles");
            addTask(form, "Front axle", "");
            form.findViewById(R.id.btn_create).performClick();
            // Printing must not fail on the rejected logo: the success dialog still appears.
            waitForSuccess();
            // Waiting for the refusal makes sure the upload attempt is over before pdf_url is
            // read.
            ScreenWait.until("the refused upload", refused::get);
            HVI_ServiceOrder so = new ServiceOrderDB(app).getOpenOrderList().get(0);
            assertTrue(pdfText(so.getAndroid_path()).contains("Grease axles"));
            // A failed upload leaves pdf_url null rather than storing a URL.
            assertNull(so.getPdf_url());
        } finally {
            // Runs even when an assertion fails. It registers ServiceOrderUpload's route again so
            // later tests upload normally, and removes the logo file.
            new ServiceOrderUpload().register();
            logo.delete();
        }
    }

    @Test
    public void editingAnOrderToCompleteStampsItAndCompletesItsRequest() throws Exception {
        // The request starts at status 2; completing the linked order must move it to 3.
        HVI_ServiceRequest request = new HVI_ServiceRequest();
        request.setMaster_email(email);
        request.setRequest_number("SR7");
        request.setStatus("2");
        String requestId = new ServiceRequestDB(app).insert(request);
        HVI_ServiceOrder seeded = order("SO40", "Fix gate", "1", "Gate Co", "05-Dec-2026 10:00 AM");
        seeded.setRequest_id(requestId);
        // pdf_name is seeded so the test can check that an update keeps it.
        seeded.setPdf_name("SO40_1700000000");
        String id = save(seeded);
        task(id, "Oil hinges");

        SOHome home = openHome();
        // Tapping an open row starts CreateSO for a result in update mode.
        row(tab(home, 0), "SO40").performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("update", started.getStringExtra("source"));
        CreateSO form = Robolectric.buildActivity(CreateSO.class, started).setup().get();
        assertEquals("Update so", text(form.getWindow().getDecorView(), R.id.bar_title));
        assertEquals("Fix gate", text(form.getWindow().getDecorView(), R.id.et1));
        // In update mode btn_update is shown, the title bar reads Update so, and the fields and
        // tasks are loaded from the stored row.
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_update).getVisibility());
        assertEquals(1, taskList(form).getAdapter().getItemCount());

        type(form, R.id.et1, "Fix gate and latch");
        form.findViewById(R.id.chip_status).performClick();
        assertTrue(pickMenuItem(R.id.status_complete));
        // Offline, the update click leaves the request's status at 2, and no success dialog is
        // awaited.
        online(false);
        form.findViewById(R.id.btn_update).performClick();
        assertEquals("2", new ServiceRequestDB(app).getSRModelByID(requestId).getStatus());
        online(true);
        form.findViewById(R.id.btn_update).performClick();
        AlertDialog done = waitForSuccess();
        assertEquals("Service order updated", SOTestSupport.message(done));

        // The update is stored in the background; status 3 in the local row shows it has been
        // saved.
        ScreenWait.until("the stored update", () -> "3".equals(new ServiceOrderDB(app).getWoModelByID(id).getSo_status()));
        HVI_ServiceOrder so = new ServiceOrderDB(app).getWoModelByID(id);
        assertEquals("Fix gate and latch", so.getSo_title());
        // Completing stamps a completion date, and the PDF prints the same string after Completion
        // date, followed by two spaces.
        assertNotNull(so.getCompletion_date());
        assertEquals("SO40_1700000000", so.getPdf_name());
        assertEquals("3", new ServiceRequestDB(app).getSRModelByID(requestId).getStatus());
        String pdf = pdfText(so.getAndroid_path());
        assertTrue(pdf, pdf.contains("Status : Complete"));
        // The PDF line is matched with exactly two spaces between the colon and the stored date.
        assertTrue(pdf, pdf.contains("Completion date :  " + so.getCompletion_date()));

        // The negative button closes the dialog and finishes the form without opening the PDF.
        clickButton(done, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
        // Even a cancelled result hands control back to SOHome, after which SO40 has moved from
        // Open to Completed.
        answer(home, started, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), numbers(tab(home, 0)));
        assertEquals(List.of("SO40"), numbers(tab(home, 1)));
        // The backend copy receives status 3 as well.
        ScreenWait.until("the synced completion", () -> "3".equals(StandIn.find("HVI_ServiceOrder", "id", id).get(0).get("so_status").getAsString()));
    }

    @Test
    public void tasksAreAddedWithPhotosEditedRestatusedAndDeletedInsideTheForm() throws Exception {
        // A resolvable camera activity is registered for ACTION_IMAGE_CAPTURE, so the form's
        // camera choice has somewhere to go.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.buildContentProvider(SOTestSupport.MediaProvider.class).create(MediaStore.AUTHORITY);

        CreateSO form = Robolectric.buildActivity(CreateSO.class, new Intent(app, CreateSO.class).putExtra("source", "insert")).setup().get();
        form.findViewById(R.id.btn_task).performClick();
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        // CreateSO passes the id of the order being created as so_id, and tasks are stored under
        // that id before the order itself exists.
        String soId = started.getStringExtra("so_id");
        CreateSOTask taskForm = Robolectric.buildActivity(CreateSOTask.class, started).setup().get();
        taskForm.findViewById(R.id.done).performClick();
        assertEquals("Required", ((TextInputLayout) taskForm.findViewById(R.id.til1)).getError().toString());
        type(taskForm, R.id.et1, "Replace filter");

        // camera: the photo lands in the file the camera was given
        taskForm.findViewById(R.id.cam1).performClick();
        // A task without a photo offers two choices: camera at position 0 and gallery at position
        // 1.
        assertEquals(2, latestAlert().getListView().getAdapter().getCount());
        clickListItem(latestAlert(), 0);
        Intent capture = shadowOf(taskForm).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture URI's path starts with /app_files/, which maps onto
        // getExternalFilesDir(null). Stripping that prefix gives the real file; for example,
        // /app_files/a.jpg becomes a.jpg in that folder.
        File photo = new File(app.getExternalFilesDir(null), output.getPath().substring("/app_files/".length()));
        SOTestSupport.writeJpeg(photo, 40, 20);
        // A camera result carries no data intent; the form reads the file it named in
        // EXTRA_OUTPUT.
        answer(taskForm, capture, Activity.RESULT_OK, null);
        taskForm.findViewById(R.id.done).performClick();
        answer(form, started, shadowOf(taskForm).getResultCode(), shadowOf(taskForm).getResultIntent());
        HVI_SO_Task stored = new SOTaskDB(app).getTaskWOList(soId).get(0);
        // The stored image is that file's absolute path, and a new task starts with status 1.
        assertEquals(photo.getAbsolutePath(), stored.getImage());
        assertEquals("1", stored.getStatus());

        // edit: the stored photo is kept, then replaced by the editor's copy, then by a gallery pick
        RecyclerView tasks = taskList(form);
        // Each task row's action button opens a popup menu that holds edit and delete.
        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        assertTrue(pickMenuItem(R.id.edit));
        Intent edit = shadowOf(form).getNextStartedActivityForResult().intent;
        // Edit reopens CreateSOTask with task_id set to the stored task's id, and the form is
        // prefilled from that task.
        assertEquals(stored.getmId(), edit.getStringExtra("task_id"));
        CreateSOTask editForm = Robolectric.buildActivity(CreateSOTask.class, edit).setup().get();
        assertEquals("Replace filter", text(editForm.getWindow().getDecorView(), R.id.et1));
        type(editForm, R.id.et2, "Use the blue one");
        editForm.findViewById(R.id.cam1).performClick();
        // With a photo present, the dialog grows to four choices: camera, gallery, edit at
        // position 2 and remove at position 3.
        assertEquals(4, latestAlert().getListView().getAdapter().getCount());
        clickListItem(latestAlert(), 2);
        Intent editor = shadowOf(editForm).getNextStartedActivityForResult().intent;
        // The editor is given the stored photo's path.
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        PhotoEditorActivity photoEditor = Robolectric.buildActivity(PhotoEditorActivity.class, editor).setup().get();
        photoEditor.findViewById(R.id.editor_rotate).performClick();
        photoEditor.findViewById(R.id.editor_save).performClick();
        // Saving returns the edited copy's path in imurl, and that file must exist.
        String edited = shadowOf(photoEditor).getResultIntent().getStringExtra("imurl");
        assertTrue(new File(edited).isFile());
        answer(editForm, editor, shadowOf(photoEditor).getResultCode(), shadowOf(photoEditor).getResultIntent());
        editForm.findViewById(R.id.done).performClick();
        answer(form, edit, shadowOf(editForm).getResultCode(), shadowOf(editForm).getResultIntent());
        stored = new SOTaskDB(app).getTaskModelById(stored.getmId());
        assertEquals("Use the blue one", stored.getNote());
        // After done, both the new note and the editor's path are stored in SOTaskDB.
        assertEquals(edited, stored.getImage());

        // a gallery that gives no file path is told, and keeps the photo
        SOTestSupport.MediaProvider.picturePath = null;
        // A fresh form on the same edit intent serves the gallery cases. Its done stores the
        // change directly; form is not given its result.
        CreateSOTask galleryForm = Robolectric.buildActivity(CreateSOTask.class, edit).setup().get();
        galleryForm.findViewById(R.id.cam1).performClick();
        clickListItem(latestAlert(), 1);
        // With picturePath null, the provider's DATA column is null, so the pick yields no file
        // path and the toast appears.
        answer(galleryForm, shadowOf(galleryForm).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals("Ooooops!! file is corrupted", ShadowToast.getTextOfLatestToast());
        File picked = SOTestSupport.writeJpeg(new File(app.getCacheDir(), "gallery.jpg"), 30, 30);
        // Now the provider returns a real file path, and the pick stores it.
        SOTestSupport.MediaProvider.picturePath = picked.getAbsolutePath();
        galleryForm.findViewById(R.id.cam1).performClick();
        clickListItem(latestAlert(), 1);
        Intent pick = shadowOf(galleryForm).getNextStartedActivityForResult().intent;
        // The gallery choice starts ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        answer(galleryForm, pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        galleryForm.findViewById(R.id.done).performClick();
        assertEquals(picked.getAbsolutePath(), new SOTaskDB(app).getTaskModelById(stored.getmId()).getImage());

        // an editor left without saving keeps the photo; delete removes it
        CreateSOTask deleteForm = Robolectric.buildActivity(CreateSOTask.class, edit).setup().get();
        deleteForm.findViewById(R.id.cam1).performClick();
        clickListItem(latestAlert(), 2);
        Intent editor2 = shadowOf(deleteForm).getNextStartedActivityForResult().intent;
        PhotoEditorActivity leftEditor = Robolectric.buildActivity(PhotoEditorActivity.class, editor2).setup().get();
        // Back leaves the editor without saving, and whatever result it holds is passed to the
        // form.
        leftEditor.onBackPressed();
        answer(deleteForm, editor2, shadowOf(leftEditor).getResultCode(), shadowOf(leftEditor).getResultIntent());
        deleteForm.findViewById(R.id.cam1).performClick();
        // Position 3 removes the photo; after done the stored image is null.
        clickListItem(latestAlert(), 3);
        deleteForm.findViewById(R.id.done).performClick();
        assertNull(new SOTaskDB(app).getTaskModelById(stored.getmId()).getImage());
        // Opening and then cancelling a new task form gives CreateSO an activity result before its
        // task list is read again below.
        form.findViewById(R.id.btn_task).performClick();
        answer(form, shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // the status chip stores the picked status; delete asks first
        tasks = taskList(form);
        // The status chip on a task row writes the choice straight to SOTaskDB, without opening
        // the task form.
        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status).performClick();
        assertTrue(pickMenuItem(R.id.status_complete));
        assertEquals("3", new SOTaskDB(app).getTaskModelById(stored.getmId()).getStatus());
        // taskList is read again because the row is rebound after the change.
        assertEquals("Complete", ((Chip) taskList(form).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status)).getText().toString());
        taskList(form).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        assertTrue(pickMenuItem(R.id.delete));
        // Delete asks for confirmation first; only the positive button removes the task from the
        // database and from the list.
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new SOTaskDB(app).getTaskWOList(soId).isEmpty());
        assertEquals(0, taskList(form).getAdapter().getItemCount());
    }

    @Test
    public void rowMenusEditShowPdfDeleteArchiveAndClose() throws Exception {
        // Only a PDF header is written; the test checks the viewer intent, not the file's content.
        File local = new File(app.getFilesDir(), "local.pdf");
        Files.write(local.toPath(), "%PDF-1.4".getBytes());
        // Three ways a PDF can be found: SO1 has a URL, SO2 has a local path, and SO3 has neither.
        HVI_ServiceOrder online = order("SO1", "Online", "1", "A", "01-Dec-2026 08:00 AM");
        online.setPdf_url("https://cmms.example/upload/service_order/x/SO1_1.pdf");
        String onlineId = save(online);
        HVI_ServiceOrder offline = order("SO2", "Offline", "1", "B", "02-Dec-2026 08:00 AM");
        offline.setAndroid_path(local.getAbsolutePath());
        save(offline);
        save(order("SO3", "None", "1", "C", "03-Dec-2026 08:00 AM"));
        // SO4 to SO8 serve delete, archive and close. SO5 is at status 2, and SO6 to SO8 are
        // completed.
        String gone = save(order("SO4", "Gone", "1", "D", "04-Dec-2026 08:00 AM"));
        String kept = save(order("SO5", "Kept", "2", "E", "05-Dec-2026 08:00 AM"));
        String doneGone = save(order("SO6", "Done gone", "3", "F", "06-Dec-2026 08:00 AM"));
        String doneKept = save(order("SO7", "Done kept", "3", "G", "07-Dec-2026 08:00 AM"));
        String doneClosed = save(order("SO8", "Done closed", "3", "H", "08-Dec-2026 08:00 AM"));

        SOHome home = openHome();
        Fragment open = tab(home, 0);
        row(open, "SO1").findViewById(R.id.action).performClick();
        // item1 is edit. It starts CreateSO directly, not for a result, with so_row_id set to the
        // row's id.
        assertTrue(pickMenuItem(R.id.item1));
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateSO.class.getName(), edit.getComponent().getClassName());
        assertEquals(onlineId, edit.getStringExtra("so_row_id"));

        row(open, "SO1").findViewById(R.id.action).performClick();
        assertTrue(pickMenuItem(R.id.item2));
        // With a pdf_url the viewer opens that URL. With only android_path it opens the file as
        // application/pdf. With neither, an alert says the PDF is not available.
        assertEquals(Uri.parse(online.getPdf_url()), shadowOf(home).getNextStartedActivity().getData());
        row(open, "SO2").findViewById(R.id.action).performClick();
        assertTrue(pickMenuItem(R.id.item2));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.fromFile(local), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        row(open, "SO3").findViewById(R.id.action).performClick();
        assertTrue(pickMenuItem(R.id.item2));
        assertEquals("The PDF is not available", SOTestSupport.message(latestAlert()));
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        row(open, "SO4").findViewById(R.id.action).performClick();
        // item3 deletes after confirmation: the row leaves the list, and getWoModelByID then
        // returns a model without an id.
        assertTrue(pickMenuItem(R.id.item3));
        assertEquals("Do you want to remove it?", SOTestSupport.message(latestAlert()));
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(numbers(open).contains("SO4"));
        assertNull(new ServiceOrderDB(app).getWoModelByID(gone).getmId());
        row(open, "SO5").findViewById(R.id.action).performClick();
        // item5 archives. The row stays stored with archive 1 but drops off the open list, leaving
        // SO3, SO2, SO1 newest first.
        assertTrue(pickMenuItem(R.id.item5));
        assertEquals(List.of("SO3", "SO2", "SO1"), numbers(open));
        assertEquals("1", new ServiceOrderDB(app).getWoModelByID(kept).getArchive());

        Fragment completed = tab(home, 1);
        row(completed, "SO6").findViewById(R.id.action).performClick();
        // On the Completed tab the edit item is hidden, and delete asks with a different message.
        assertFalse(SOTestSupport.latestPopupMenu().findItem(R.id.item1).isVisible());
        assertTrue(pickMenuItem(R.id.item3));
        assertEquals("Do you want to delete this record?", SOTestSupport.message(latestAlert()));
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertNull(new ServiceOrderDB(app).getWoModelByID(doneGone).getmId());
        row(completed, "SO7").findViewById(R.id.action).performClick();
        assertTrue(pickMenuItem(R.id.item5));
        assertEquals("1", new ServiceOrderDB(app).getWoModelByID(doneKept).getArchive());
        // With SO6 deleted and SO7 archived, only SO8 is left.
        assertEquals(List.of("SO8"), numbers(completed));
        row(completed, "SO8").findViewById(R.id.action).performClick();
        // item6 closes the order after confirmation, storing status 7.
        assertTrue(pickMenuItem(R.id.item6));
        clickButton(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("7", new ServiceOrderDB(app).getWoModelByID(doneClosed).getSo_status());
        // The backend mirrors the local changes: SO4 is removed and SO5 is kept with archive 1.
        ScreenWait.until("the pushed delete", () -> StandIn.find("HVI_ServiceOrder", "id", gone).isEmpty()
                && !StandIn.find("HVI_ServiceOrder", "id", kept).isEmpty()
                && "1".equals(StandIn.find("HVI_ServiceOrder", "id", kept).get(0).get("archive").getAsString()));
    }

    @Test
    public void orderFromARequestIsPrefilledAndLinksTheRequest() throws Exception {
        // The request starts at status 1; linking an order moves it to 2.
        HVI_ServiceRequest request = new HVI_ServiceRequest();
        request.setMaster_email(email);
        request.setRequest_number("SR100");
        request.setDescription("Tap leaks in bay 3");
        request.setStatus("1");
        String requestId = new ServiceRequestDB(app).insert(request);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_service_request).performClick();
        ServiceRequestActivity requests = Robolectric.buildActivity(ServiceRequestActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = requests.findViewById(R.id.reportListView);
        // Measured and laid out by hand, like list, so the first request row is bound.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        // The row menu's create_so item starts CreateSO for a result from ServiceRequestActivity
        // with source request.
        assertTrue(pickMenuItem(R.id.create_so));
        Intent fromList = shadowOf(requests).getNextStartedActivityForResult().intent;
        assertEquals("request", fromList.getStringExtra("source"));
        CreateSO form = Robolectric.buildActivity(CreateSO.class, fromList).setup().get();
        // The title is prefilled from the request number, and the description from the request's
        // description.
        assertEquals("Service order from request -SR100", text(form.getWindow().getDecorView(), R.id.et1));
        assertEquals("Tap leaks in bay 3", text(form.getWindow().getDecorView(), R.id.et2));
        String number = text(form.getWindow().getDecorView(), R.id.view_so_number);
        addTask(form, "Change washer", "");
        online(false);
        // Offline, create leaves the request unlinked: status 1 and no so_number.
        form.findViewById(R.id.btn_create).performClick();
        assertEquals("1", new ServiceRequestDB(app).getSRModelByID(requestId).getStatus());
        assertNull(new ServiceRequestDB(app).getSRModelByID(requestId).getSo_number());
        online(true);
        form.findViewById(R.id.btn_create).performClick();
        waitForSuccess();

        HVI_ServiceRequest linked = new ServiceRequestDB(app).getSRModelByID(requestId);
        // Online, the request takes the new order's number and status 2, and the order stores the
        // request's id and number.
        assertEquals(number, linked.getSo_number());
        assertEquals("2", linked.getStatus());
        HVI_ServiceOrder so = new ServiceOrderDB(app).getOpenOrderList().get(0);
        assertEquals(requestId, so.getRequest_id());
        assertEquals("SR100", so.getRequest_number());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void openListLeavesOutCompletedAndArchivedOrders() throws Exception {
        // Status 3 goes to Completed. Archive 1 hides a row from both tabs, even at status 2.
        save(order("SO1", "Open one", "1", "A", "01-Dec-2026 08:00 AM"));
        save(order("SO2", "Done one", "3", "B", "02-Dec-2026 08:00 AM"));
        HVI_ServiceOrder archived = order("SO3", "Archived", "2", "C", "03-Dec-2026 08:00 AM");
        String id = save(archived);
        // Archive is set by updating the stored row, because order() has no archive argument.
        HVI_ServiceOrder stored = new ServiceOrderDB(app).getWoModelByID(id);
        stored.setArchive("1");
        new ServiceOrderDB(app).update(stored);

        SOHome home = openHome();
        assertEquals(List.of("SO1"), numbers(tab(home, 0)));
        assertEquals(List.of("SO2"), numbers(tab(home, 1)));
    }

    @Test
    public void searchMatchesNumberTitleAssigneeAndCustomer() throws Exception {
        HVI_ServiceOrder a = order("SO77", "Grease bearings", "1", "North Dairy", "01-Dec-2026 08:00 AM");
        a.setAssigned_name("Kim Lee");
        save(a);
        HVI_ServiceOrder b = order("SO88", "Paint rails", "1", "South Port", "02-Dec-2026 08:00 AM");
        b.setAssigned_name("Ravi Das");
        save(b);

        SOHome home = openHome();
        Fragment open = tab(home, 0);
        // Each pair is a query and the one order it should find. The queries differ in case from
        // the data, so matching ignores case, and together they cover number, title, assignee and
        // customer.
        String[][] cases = {{"so77", "SO77"}, {"RAILS", "SO88"}, {"kim", "SO77"}, {"south", "SO88"}};
        for (String[] c : cases) {
            type(home, R.id.search, "");
            type(home, R.id.search, c[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0], List.of(c[1]), numbers(open));
        }
        // a query that matched nothing, then another as long, searches all orders again
        type(home, R.id.search, "zzzzz");
        // These steps use ScreenWait rather than a single idle.
        ScreenWait.until("no match", () -> numbers(open).isEmpty());
        type(home, R.id.search, "paint");
        ScreenWait.until("SO88", () -> numbers(open).equals(List.of("SO88")));
    }

    @Test
    public void rotatedHomeKeepsBothTabsAndSearchesThem() throws Exception {
        save(order("SO77", "Grease bearings", "1", "North Dairy", "01-Dec-2026 08:00 AM"));
        save(order("SO88", "Paint rails", "1", "South Port", "02-Dec-2026 08:00 AM"));
        save(order("SO99", "Paint doors", "3", "East Yard", "03-Dec-2026 08:00 AM"));
        // A second SOHome is built through a controller from the first one's intent, because
        // recreate needs a controller. The Completed tab is selected first, so both fragments
        // exist before the recreate.
        ActivityController<SOHome> screen = Robolectric.buildActivity(SOHome.class, openHome().getIntent()).setup();
        tab(screen.get(), 1);
        SOHome home = screen.recreate().get();
        type(home, R.id.search, "paint");
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, both fragments are found under their pager tags, and the one query
        // filters each of them.
        assertEquals(List.of("SO88"), numbers(home.getSupportFragmentManager().findFragmentByTag("f0")));
        assertEquals(List.of("SO99"), numbers(home.getSupportFragmentManager().findFragmentByTag("f1")));
    }

    @Test
    public void taskCountsOfAnOrder() {
        // SO-A and SO-B are plain labels; the task of SO-B must not count toward SO-A.
        task("SO-A", "Drain");
        task("SO-A", "Refill");
        task("SO-B", "Check");
        // The first of SO-A's tasks is set to status 3, complete.
        HVI_SO_Task done = new SOTaskDB(app).getTaskWOList("SO-A").get(0);
        done.setStatus("3");
        new SOTaskDB(app).update(done);
        // The total counts every task of the order whatever its status; the completed count counts
        // only status 3.
        assertEquals(2, (int) new SOTaskDB(app).getTotalTaskCount("SO-A"));
        assertEquals(1, (int) new SOTaskDB(app).getCompletedTaskCount("SO-A"));
    }

    @Test
    public void employeesGetNoDeleteOnEitherTab() throws Exception {
        // The admin value employee marks the user as an employee rather than the account owner.
        new SharedValue(app).setValue("admin", "employee");
        save(order("SO1", "Open one", "1", "A", "01-Dec-2026 08:00 AM"));
        save(order("SO2", "Done one", "3", "B", "02-Dec-2026 08:00 AM"));

        SOHome home = openHome();
        row(tab(home, 0), "SO1").findViewById(R.id.action).performClick();
        // pickMenuItem returning false means delete is hidden, while archive stays visible.
        assertFalse(pickMenuItem(R.id.item3));
        assertTrue(SOTestSupport.latestPopupMenu().findItem(R.id.item5).isVisible());
        row(tab(home, 1), "SO2").findViewById(R.id.action).performClick();
        // The Completed tab hides delete for employees as well.
        assertFalse(pickMenuItem(R.id.item3));
    }
}
