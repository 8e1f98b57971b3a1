package com.sylanex.oxmaint.util.image_editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.MakeDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo editor: shows the photo at extra "selectedImagePath", turns it a quarter clockwise per
 * Rotate tap, and Save writes it as a new JPEG in "OxMaint Pictures". Its result always carries
 * "imurl": the saved file's path, or "none" when it closes without saving. ("checklist" is
 * accepted and not used.)
 */
public class PhotoEditorActivity extends BaseActivity {

    private Bitmap bitmap;
    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_editor);
        setResult(RESULT_CANCELED, new Intent().putExtra("imurl", "none"));

        String path = getIntent().getStringExtra("selectedImagePath");
        bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        photo = findViewById(R.id.editor_photo);
        photo.setImageBitmap(bitmap);

        findViewById(R.id.editor_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null) return;
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                photo.setImageBitmap(bitmap);
            }
        });
        findViewById(R.id.editor_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if (bitmap != null) {
            File dir = new MakeDirectory().getDirectory(this, "OxMaint Pictures");
            File out = new File(dir, "EDIT_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                setResult(RESULT_OK, new Intent().putExtra("imurl", out.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
