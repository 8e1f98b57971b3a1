/*
 * The button opens the system picker, and a successful pick reaches upload through
 * onActivityResult. upload copies the content into the cache directory and sends it as a multipart
 * request. Both network callbacks end in showResult. The button stays disabled from the send until
 * that result, so this screen runs one upload at a time.
 */
package com.sylanex.oxmaint.document;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.retrofit_class.ApiInterface;
import com.sylanex.oxmaint.util.retrofit_class.RetrofitApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks a file and uploads it with ApiInterface.documentUpload (upload/vehicle_attachment.php),
 * named like the app's other uploads: the email without "@" and ".", "_" and the time in seconds.
 */
public class DocumentActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks to tell this pick apart from other results.
     */
    private static final int PICK_FILE = 101;
    TextView tv_status;
    Button btn_choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_activity);

        tv_status = findViewById(R.id.tv_status);
        btn_choose = findViewById(R.id.btn_choose);
        btn_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted, and CATEGORY_OPENABLE limits the choice to content
                // that can be opened as a stream.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, PICK_FILE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data uri, leaves the screen unchanged.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(Uri uri) {
        File file;
        try {
            // The picked content is copied to a cache file, which the multipart body reads.
            file = new File(getCacheDir(), displayName(uri));
            // The cache file takes the picked file's display name, and FileOutputStream truncates
            // it, so a second pick with the same name replaces the earlier copy.
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any failure while reading or copying ends here, before a request is built.
            tv_status.setText(R.string.upload_failed);
            return;
        }

        String userEmail = new SharedValue(this).getValue("userEmail", "");
        String email = userEmail.replaceAll("[@.]", "");
        // Dividing milliseconds by 1000 drops the fraction, so 5,500 ms gives 5, and the name
        // becomes "abccom_5".
        String name = email + "_" + (System.currentTimeMillis() / 1000);

        ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), file);
        // The form part is named "pdf" whatever the file's type, and it carries the display name,
        // while the generated name goes in a separate form field.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestBody);
        RequestBody data1 = RequestBody.create(MultipartBody.FORM, email);
        RequestBody data2 = RequestBody.create(MultipartBody.FORM, name);

        tv_status.setText(R.string.uploading);
        // Re-enabled only in showResult, once either callback runs.
        btn_choose.setEnabled(false);
        final String fileName = file.getName();
        apiInterface.documentUpload(body, data1, data2).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success means an HTTP 2xx status; the returned body is not inspected.
                showResult(response.isSuccessful() ? getString(R.string.sc_document_uploaded, fileName)
                        : getString(R.string.upload_failed));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showResult(getString(R.string.upload_failed));
            }
        });
    }

    /**
     * Both callbacks end here, and runOnUiThread makes sure the views change on the main thread.
     */
    private void showResult(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_choose.setEnabled(true);
                tv_status.setText(text);
            }
        });
    }

    /** The picked file's name, or the last part of its uri. */
    private String displayName(Uri uri) {
        // try-with-resources closes the cursor, and the null check covers a provider that returns
        // no cursor.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // A missing column (index -1) or a null name falls through to the uri fallback.
                if (index >= 0 && cursor.getString(index) != null) return cursor.getString(index);
            }
        } catch (Exception ignored) {
        }
        // For a uri ending in "/document/42" this gives "42".
        return uri.getLastPathSegment();
    }
}
