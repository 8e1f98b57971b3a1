package com.sylanex.oxmaint.service_order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Small steps the service-order tests share: dialogs, popup menus, pictures. */
public final class SOTestSupport {
    private SOTestSupport() {
    }

    /**
     * FileProvider keeps each authority's roots in a static cache; under Robolectric they would
     * still name an earlier test's temporary folders.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }

    public static AlertDialog latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    public static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickListItem(AlertDialog dialog, int position) {
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of the popup menu last shown; false when that item is hidden. */
    public static boolean pickMenuItem(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        if (!item.isVisible()) {
            return false;
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    public static Menu latestPopupMenu() {
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** Sends the result the started activity would give back. */
    public static void answer(Activity activity, Intent started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small real JPEG at that path, as a camera or the gallery would leave it. */
    public static File writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, x < width / 2 ? 0x3366CC : 0xFFCC00);
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The device's media store as the gallery pick reads it: one picture, its DATA column a file path. */
    public static class MediaProvider extends ContentProvider {
        static String picturePath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picturePath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
