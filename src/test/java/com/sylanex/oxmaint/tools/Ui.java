package com.sylanex.oxmaint.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Small steps the tools, fuel and demand tests share: wait, lay out rows, follow a started screen. */
public final class Ui {
    private Ui() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
            Thread.sleep(20);
        }
    }

    /** Lays the list out and returns the text of each row's view with that id. */
    public static List<String> texts(RecyclerView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    public static View row(RecyclerView list, int position) {
        layout(list);
        return list.getChildAt(position);
    }

    private static void layout(RecyclerView list) {
        idle();
        list.setItemAnimator(null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    /** Picks the popup menu item (the lists tell them apart by order) of the latest popup. */
    public static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** The screen the caller started (checked by class), built and shown. */
    public static <T extends Activity> T started(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the caller started for a result, built and shown; remember() its request. */
    public static <T extends Activity> Started<T> startedForResult(Activity caller, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return new Started<>(caller, next.intent, Robolectric.buildActivity(type, next.intent).setup().get());
    }

    public static final class Started<T extends Activity> {
        public final Activity caller;
        public final Intent intent;
        public final T screen;

        Started(Activity caller, Intent intent, T screen) {
            this.caller = caller;
            this.intent = intent;
            this.screen = screen;
        }

        /** Hands the finished screen's result back to the caller, as Android would. */
        public void deliver() {
            ShadowActivity picker = shadowOf(screen);
            shadowOf(caller).receiveResult(intent, picker.getResultCode(), picker.getResultIntent());
            idle();
        }
    }

    /** Taps the row of a picker's ListView whose text contains the given text. */
    public static void tapRowWith(ListView list, String text) {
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

    private static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder b = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) b.append(allText(g.getChildAt(i))).append('\n');
        }
        return b.toString();
    }
}
