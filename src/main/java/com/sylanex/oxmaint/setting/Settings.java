/*
 * Lets the user view and edit stored app settings: the two footer texts, the currency label, a
 * notification toggle and a company logo. onCreate reads the first row of SettingDB into the views
 * and picks the logo source. The default URL maps to a bundled drawable; any other URL is
 * downloaded in the background, saved as a PNG and shown. Tapping the logo checks permissions and
 * opens the gallery; onActivityResult resolves the picked file's path and passes it to
 * photoUpload, which compresses and posts it and, on success, writes the new URL into that same
 * settings row. Footer and currency dialogs update the same first row, while the notification
 * switch lives only in SharedValue under "notificationswitch".
 */
package com.sylanex.oxmaint.setting;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.SettingDB;
import com.sylanex.oxmaint.model.HVI_Settings;
import com.sylanex.oxmaint.util.MakeDirectory;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.retrofit_class.ApiInterface;
import com.sylanex.oxmaint.util.retrofit_class.RetrofitApiClient;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Settings extends AppCompatActivity {

    SharedValue shared;
    /**
     * Built by progressStuff before any upload can start; photoUpload shows it and each of its two
     * callbacks dismisses it.
     */
    ProgressDialog progress_dialog;
    TextView tv3;
    TextView tv4;
    TextView unit;
    /**
     * Read from SharedValue with a null default; photoUpload calls replaceAll on it before its try
     * block, so it must be non-null when an upload starts.
     */
    String userEmail;
    LinearLayout layout3, layout4;
    ImageView logo;
    ProgressBar progress_bar;
    SwitchCompat notifswitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.settings);
        // Runs first so the progress dialog already exists when a later upload needs it.
        progressStuff();
        shared = new SharedValue(Settings.this);
        userEmail = shared.getValue("userEmail", null);
        logo = findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only when CAMERA and the storage permission for this SDK are
                // both granted: READ_MEDIA_IMAGES from API 33, WRITE_EXTERNAL_STORAGE below it.
                if (ContextCompat.checkSelfPermission(Settings.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        (Build.VERSION.SDK_INT >= 33 ? ContextCompat.checkSelfPermission(Settings.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED : ContextCompat.checkSelfPermission(Settings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                ) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 111 is the value onActivityResult matches; any other code would
                    // make the picked image be ignored.
                    startActivityForResult(intent, 111);


                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Settings.this);
                    builder.setMessage(R.string.camera_storage_permission_info);
                    builder.setTitle(R.string.information);
                    builder.setIcon(R.drawable.ic_info_green);
                    builder.setPositiveButton(Settings.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // This class overrides no onRequestPermissionsResult, so after
                            // granting, the user taps the logo again to reach the gallery.
                            if (Build.VERSION.SDK_INT >= 33) {
                                ActivityCompat.requestPermissions(Settings.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 121);

                            } else {
                                ActivityCompat.requestPermissions(Settings.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                            }
                        }
                    });
                    builder.show();
                }


            }
        });

        progress_bar = findViewById(R.id.progress_bar);
        layout3 = findViewById(R.id.layout3);
        layout4 = findViewById(R.id.layout4);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        unit = findViewById(R.id.unit);
        notifswitch = findViewById(R.id.notifswitch);
        SettingDB settingDB = new SettingDB(this);
        String logoStr = null;

        // Only the first row of getSettings is used anywhere in this class; with an empty table
        // the views keep their layout text and logoStr stays null.
        if (settingDB.getSettings().size() > 0) {
            HVI_Settings settings = settingDB.getSettings().get(0);
            logoStr = settings.getLogo();

            if (settings.getFooter_left() != null) {
                tv3.setText(settings.getFooter_left());
            }

            if (settings.getFooter_right() != null) {
                tv4.setText(settings.getFooter_right());
            }

            if (settings.getCurrency() != null) {
                unit.setText(settings.getCurrency());
            }
        }

        if (logoStr != null) {
            // Stored first: getBitmapFromURL reads the "logo" key when it is called.
            shared.setValue("logo", logoStr);
            // The default URL is served from the bundled drawable with no network request; any
            // other stored URL is fetched by getBitmapFromURL.
            if (logoStr.equals("https://logo-host.example/upload/logo/heavylogo.png")) {
                offlineLogoSet();
            } else {
                getBitmapFromURL();
            }
        } else {
            // Stores the default URL for later reads of "logo"; no image is loaded in this branch.
            shared.setValue("logo", "https://logo-host.example/upload/logo/heavylogo.png");
        }

        // Listeners are attached only after the views have been filled from the database.
        otherListner();
    }

    /**
     * Shows the bundled logo and hides the spinner, the same end state saveImageToInternalStorage
     * reaches after a download.
     */
    private void offlineLogoSet() {
        logo.setImageResource(R.drawable.heavylogo);
        progress_bar.setVisibility(View.GONE);
    }


    private void photoUpload(final String path) {
        if (path.isEmpty()) {
            alertDialog(getString(R.string.select_logo));
            return;
        }
        progress_dialog.show();
        String fileName = Long.toString(System.currentTimeMillis() / 1000);
        final String uploadName = userEmail.replaceAll("[@.]", "") + "_" + fileName;
        String emailNameOnly = userEmail.replaceAll("[@.]", "");

        try {
            String fileUrl = Uri.fromFile(new File(path)).toString();
            // The extension comes from the original path, e.g. "/x/pic.jpg" gives "jpg", so the
            // saved URL ends in uploadName + ".jpg".
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
            final String finalurl = "https://logo-host.example/upload/logo/" + uploadName + "." + extension;

            Call<String> call;
            File actualImage = new File(path);
            File actualImage1 = new File(path);
            // If compression throws IOException, actualImage still points to the original file and
            // the upload goes ahead uncompressed.
            try {
                actualImage = new Compressor(Settings.this).compressToFile(actualImage1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            RequestBody imageBody = RequestBody.create(MediaType.parse("image"), actualImage);
            // The part is named "pdf" and carries the compressed file's own name. The generated
            // name uploadName travels separately as the second form part.
            MultipartBody.Part partImg = MultipartBody.Part.createFormData("pdf", actualImage.getName(), imageBody);
            RequestBody nameBody = RequestBody.create(MultipartBody.FORM, uploadName);
            ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);
            call = apiInterface.logoUpload(partImg, nameBody);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    progress_dialog.dismiss();
                    // An error status means the logo was not stored, so its URL is not kept.
                    if (!response.isSuccessful()) {
                        alertDialog(getString(R.string.upload_failed));
                        return;
                    }
                    // get(0) throws when the table is empty; the catch then skips the database
                    // write, the success message and the preview.
                    try {
                        SettingDB settingDB = new SettingDB(Settings.this);
                        HVI_Settings settings = settingDB.getSettings().get(0);
                        settings.setLogo(finalurl);
                        settingDB.update(settings);
                        alertDialog(getString(R.string.success));
                        // The preview is decoded from the local picked file, not downloaded from
                        // finalurl.
                        logo.setImageBitmap(RotateBitmapImage(Uri.parse(path)));
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    progress_dialog.dismiss();
                    alertDialog(getString(R.string.upload_failed));
                }
            });

        } catch (Exception e) {
        }

    }


    private void otherListner() {

        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids 3 and 4 tell showTvDialog which footer field to write.
                showTvDialog(getString(R.string.left_footer), tv3, 3);
            }
        });

        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTvDialog(getString(R.string.right_footer), tv4, 4);
            }
        });

        unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaUnitDialog();
            }
        });


        // A second SharedValue on the same activity, captured by the switch listener below.
        final SharedValue shared = new SharedValue(this);
        Boolean notificationsOn = shared.getBoolean("notificationswitch", true);
        // Set before the listener is attached, so restoring the saved state does not write it
        // back.
        notifswitch.setChecked(notificationsOn);
        notifswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    shared.setBoolean("notificationswitch", true);
                } else {
                    shared.setBoolean("notificationswitch", false);
                }

            }
        });

    }

    /**
     * Edits the text of tV in a non-cancelable dialog and saves it into the first settings row,
     * choosing the column by id.
     */
    public void showTvDialog(final String type, final TextView tV, final int id) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.update) + " " + type);
        final EditText edittext = new EditText(this);
        edittext.setText(tV.getText().toString());
        try {
            // Puts the cursor at the end of the prefilled text.
            edittext.setSelection(tV.getText().toString().length());
        } catch (Exception e) {

        }

        builder.setView(edittext);
        // A null listener here is replaced after show(), so an empty entry can leave the dialog
        // open; the builder's own listener would dismiss on every click.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Settings.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only once the dialog is shown, which is why this comes
        // after show().
        android.widget.Button buttonP = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String updateString = edittext.getText().toString();
                if (updateString.isEmpty()) {
                    // Empty input shows a toast with the field's title and keeps the dialog open.
                    Toast.makeText(Settings.this, type, Toast.LENGTH_SHORT).show();
                } else {
                    // The label changes before the database write; with no settings row, get(0)
                    // throws and the catch leaves the new text shown but not stored.
                    tV.setText(updateString);
                    try {
                        SettingDB settingDB = new SettingDB(Settings.this);
                        HVI_Settings settings = settingDB.getSettings().get(0);
                        // An id other than 3 or 4 changes no field, but update is still called.
                        if (id == 3) {
                            settings.setFooter_left(updateString);
                        } else if (id == 4) {
                            settings.setFooter_right(updateString);
                        }
                        settingDB.update(settings);
                    } catch (Exception e) {

                    }

                    dialog.dismiss();
                    Settings.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });

    }


    /**
     * Offers the R.array.currency entries as a single-choice list and stores the tapped one as the
     * currency.
     */
    private void areaUnitDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setCancelable(false);
        final String[] stringarray = getResources().getStringArray(R.array.currency);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, stringarray);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index, so getItem returns the matching string from
                // stringarray.
                String currency = adapter.getItem(which);
                SettingDB settingDB = new SettingDB(Settings.this);
                // With no settings row there is nothing to store the currency in, so the label
                // keeps its text.
                if (settingDB.getSettings().size() > 0) {
                    HVI_Settings settings = settingDB.getSettings().get(0);
                    unit.setText(currency);
                    settings.setCurrency(currency);
                    settingDB.update(settings);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Settings.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a gallery pick that returns RESULT_OK with data goes on; a cancelled pick returns
        // with no message.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {

            Uri uri = data.getData();
            String[] filepath = {MediaStore.Images.Media.DATA};
            // Asks MediaStore for the DATA column because photoUpload and RotateBitmapImage work
            // on filesystem paths, not content URIs.
            Cursor cursor = getContentResolver().query(uri, filepath, null, null, null);
            // A null cursor, no row or a null DATA column leaves no path, and the toast below.
            String path = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(filepath[0]));
                }
                cursor.close();
            }
            File imgFile = path == null ? null : new File(path);
            if (imgFile != null && imgFile.exists()) {
                photoUpload(path);
            } else {
                Toast.makeText(this, "Ooooops!! file is corrupted", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Writes the downloaded bitmap as logo.png in the "Logo" directory, replacing any earlier
     * file, records its path under "logo_offline", then shows it through RotateBitmapImage.
     */
    private void saveImageToInternalStorage(Bitmap bitmap) {
        String fileName = "logo.png";
        File newfile;
        MakeDirectory m = new MakeDirectory();
        String directoryPath = m.getDirectory(Settings.this, "Logo").toString();

        newfile = new File(directoryPath, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(newfile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.i("refreshAdapter", "" + e.getMessage());
        }
        // A null bitmap from a failed download throws inside the try and is only logged; the path
        // is still recorded and whatever file exists there is shown.
        shared.setValue("logo_offline", newfile.getAbsolutePath());
        // Parsing a plain path gives a Uri whose getPath returns the same path, which is what
        // RotateBitmapImage decodes.
        Uri fileUri = Uri.parse(newfile.getAbsolutePath());
        logo.setImageBitmap(RotateBitmapImage(fileUri));
        progress_bar.setVisibility(View.GONE);
    }

    /**
     * Downloads the image at the URL stored under "logo" on a worker thread, then hands the
     * decoded bitmap to saveImageToInternalStorage on the main thread.
     */
    public void getBitmapFromURL() {
        final String src = shared.getValue("logo", "https://logo-host.example/upload/logo/heavylogo.png");
        AsyncTask<Void, Void, Bitmap> bitmapAsync = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // onPostExecute runs on the main thread, so the image view and progress bar can be
                // updated from here.
                saveImageToInternalStorage(bitmap);
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    URL url = new URL(src);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    return BitmapFactory.decodeStream(input);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any network or decode error yields null, which is still passed on to
                    // saveImageToInternalStorage.
                    return null;
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
        // queuing on the default serial executor.
        bitmapAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow goes through onBackPressed, which only finishes this activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Broadcasts a media scan for the file, reads its EXIF orientation and decodes it at a quarter
     * of its size, then rotates it upright. For example, a 4000x3000 photo tagged ROTATE_90
     * decodes to 1000x750 and comes back as 750x1000.
     */
    public Bitmap RotateBitmapImage(Uri resultUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(resultUri);
        this.sendBroadcast(mediaScanIntent);
        String imagePath = resultUri.getPath();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag counts as normal; any value other than the three rotations, such as a
            // flip, leaves rotate at 0.
            int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotate = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotate = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotate = 270;
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse(imagePath);
        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        // inSampleSize 4 keeps every fourth pixel in each dimension, so the bitmap uses about one
        // sixteenth of the full-size memory.
        sampleOptions.inSampleSize = 4;
        sampleOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), sampleOptions);
        return rotateImage(bitmap, rotate);
    }

    /**
     * Returns a copy of source rotated by angle degrees, with filtering on; a null source gives
     * null, which setImageBitmap accepts and shows as no image.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = 4;
        Bitmap bitmap = null;
        if (source != null) {
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly; the settings edits have already been written as they were
        // made.
        finish();
    }


    private void progressStuff() {
        // Not cancelable, so the user cannot dismiss it while an upload request is still in
        // flight.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        Drawable drawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(drawable);
    }

    /**
     * Shows message in a dialog with a single OK button that only dismisses it; used for every
     * upload outcome and for a missing path.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Settings.this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_info_green);
        builder.setPositiveButton(Settings.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

}
