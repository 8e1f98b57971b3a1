/*
 * Runs the screen for adding a task to a service order or editing an existing one, with a name, a
 * note and one optional picture. onCreate reads the order id, source and task id from the
 * launching intent, and when source is "update" it preloads the stored task from SOTaskDB. The
 * picture path lives in imgPath1: the options in selectImage launch the camera, gallery or editor,
 * or clear the path, and onActivityResult fills it when a launched activity returns. Speech
 * results are appended to the two text fields, and done validates the name, saves through
 * addUpdateTask and closes the screen.
 */
package com.sylanex.oxmaint.service_order.service_task;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.MakeDirectory;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.image_editor.PhotoEditorActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateSOTask extends BaseActivity {
    private static final String USER_EMAIL = "userEmail";
    private static final String UPDATE = "update";
    private static final String OxMaint_Images = "OxMaint Pictures";
    /**
     * Authority handed to FileProvider.getUriForFile. It must match the provider authority the app
     * declares, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER = "com.sylanex.oxmaint.provider";
    /**
     * onActivityResult matches these request codes to route each returning activity. SPEECH1 and
     * SPEECH2 are passed to startSpeechToText as request codes, so each one maps back to a single
     * text field.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int CAMERA_ACTION_CODE = 11;
    private static final int GALLARY_ACTION_CODE = 111;
    private static final int PERMISSIONS = 121;
    private static final int SPEECH1 = 201;
    private static final int SPEECH2 = 202;
    private static final int EDIT_IMAGE = 901;

    SharedValue shared;
    Uri outputFileUri;
    /**
     * imgPath1 is the current picture's file path, or null when there is none, and it is what gets
     * saved as the task image. mCurrentPhotoPath and outputFileUri remember where the camera was
     * told to write, so the result handler can find the file.
     */
    String dir, task_id, source, mCurrentPhotoPath, imgPath1, userEmail, so_id;
    TextInputLayout til1, til2;
    TextInputEditText et1, et2;
    ImageView cam1;
    MaterialButton done, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_task_create);
        shared = new SharedValue(this);
        userEmail = shared.getValue(USER_EMAIL, null);

        Intent intent = getIntent();
        so_id = intent.getStringExtra("so_id");
        source = intent.getStringExtra("source");
        task_id = intent.getStringExtra("task_id");

        TextView title = findViewById(R.id.title);
        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        cam1 = findViewById(R.id.cam1);
        done = findViewById(R.id.done);
        cancel = findViewById(R.id.cancel);

        til1.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechToText(SPEECH1);
            }
        });
        til2.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechToText(SPEECH2);
            }
        });

        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-blank path means a picture is already attached, so the dialog offers
                // replace, edit and delete; otherwise it offers only take or choose.
                if (imgPath1 != null && !imgPath1.trim().isEmpty()) {
                    selectImage(true);
                } else {
                    selectImage(false);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUpdateTask();
            }
        });

        // The picture directory is resolved once here, and both camera paths build their file
        // names from dir.
        MakeDirectory makeDirectory = new MakeDirectory();
        File directory = makeDirectory.getDirectory(this, OxMaint_Images);
        dir =  directory.toString();

        // source picks the mode, and it must be non-null because equals is called on it. "update"
        // loads the task by task_id into the fields and keeps its image path, so saving without
        // touching the picture keeps it. Any other value means create.
        if(source.equals(UPDATE)) {
            SOTaskDB taskDB = new SOTaskDB(this);
            HVI_SO_Task model = taskDB.getTaskModelById(task_id);
            title.setText(R.string.update_task);
            et1.setText(model.getTask_name());
            et2.setText(model.getNote());
            imgPath1 = model.getImage();
        }
    }

    /**
     * Saves the form. Only the task name is required; the note may be empty. In update mode the
     * stored record is reloaded and only name, note and image are overwritten, so the owner and
     * creation fields stay as stored. In create mode those fields come from the shared values, and
     * status starts at "1", which SOTaskAdapter shows as open.
     */
    private void addUpdateTask() {
        String taskName = et1.getText().toString();
        String note = et2.getText().toString();

        // On a blank name, validation shows the error and the screen stays open with nothing
        // written.
        if (!validation(taskName, et1, til1)) {
            return;
        }

        SOTaskDB taskDB = new SOTaskDB(this);
        HVI_SO_Task model = new HVI_SO_Task();

        if(source.equals(UPDATE)) {
            model = taskDB.getTaskModelById(task_id);
        } else {
            model.setMaster_email(userEmail);
            model.setSo_id(so_id);
            model.setCreated_by(shared.getUserID());
            model.setCreated_date(shared.getTime());
        }

        model.setTask_name(taskName);
        model.setNote(note);
        model.setImage(imgPath1);

        if(source.equals(UPDATE)) {
            taskDB.update(model);
        } else {
            model.setStatus("1");
            taskDB.insert(model);
        }

        // RESULT_OK tells the launching screen that a task was saved. Cancel and the home arrow
        // finish without setting it.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the picture options. Indexes 0 and 1 mean camera and gallery in both lists, and
     * indexes 2 and 3 (edit, delete) appear only when img is true, so the same index handler
     * serves both lists.
     */
    private void selectImage(boolean img) {
        final String[] items;
        if (img) {
            items = new String[]{getString(R.string.replace_picture), getString(R.string.replace_from_gallary),
                    getString(R.string.edit_image), getString(R.string.delete)};
        } else {
            items = new String[]{getString(R.string.take_a), getString(R.string.choose_from)};
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Every option, delete included, first needs camera permission. Below API 33 it
                // also needs storage write permission, and from API 33 it needs media image read
                // permission. If any is missing, an explanation dialog asks for them instead of
                // running the choice.
                if (ContextCompat.checkSelfPermission(CreateSOTask.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        (Build.VERSION.SDK_INT >= 33 || ContextCompat.checkSelfPermission(CreateSOTask.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(CreateSOTask.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)) {
                    if (item == 0) {
                        // From API 23 the camera gets a content URI from FileProvider over the
                        // temp file made by createImageFile, with read permission granted, and
                        // replies under REQUEST_IMAGE_CAPTURE. Nothing happens if no camera app
                        // resolves the intent.
                        if (Build.VERSION.SDK_INT >= 23) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                File photoFile = createImageFile();
                                Uri uri = FileProvider.getUriForFile(CreateSOTask.this, FILE_PROVIDER, photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                            }
                        } else {  //capture image...
                            // Below API 23 a plain file URI is handed to the camera instead. The
                            // name is dir joined directly to the current time in milliseconds, and
                            // the reply comes under CAMERA_ACTION_CODE.
                            Calendar cal = Calendar.getInstance();
                            String imgname = dir + cal.getTimeInMillis() + ".jpg";
                            File imageFile = new File(imgname);
                            try {
                                imageFile.createNewFile();
                            } catch (IOException e) {
                                Log.i("avd123", "" + e.getMessage());
                            }
                            outputFileUri = Uri.fromFile(imageFile);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                            startActivityForResult(intent, CAMERA_ACTION_CODE);
                        }
                    } else if (item == 1) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, GALLARY_ACTION_CODE);
                    } else if (item == 2) {
                        // The editor receives the current path and replies under EDIT_IMAGE with
                        // an "imurl" extra.
                        Intent intent = new Intent(CreateSOTask.this, PhotoEditorActivity.class);
                        intent.putExtra("checklist", "");
                        intent.putExtra("selectedImagePath", imgPath1);
                        startActivityForResult(intent, EDIT_IMAGE);
                    } else if (item == 3) {
                        // Delete only clears the path and resets the icon; the file on disk is
                        // left in place.
                        imgPath1 = null;
                        cam1.setImageResource(R.drawable.ic_camera_black);
                    }
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CreateSOTask.this);
                    builder.setMessage(R.string.camera_storage_permission_info);
                    builder.setTitle(R.string.information);
                    builder.setIcon(R.drawable.ic_info_green);
                    builder.setPositiveButton(CreateSOTask.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The permission set requested here matches the API-level split in the
                            // check above.
                            if (Build.VERSION.SDK_INT >= 33) {
                                ActivityCompat.requestPermissions(CreateSOTask.this,
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, PERMISSIONS);
                            } else {
                                ActivityCompat.requestPermissions(CreateSOTask.this,
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS);
                            }
                        }
                    });
                    builder.show();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is tested on its own. All results except EDIT_IMAGE are used only with
        // RESULT_OK; the EDIT_IMAGE branch reads the returned data whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);

        // The first recognizer result is appended after a space, and the cursor moves to the end.
        // For example, "Check" plus "oil level" becomes "Check oil level", and an empty field ends
        // up with a leading space.
        if (requestCode == SPEECH1 && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String txt = result.get(0);
            String input = et1.getText().toString();
            et1.setText("" + input + " " + txt);
            et1.setSelection(et1.length());
        }
        if (requestCode == SPEECH2 && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String txt = result.get(0);
            String input = et2.getText().toString();
            et2.setText("" + input + " " + txt);
            et2.setSelection(et2.length());
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // mCurrentPhotoPath is "file:" plus an absolute path. Uri.parse and then getPath drop
            // the scheme, so "file:/pics/JPEG_x.jpg" is stored as "/pics/JPEG_x.jpg".
            if (mCurrentPhotoPath != null) {
                Uri mCapturedImageURI = Uri.parse(mCurrentPhotoPath);
                imgPath1 = mCapturedImageURI.getPath();
                cam1.setImageBitmap(RotateBitmapImage(mCapturedImageURI));
            }
        }
        if (requestCode == CAMERA_ACTION_CODE && resultCode == RESULT_OK) {
            // outputFileUri was built from the file created before launch, so its path is the
            // photo location.
            imgPath1 = outputFileUri.getPath();
            cam1.setImageBitmap(RotateBitmapImage(outputFileUri));
        }
        if (requestCode == GALLARY_ACTION_CODE && resultCode == RESULT_OK && null != data) {
            editDialogGallary(1, data);
        }
        if (requestCode == EDIT_IMAGE) {
            String editImageURL = data.getStringExtra("imurl");
            // "none" means the editor produced no new image. Any other value replaces the picture
            // path.
            if (!editImageURL.equals("none")) {
                imgPath1 = editImageURL;
                cam1.setImageBitmap(RotateBitmapImage(Uri.parse(editImageURL)));
            }
        }
    }

    /**
     * Turns a gallery URI into a file path through the MediaStore DATA column. The path is
     * accepted only if that file exists on disk; no cursor or no path counts as a missing file.
     */
    private void editDialogGallary(int i, Intent data) {
        Uri selectedImage = data.getData();
        String[] filePath = {MediaStore.Images.Media.DATA};
        Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
        String picturePath = null;
        if (c != null) {
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            picturePath = c.getString(columnIndex);
            c.close();
        }
        File imageFile = new File(picturePath == null ? "" : picturePath);
        if (!imageFile.exists()) {
            Toast.makeText(CreateSOTask.this, "Ooooops!! file is corrupted", Toast.LENGTH_SHORT).show();
        } else {
            imgPath1 = picturePath;
            cam1.setImageBitmap(RotateBitmapImage(Uri.parse(picturePath)));
        }
    }

    /**
     * Creates an empty, uniquely named JPEG in the picture directory. The name is "JPEG_" plus a
     * yyyyMMdd_HHmmss stamp, then a unique part added by createTempFile, then ".jpg".
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(dir);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            Log.i("avd", "" + e.getMessage());
        }
            // Remembered so the capture result can load the photo
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void alertDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.multiple_image_feature_is_available_for_enterprise_plan);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_info_green);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen without a result, just as cancel does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the thumbnail shown in cam1. It asks the media scanner to index the file, reads the
     * EXIF orientation, decodes a downsampled copy and rotates it by that orientation. The URI's
     * path is used directly as a file name.
     */
    public Bitmap RotateBitmapImage(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);

        String imagePath = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        BitmapFactory.decodeFile(imagePath, options1);

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no EXIF data or no orientation tag, the angle stays 0. Only the three pure
        // rotations are mapped, so mirrored orientations also give 0. For example, tag value 6 is
        // ORIENTATION_ROTATE_90, which gives 90 degrees.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (ei != null) {
            String orientationString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            orientation = orientationString != null ? Integer.parseInt(orientationString) : ExifInterface.ORIENTATION_NORMAL;
        }
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        Uri mCapturedImageURI = Uri.parse(imagePath);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // inSampleSize 4 keeps one pixel in four along each side, so a 4000x3000 photo decodes to
        // 1000x750.
        options2.inSampleSize = 4;
        options2.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap srcBitmap = BitmapFactory.decodeFile(mCapturedImageURI.getPath(), options2);
        return rotateImage(srcBitmap, rotationAngle);
    }

    /**
     * Blank or whitespace-only text fails: the layout shows the required error and the field takes
     * focus. Valid text turns off the layout's error display.
     */
    private boolean validation(String text, EditText editText, TextInputLayout layout) {
        if (text.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * The request code passed in comes back in onActivityResult, which uses it to pick the field
     * that receives the text. If no recognizer app exists, a toast is shown instead.
     */
    private void startSpeechToText(int speechNo) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, speechNo);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(CreateSOTask.this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a new bitmap rotated by degree, with filtering, or null for a null source. A 90
     * degree turn swaps the sides, so 1000x750 becomes 750x1000.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        // create a new bitmap from the original using the matrix to transform the result
        return src != null ? Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true) : null;
    }
}
