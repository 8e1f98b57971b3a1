/*
 * Base class for the Robolectric screen tests in this package. It starts StandIn once per test
 * class and, before each test, signs in an admin and grants camera permission. It also supplies
 * steps: seeding server rows, typing and reading fields, answering the latest dialog or popup
 * menu, and laying out RecyclerViews so their rows exist. started and Started.deliver work as a
 * pair: started builds the activity a caller launched for a result, and deliver hands that
 * activity's result back to the caller. Several helpers drain the main looper so posted UI work
 * has run before a test looks.
 */
package com.sylanex.oxmaint.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.barcode.BarcodeCaptureActivity;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** What the tools, fuel, demand and labor code tests share: the signed-in admin, the stand-in, steps. */
public abstract class ScreenTest {
    /**
     * Every seeded server row, local vehicle and the signed-in email use this address, so screens
     * that filter by account see all of them.
     */
    protected static final String ME = "admin@fleet.example";
    /**
     * Set in signIn for each test; vehicle() needs it, which is why that helper is an instance
     * method.
     */
    protected Context context;

    /**
     * As a static JUnit hook it runs once for each subclass, before its first test.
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
     * The "admin" value is what decides admin-only actions; ToolsTest switches it to "employee" to
     * check the delete entry is hidden.
     */
    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", ME);
        new SharedValue(context).setValue("admin", "admin");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Puts a row of the admin's, as the web portal would, into a stand-in table; returns its id. */
    protected static String seed(String table, String... kv) {
        com.google.gson.JsonObject row = new com.google.gson.JsonObject();
        row.addProperty("master_email", ME);
        for (int i = 0; i < kv.length; i += 2) row.addProperty(kv[i], kv[i + 1]);
        return StandIn.putRow(table, row).get("id").getAsString();
    }

    protected static void clear(String... tables) {
        for (String t : tables) StandIn.clearTable(t);
    }

    /**
     * Runs every task already queued on the main looper, so posted clicks, results and list
     * updates take effect before the next step.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText fires the field's text watchers, so typing into a search box filters the list
     * straight away.
     */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf makes a missing error read "null" instead of throwing.
     */
    protected static String error(Activity a, int tilId) {
        return String.valueOf(((TextInputLayout) a.findViewById(tilId)).getError());
    }

    protected static String alertMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Only fits AlertDialogs; date and time pickers are read through ShadowDialog directly.
     */
    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the positive button of the newest dialog, then lets its posted work run.
     */
    protected static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Lays the list out first, then reads the given TextView of each child; inside the 4000-pixel
     * box that is every row of the short lists these tests use.
     */
    protected static List<String> texts(RecyclerView list, int textId) {
        row(list, 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Pending adapter updates run first. The item animator is removed so deleted rows vanish at
     * once instead of lingering as animating children. position is a child index, which matches
     * the adapter position because the list is never scrolled.
     */
    protected static View row(RecyclerView list, int position) {
        idle();
        list.setItemAnimator(null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(position);
    }

    /**
     * The shadow popup is not really shown, so the listener of the newest popup is called directly
     * with the chosen item, and its posted work is then run.
     */
    protected static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Opens a screen the way MainActivity does, checks the started intent targets the expected
     * class, and builds the screen from that intent so its extras arrive.
     */
    protected static <T extends Activity> T open(int button, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes the caller's next for-result launch, which must target type, and builds that activity
     * from the same intent.
     */
    protected static <T extends Activity> Started<T> started(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return new Started<>(caller, next.intent, Robolectric.buildActivity(type, next.intent).setup().get());
    }

    /**
     * Keeps the caller, the launching intent and the built screen together, so the result can
     * later be routed back to the caller.
     */
    protected static final class Started<T extends Activity> {
        public final Activity caller;
        public final Intent intent;
        public final T screen;

        private Started(Activity caller, Intent intent, T screen) {
            this.caller = caller;
            this.intent = intent;
            this.screen = screen;
        }

        /**
         * Passes the result code and data the screen set to the caller, with the original intent
         * so the request code matches, then runs what the caller posted.
         */
        public void deliver() {
            ShadowActivity finished = shadowOf(screen);
            shadowOf(caller).receiveResult(intent, finished.getResultCode(), finished.getResultIntent());
            idle();
        }
    }

    /**
     * Each row is built fresh through getView with no recycled view, and the first row whose text
     * contains the target is clicked; having no such row fails the test.
     */
    protected static void tapRowWith(ListView list, String text) {
        idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (allText(view).contains(text)) {
                list.performItemClick(view, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Texts are joined depth-first with no separator, so a match may run across two adjacent
     * TextViews.
     */
    private static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * The caller must have a bar_code view; the code is typed into the scanner screen instead of
     * read by the camera, then returned as the scanner's result.
     */
    protected static void scan(Activity caller, String code) {
        caller.findViewById(R.id.bar_code).performClick();
        Started<BarcodeCaptureActivity> scanner = started(caller, BarcodeCaptureActivity.class);
        type(scanner.screen, R.id.barcode_value, code);
        scanner.screen.findViewById(R.id.barcode_done).performClick();
        scanner.deliver();
    }

    /**
     * The picker row is found by the vehicle serial and its selection is delivered back to the
     * caller.
     */
    protected static void pickVehicle(Activity caller, int button, String serial) {
        caller.findViewById(button).performClick();
        Started<VehicleList> picker = started(caller, VehicleList.class);
        tapRowWith((ListView) picker.screen.findViewById(R.id.list), serial);
        picker.deliver();
    }

    /**
     * Saved only in the local VehicleDB, with Miles as the unit and a fixed created date.
     */
    protected HVI_VehiclesInv vehicle(String serial, String name, String odometer) {
        HVI_VehiclesInv v = new HVI_VehiclesInv();
        v.setUser_email(ME);
        v.setVehicleSerial(serial);
        v.setVehicleName(name);
        v.setOdometer(odometer);
        v.setOdometer_unit("Miles");
        v.setCreatedDate("01-Dec-2026");
        new VehicleDB(context).insert(v);
        return v;
    }
}
