package com.sylanex.oxmaint.service_order.service_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.image_editor.PhotoEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import com.sylanex.oxmaint.service_order.SOTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TaskPhotoProbeTest {
    @Test
    public void probe() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        new SharedValue(app).setValue("userEmail", "probe@x.example");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Intent start = new Intent(app, CreateSOTask.class).putExtra("source", "insert").putExtra("so_id", "42");
        CreateSOTask task = Robolectric.buildActivity(CreateSOTask.class, start).setup().get();
        task.findViewById(R.id.cam1).performClick();
        AlertDialog d = SOTestSupport.latestAlert();
        SOTestSupport.clickListItem(d, 0);
        Intent cam = shadowOf(task).getNextStartedActivity();
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        System.out.println("OUT " + out);
        SOTestSupport.writeJpeg(new File(app.getExternalFilesDir(null), out.getPath().substring("/app_files/".length())), 40, 20);
        SOTestSupport.answer(task, cam, Activity.RESULT_OK, null);
        System.out.println("IMG " + task.imgPath1 + " exists " + new File(task.imgPath1).length());
        ((android.widget.EditText) task.findViewById(R.id.et1)).setText("Oil");
        task.findViewById(R.id.cam1).performClick();
        SOTestSupport.clickListItem(SOTestSupport.latestAlert(), 2);
        Intent ed = shadowOf(task).getNextStartedActivity();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, ed).setup().get();
        editor.findViewById(R.id.editor_rotate).performClick();
        editor.findViewById(R.id.editor_save).performClick();
        Intent res = shadowOf(editor).getResultIntent();
        System.out.println("EDIT " + res.getStringExtra("imurl") + " " + new File(res.getStringExtra("imurl")).length());
        SOTestSupport.answer(task, ed, shadowOf(editor).getResultCode(), res);
        task.findViewById(R.id.done).performClick();
        SOTaskDB db = new SOTaskDB(task);
        System.out.println("TASKS " + db.getTaskWOList("42").size() + " " + db.getTaskWOList("42").get(0).getImage());
    }
}
