package com.sylanex.oxmaint.labor_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.oxmaint.R;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Labor codes: LaborCodeActivity over LaborCodeDB and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LaborCodeActivityTest {
    private static final String TABLE = "HVI_Labor";
    private static final String ME = "admin@fleet.example";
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
    public void signIn() throws Exception {
        StandIn.clearTable(TABLE);
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", ME);
        new SharedValue(context).setValue("admin", "admin");
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void seed(String code, String rate) throws Exception {
        JsonObject row = new JsonObject();
        row.addProperty("master_email", ME);
        row.addProperty("labor_code", code);
        row.addProperty("labor_rate", rate);
        StandIn.putRow(TABLE, row);
    }

    private static List<String> codes(LaborCodeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.reportListView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            codes.add(((TextView) list.getChildAt(i).findViewById(R.id.tv1)).getText().toString());
        }
        return codes;
    }

    private static View row(LaborCodeActivity activity, int position) {
        codes(activity);
        RecyclerView list = activity.findViewById(R.id.reportListView);
        return list.getChildAt(position);
    }

    private static AlertDialog fill(String code, String rate) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (code != null) ((EditText) dialog.findViewById(R.id.et1)).setText(code);
        ((EditText) dialog.findViewById(R.id.et2)).setText(rate);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void listSearchAddEditAndDeleteLaborCodes() throws Exception {
        seed("A100", "40");
        seed("c300", "55");
        seed("B200", "35");
        LaborCodeDB db = new LaborCodeDB(context);
        db.laborCodeSync();
        waitFor("the pull", () -> db.getLaborCodeList().size() == 3);

        LaborCodeActivity activity = Robolectric.buildActivity(LaborCodeActivity.class).setup().get();
        ((RecyclerView) activity.findViewById(R.id.reportListView)).setItemAnimator(null);
        assertEquals(List.of("c300", "B200", "A100"), codes(activity));

        ((EditText) activity.findViewById(R.id.search)).setText("b2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("B200"), codes(activity));
        ((EditText) activity.findViewById(R.id.search)).setText("");
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.fab).performClick();
        assertFalse(fill("D400", "60").isShowing());
        assertEquals(List.of("c300", "B200", "A100", "D400"), codes(activity));
        waitFor("the pushed insert", () -> StandIn.find(TABLE, "labor_code", "D400").size() == 1);

        // edit: the code is locked, the rate changes
        row(activity, 1).performClick();
        choose(R.id.item1);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(edit.findViewById(R.id.et1).isEnabled());
        assertEquals("B200", ((EditText) edit.findViewById(R.id.et1)).getText().toString());
        fill(null, "38.5");
        assertEquals("38.5", ((TextView) row(activity, 1).findViewById(R.id.tv2)).getText().toString());
        waitFor("the pushed update", () -> "38.5".equals(
                StandIn.find(TABLE, "labor_code", "B200").get(0).get("labor_rate").getAsString()));

        // delete the code just added (its id came back from the insert)
        row(activity, 3).performClick();
        choose(R.id.item5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("c300", "B200", "A100"), codes(activity));
        waitFor("the pushed delete", () -> StandIn.find(TABLE, "labor_code", "D400").isEmpty());
    }

    @Test
    public void aLaborCodeWithoutRateIsRefused() throws Exception {
        LaborCodeActivity activity = Robolectric.buildActivity(LaborCodeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = fill("E500", " ");
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.required), ((TextInputLayout) dialog.findViewById(R.id.til2)).getError());
        assertTrue(codes(activity).isEmpty());
        assertTrue(new LaborCodeDB(context).getLaborCodeList().isEmpty());
    }

    @Test
    public void employeesGetNoDelete() throws Exception {
        seed("A100", "40");
        LaborCodeDB db = new LaborCodeDB(context);
        db.laborCodeSync();
        waitFor("the pull", () -> db.getLaborCodeList().size() == 1);
        new SharedValue(context).setValue("admin", "employee");

        LaborCodeActivity activity = Robolectric.buildActivity(LaborCodeActivity.class).setup().get();
        codes(activity);
        row(activity, 0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        assertTrue(popup.getMenu().findItem(R.id.item1).isVisible());
        assertFalse(popup.getMenu().findItem(R.id.item5).isVisible());
    }
}
