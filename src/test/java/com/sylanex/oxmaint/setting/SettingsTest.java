/*
 * Robolectric tests for the Settings screen, which reads and writes the SettingDB row of the
 * signed-in email and uploads and downloads a logo over HTTP routes served by StandIn. Gallery is
 * a content provider that answers any query with one row holding the static path, so a test sets
 * the path before it delivers a pick result. The first test walks the whole happy path: footer,
 * currency, notification switch, logo upload, then a reopen that downloads the logo. The second
 * checks that a missing settings row, a missing file path or a failed upload leave the stored
 * settings as they were. LEGACY graphics mode gives bitmaps shadow descriptions, which record
 * where an image came from.
 */
package com.sylanex.oxmaint.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.SettingDB;
import com.sylanex.oxmaint.model.HVI_Settings;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.SettingsServices;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingsTest {

    private static final String EMAIL = "lee@settings.example";
    /**
     * A logo equal to this value counts as not yet replaced; both tests compare against it to
     * detect, or rule out, an upload.
     */
    private static final String DEFAULT_LOGO = "https://app.example/upload/logo/heavylogo.png"; // as sign-up stores it

    /** The gallery: one picked image whose DATA column is a file on disk. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; a null path yields a row whose
         * DATA column is null.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * All arguments are ignored; every query returns the same single-row cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * The screen only reads from the picker, so writes are no-ops.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void up() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none;
     * the footer dialog's input is found by type rather than by id.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Reads the first settings row; it is only called after a row has been inserted.
     */
    private static HVI_Settings row(Activity a) {
        return new SettingDB(a).getSettings().get(0);
    }

    @Test
    public void footersCurrencySwitchAndLogoUploadThenDownload() throws Exception {
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", EMAIL);
        HVI_Settings settings = new HVI_Settings();
        settings.setmId(EMAIL);
        settings.setFooter_left("Left text");
        settings.setFooter_right("Right text");
        settings.setCurrency("USD");
        settings.setLogo(DEFAULT_LOGO);
        // The row is keyed by the email stored as userEmail just above, which is how the screen
        // finds it.
        new SettingDB(RuntimeEnvironment.getApplication()).insert(settings);

        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("Left text", ((TextView) screen.findViewById(R.id.tv3)).getText().toString());
        assertEquals("Right text", ((TextView) screen.findViewById(R.id.tv4)).getText().toString());
        assertEquals("USD", ((TextView) screen.findViewById(R.id.unit)).getText().toString());
        // first open after sign-up: the default logo is downloaded from the stand-in, cached and shown
        ScreenWait.until(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // logo_offline holds the path of the cached file. The shadow bitmap's description names
        // the file it was decoded from, so the shown image must come from that cache.
        String first = new SharedValue(screen).getValue("logo_offline", "");
        assertTrue(first + " cached", new File(first).length() > 0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.logo)).getDrawable()).getBitmap();
        assertTrue(shadowOf(shown).getDescription(), shadowOf(shown).getDescription().contains(first));

        // layout3 opens the left-footer dialog; the positive button writes the typed text to the
        // row.
        screen.findViewById(R.id.layout3).performClick();
        AlertDialog footer = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = editText(footer.getWindow().getDecorView());
        edit.setText("Yard 4, Dock Road");
        footer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Yard 4, Dock Road", row(screen).getFooter_left());

        screen.findViewById(R.id.unit).performClick();
        ListView currencies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position of EUR is looked up in the currency array, so reordering the array cannot
        // break the click.
        String[] names = screen.getResources().getStringArray(R.array.currency);
        int eur = java.util.Arrays.asList(names).indexOf("EUR");
        shadowOf(currencies).performItemClick(eur);
        assertEquals("EUR", row(screen).getCurrency());
        assertEquals("EUR", ((TextView) screen.findViewById(R.id.unit)).getText().toString());

        ((SwitchCompat) screen.findViewById(R.id.notifswitch)).setChecked(false);
        // The default passed is true, so reading false proves that unchecking the switch stored a
        // value.
        assertFalse(new SharedValue(screen).getBoolean("notificationswitch", true));

        // logo: gallery pick -> compressed upload -> stored URL
        File picked = new File(screen.getCacheDir(), "truck.png");
        // A 64 by 48 red PNG is written to the cache directory to act as the picked image.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picked.getAbsolutePath();
        // The authority must match the content URI delivered as the pick result below.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        screen.findViewById(R.id.logo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));

        // The test polls until the stored logo leaves the default, meaning the upload answered and
        // the row was updated.
        ScreenWait.until(() -> !DEFAULT_LOGO.equals(row(screen).getLogo()));
        String logo = row(screen).getLogo();
        // The expected name is the email with its @ and dots removed, an underscore, a number and
        // .png.
        assertTrue(logo, logo.matches("https://logo-host\\.example/upload/logo/leesettingsexample_\\d+\\.png"));

        // reopened, the screen downloads the new logo from the stand-in and caches it
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        // On reopen, SharedValue "logo" holds the uploaded URL, and the screen downloads that
        // image and caches it again.
        SharedValue shared = new SharedValue(again);
        assertEquals(logo, shared.getValue("logo", null));
        ScreenWait.until(() -> again.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        File cached = new File(shared.getValue("logo_offline", ""));
        assertTrue(cached + " cached", cached.length() > 0);
    }

    @Test
    public void noSettingsRowNoImagePathOrFailedUploadKeepTheSettings() throws Exception {
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", EMAIL);
        // No settings row exists yet, so choosing currency item 1 must leave the shown currency
        // unchanged.
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        TextView unit = screen.findViewById(R.id.unit);
        String before = unit.getText().toString();
        screen.findViewById(R.id.unit).performClick(); // no settings row synced yet
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals(before, unit.getText().toString());

        HVI_Settings settings = new HVI_Settings();
        settings.setmId(EMAIL);
        settings.setLogo(DEFAULT_LOGO);
        new SettingDB(screen).insert(settings);
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // A content row with a null DATA path makes the screen show the corrupted-file toast
        // instead of uploading.
        Gallery.path = null; // a picked image with no file path
        screen.findViewById(R.id.logo).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/2")));
        assertEquals("Ooooops!! file is corrupted", ShadowToast.getTextOfLatestToast());

        File picked = new File(screen.getCacheDir(), "van.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picked.getAbsolutePath();
        AtomicBoolean asked = new AtomicBoolean();
        // The upload route is replaced with one that answers 500 and records that it was called.
        StandIn.route("POST", "/upload/logo.php", r -> { asked.set(true); return StandIn.Reply.error(500, "disk full"); });
        try {
            screen.findViewById(R.id.logo).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/3")));
            // The test waits until the upload was requested and its progress dialog has closed,
            // then sleeps briefly so any late write would land before the logo is checked.
            ScreenWait.until("upload answered", () -> asked.get() && !screen.progress_dialog.isShowing());
            Thread.sleep(300);
            assertEquals(DEFAULT_LOGO, row(screen).getLogo());
        } finally {
            // Re-registering SettingsServices replaces the failing upload route so it does not
            // reach later tests.
            new SettingsServices().register();
        }
    }
}
