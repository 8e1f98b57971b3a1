/*
 * Uploads a picked document through DocumentActivity and checks the file that the StandIn backend
 * stored. The test empties the user's upload folder and taps choose. It answers the get-content
 * intent with a file URI, then waits for the status text to start with Uploaded before reading the
 * folder.
 */
package com.sylanex.oxmaint.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandIn;

/** A picked document is uploaded and stored by the server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Test
    public void pickedFileIsUploadedAndStoredUnderTheUsersFolder() throws Exception {
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "doc.owner@fleet.example");
        File folder = new File(StandIn.dir(), "files/upload/vehicle_attachment/docownerfleetexample");
        File[] old = folder.listFiles();
        // Emptying the folder first lets the test demand exactly one stored file.
        if (old != null) for (File f : old) f.delete();

        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        activity.findViewById(R.id.btn_choose).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "insurance.pdf");
        byte[] content = "%PDF-1.4 insurance certificate".getBytes(StandardCharsets.UTF_8);
        Files.write(picked.toPath(), content);
        // receiveResult hands the picked file's URI back to the activity as the picker's answer.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        TextView status = activity.findViewById(R.id.tv_status);
        ScreenWait.until("the upload", () -> status.getText().toString().startsWith("Uploaded"));
        assertEquals("Uploaded: insurance.pdf", status.getText().toString());
        File[] stored = folder.listFiles();
        assertNotNull(stored);
        assertEquals(1, stored.length);
        // The stored name is the folder name, an underscore, one or more digits and the picked
        // file's extension.
        assertEquals(true, stored[0].getName().matches("docownerfleetexample_\\d+\\.pdf"));
        // The stored bytes must equal the bytes written to the picked file.
        assertArrayEquals(content, Files.readAllBytes(stored[0].toPath()));
    }
}
