/*
 * Drives LaborCodeActivity over LaborCodeDB and the HVI_Labor table in StandIn, using ScreenTest's
 * helpers to seed rows, read list columns and work dialogs and menus. The first test pulls three
 * codes, then searches, adds, edits and deletes, waiting after each change until it reaches the
 * backend. It ends by checking that an employee's row menu hides delete. The second test shows
 * that a blank rate is refused without storing anything.
 */
package com.sylanex.oxmaint.labor_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.tools.ScreenTest;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import standin.StandIn;

/** Labor codes: LaborCodeActivity over LaborCodeDB and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LaborCodeActivityTest extends ScreenTest {
    private static final String TABLE = "HVI_Labor";

    @Before
    public void clearTable() {
        clear(TABLE);
    }

    private static List<String> codes(LaborCodeActivity activity) {
        return texts(activity.findViewById(R.id.reportListView), R.id.tv1);
    }

    private static View row(LaborCodeActivity activity, int position) {
        return row((RecyclerView) activity.findViewById(R.id.reportListView), position);
    }

    /**
     * A null code leaves et1 untouched, which editing needs because the code field is disabled
     * there; the dialog is returned so the caller can see whether it closed.
     */
    private static AlertDialog fill(String code, String rate) {
        AlertDialog dialog = latestDialog();
        if (code != null) ((EditText) dialog.findViewById(R.id.et1)).setText(code);
        ((EditText) dialog.findViewById(R.id.et2)).setText(rate);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void listSearchAddEditAndDeleteLaborCodes() throws Exception {
        seed(TABLE, "labor_code", "A100", "labor_rate", "40");
        seed(TABLE, "labor_code", "c300", "labor_rate", "55");
        seed(TABLE, "labor_code", "B200", "labor_rate", "35");
        LaborCodeDB db = new LaborCodeDB(context);
        db.laborCodeSync();
        // laborCodeSync pulls in the background, so the test polls the local list.
        ScreenWait.until("the pull", () -> db.getLaborCodeList().size() == 3);

        LaborCodeActivity activity = Robolectric.buildActivity(LaborCodeActivity.class).setup().get();
        // c300 before B200 before A100 fits descending string order, where lowercase sorts after
        // uppercase; the seed order was A100, c300, B200.
        assertEquals(List.of("c300", "B200", "A100"), codes(activity));

        ((EditText) activity.findViewById(R.id.search)).setText("b2");
        idle();
        assertEquals(List.of("B200"), codes(activity));
        ((EditText) activity.findViewById(R.id.search)).setText("");
        idle();

        activity.findViewById(R.id.fab).performClick();
        // A closed dialog means the input was accepted; the new code is appended after the pulled
        // ones instead of being sorted in.
        assertFalse(fill("D400", "60").isShowing());
        assertEquals(List.of("c300", "B200", "A100", "D400"), codes(activity));
        ScreenWait.until("the pushed insert", () -> StandIn.find(TABLE, "labor_code", "D400").size() == 1);

        // Row 1 is B200; item1 opens the edit dialog with the code shown but not editable.
        row(activity, 1).performClick();
        choose(R.id.item1);
        AlertDialog edit = latestDialog();
        assertFalse(edit.findViewById(R.id.et1).isEnabled());
        assertEquals("B200", ((EditText) edit.findViewById(R.id.et1)).getText().toString());
        fill(null, "38.5");
        assertEquals("38.5", texts(activity.findViewById(R.id.reportListView), R.id.tv2).get(1));
        ScreenWait.until("the pushed update", () -> "38.5".equals(
                StandIn.find(TABLE, "labor_code", "B200").get(0).get("labor_rate").getAsString()));

        // Row 3 is the added D400; item5 deletes it after the confirmation.
        row(activity, 3).performClick();
        choose(R.id.item5);
        confirm();
        assertEquals(List.of("c300", "B200", "A100"), codes(activity));
        ScreenWait.until("the pushed delete", () -> StandIn.find(TABLE, "labor_code", "D400").isEmpty());

        // After the admin value changes to employee, the next menu opened hides delete without the
        // activity being rebuilt.
        new SharedValue(context).setValue("admin", "employee");
        row(activity, 0).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item5).isVisible());
    }

    @Test
    public void aLaborCodeWithoutRateIsRefused() throws Exception {
        LaborCodeActivity activity = Robolectric.buildActivity(LaborCodeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        activity.findViewById(R.id.fab).performClick();
        // A rate of only a space counts as missing: the dialog stays open with the required error
        // on til2, and nothing is stored locally or shown.
        AlertDialog dialog = fill("E500", " ");
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.required), ((TextInputLayout) dialog.findViewById(R.id.til2)).getError());
        assertTrue(codes(activity).isEmpty());
        assertTrue(new LaborCodeDB(context).getLaborCodeList().isEmpty());
    }
}
