/*
 * Drives the QR code screen under Robolectric against the StandIn backend, which is started once
 * for the class and stopped after it. Each test clears the vehicle table, seeds vehicles under the
 * signed-in email, builds the activity, taps generate, then polls with ScreenWait until the result
 * dialog appears. The first test reads the written PDF back and follows the dialog's button to a
 * view intent. The second hides iText's font through withoutFont so writing fails, then checks the
 * failure message and that nothing is opened.
 */
package com.sylanex.oxmaint.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.util.MakeDirectory;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandIn;

/** Asset QR codes: the ticked vehicles' codes written to a PDF by QR_PDF. */
@RunWith(RobolectricTestRunner.class)
public class QRcodeGeneratorTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    /**
     * FileProvider caches each authority's roots in a static map; an earlier test in the same JVM
     * leaves the roots of its own (since deleted) files folder there.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it is opened by reflection and read with a null
        // receiver; clearing it makes the provider rebuild its roots from the current files
        // folder.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Every vehicle is filed under the same email the tests store as userEmail, so the screen
     * lists all of them; serial and name are the only other fields set.
     */
    private static void vehicle(VehicleDB db, String serial, String name) {
        HVI_VehiclesInv v = new HVI_VehiclesInv();
        v.setUser_email("me@fleet.example");
        v.setVehicleSerial(serial);
        v.setVehicleName(name);
        db.insert(v);
    }

    @Test
    public void generateWritesOneQrCodePerTickedVehicleToThePdf() throws Exception {
        // Clearing first keeps rows from earlier tests out of the list, whose checked count must
        // be exactly 3.
        StandIn.clearTable("HVI_VehiclesInv");
        SharedValue shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("userEmail", "me@fleet.example");
        // The logo points at a file the backend lacks; the image count below relies on that fetch
        // failing.
        shared.setValue("logo", "https://www.vendor.example/upload/logo/no_such_logo.png");
        VehicleDB db = new VehicleDB(RuntimeEnvironment.getApplication());
        vehicle(db, "TRK-1", "Dump truck");
        vehicle(db, "LDR-2", "Loader");
        vehicle(db, "CRN-3", "Crane");

        QRcodeGenerator activity = Robolectric.buildActivity(QRcodeGenerator.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // All three rows start ticked; unticking position 1 leaves two vehicles for the PDF.
        assertEquals(3, list.getCheckedItemCount());
        list.setItemChecked(1, false);
        activity.findViewById(R.id.btn_generate).performClick();

        // The dialog shows up only after the click has been handled, so the test polls for it
        // instead of reading it right away.
        ScreenWait.until("the result dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // QR_PDF writes <OxMaint dir path>Asset_QR_<seconds>.pdf, beside the OxMaint directory
        File dir = new MakeDirectory().getDirectory(activity, "OxMaint");
        // Exactly one match is required, so a QR PDF left in that folder by an earlier run would
        // fail the count.
        File[] pdfs = dir.getParentFile().listFiles((d, n) -> n.startsWith("OxMaintAsset_QR_") && n.endsWith(".pdf"));
        assertNotNull(pdfs);
        assertEquals(1, pdfs.length);
        // ISO-8859-1 maps every byte to one char, so binary image streams survive the decode and
        // the markers can be searched as text.
        String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.trim().endsWith("%%EOF"));
        // two QR images (the ticked vehicles), each with its alpha mask; the logo URL set gives 404
        assertEquals(2, pdf.split("/SMask").length - 1);
        // Each count is split(...).length - 1, which holds because the file ends with %%EOF rather
        // than a marker; four images are the two QR images plus their two masks, and a fetched
        // logo would raise it.
        assertEquals(4, pdf.split("/Subtype/Image").length - 1);

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The view intent carries a FileProvider content URI under this authority whose path ends
        // with the PDF's file name.
        assertEquals("com.sylanex.oxmaint.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith(pdfs[0].getName()));
        assertTrue(activity.isFinishing());
    }

    /** iText's font, on the class path (the build copies src/main/assets) as an APK has it in its assets. */
    public static final File FONT = new File("target/classes/assets/FreeSans.ttf");

    /** Runs the steps with the font missing, as when writing the PDF fails; puts it back after. */
    public static void withoutFont(ScreenSteps steps) throws Exception {
        // assertTrue stops the test at once if the font is already gone, before there is anything
        // to restore.
        assertTrue(FONT.renameTo(new File(FONT.getPath() + ".away")));
        // iText keeps each font it has read; an earlier test's copy would stand in for the file
        java.lang.reflect.Field cache = com.itextpdf.text.pdf.BaseFont.class.getDeclaredField("fontCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The finally block renames the font back even when the steps throw or a wait times out,
        // so later tests in the JVM find it.
        try {
            steps.run();
        } finally {
            new File(FONT.getPath() + ".away").renameTo(FONT);
        }
    }

    /**
     * Like Runnable, but run may throw checked exceptions, so a lambda can call ScreenWait.until.
     */
    public interface ScreenSteps {
        void run() throws Exception;
    }

    @Test
    public void aPdfThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        StandIn.clearTable("HVI_VehiclesInv");
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "me@fleet.example");
        vehicle(new VehicleDB(RuntimeEnvironment.getApplication()), "TRK-1", "Dump truck");
        QRcodeGenerator activity = Robolectric.buildActivity(QRcodeGenerator.class).setup().get();
        // The click and the wait both run inside withoutFont, so the font stays away until the
        // dialog has shown.
        withoutFont(() -> {
            activity.findViewById(R.id.btn_generate).performClick();
            ScreenWait.until("the result dialog", () -> ShadowDialog.getLatestDialog() != null);
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message view must hold exactly the failure string.
        assertEquals(activity.getString(R.string.sc_qr_code_failed),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On failure the positive button starts nothing but still finishes the activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
