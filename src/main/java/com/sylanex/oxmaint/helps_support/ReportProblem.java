/*
 * Collects a problem report and inserts it as a JrsReportIssue row through the mobile service
 * client on a background thread. onCreate builds the client, the progress dialog and the
 * issue-type adapter before any click handler can use them. issueDialog writes the chosen type
 * into sp_issue, which the send button reads back. Spoken input returns through onActivityResult
 * under request code 111 and is appended to the note. expand and collapse animate the height of
 * the "other" field when "Other" is picked or left.
 */
package com.sylanex.oxmaint.helps_support;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.AzureClient;
import com.sylanex.oxmaint.util.BaseActivity;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;

public class ReportProblem extends BaseActivity {
    EditText sp_issue;
    TextInputLayout ilother;
    EditText etother, et_Note;

    ImageView im_speech;
    ProgressDialog progress;


    Button btsend;


    ArrayAdapter<String> adapter;
    MaterialAlertDialogBuilder dialogBuilder;
    private MobileServiceClient mClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_report_problem);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.report_a_problem));


        sp_issue = findViewById(R.id.sp_issue);
        ilother = findViewById(R.id.ilother);
        etother = findViewById(R.id.etother);
        et_Note = findViewById(R.id.et_Note);
        im_speech = findViewById(R.id.im_speech);
        btsend = findViewById(R.id.btsend);
        dialogBuilder = new MaterialAlertDialogBuilder(this);

        try {
            mClient = new AzureClient(this).getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Creates the progress dialog before any send, so onPreExecute finds it set.
        progressStuff();
        // Request code 111 must match the check in onActivityResult, or the spoken text is
        // ignored.
        im_speech.setOnClickListener(view -> startSpeechToText(111));

        // The choices come from the issuetype string array; the adapter must exist before sp_issue
        // is tapped, because issueDialog reads it.
        String[] problem = getResources().getStringArray(R.array.issuetype);
        adapter = new ArrayAdapter<>(ReportProblem.this, android.R.layout.simple_list_item_1, problem);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_issue.setOnClickListener(view -> issueDialog());


        btsend.setOnClickListener(view -> {
            // The email comes from the "OXmaint" preferences and is null when absent; the "" +
            // below then stores the text "null".
            String user_email = getSharedPreferences("OXmaint", Context.MODE_PRIVATE).getString("userEmail", null);
            String issue_type = sp_issue.getText().toString();
            String other = etother.getText().toString();
            String note = et_Note.getText().toString();
            // Nothing is sent while the issue field still shows the placeholder text or the note
            // is empty; the "other" text is not checked here.
            if (issue_type.equals(getString(R.string.select_a_problem)) || note.isEmpty()) {
                Toast.makeText(this, R.string.requiredInput, Toast.LENGTH_SHORT).show();
            } else {
                JrsReportIssue item = new JrsReportIssue();
                // Each "" + turns the value into a String before it is stored.
                item.setIssue_type("" + issue_type);
                item.setUser_email("" + user_email);
                item.setNote("" + note);
                item.setOther_issue("" + other);
                // The app name is the fixed prefix plus the version string resource.
                item.setApp_name("OXmaint " + getString(R.string.app_version));

                // executeOnExecutor with the thread pool runs this alongside other AsyncTasks
                // instead of queuing it on the serial default executor.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        // Runs on the UI thread before the background work starts, so the spinner
                        // is up while the insert runs.
                        if (progress != null)
                            progress.show();
                    }

                    @Override
                    protected void onPostExecute(Boolean sent) {
                        // Runs after doInBackground returns. After a sent report it clears the note
                        // and "other" fields and shows the confirmation, but the selected issue
                        // type is kept. A failed send keeps every field and says so.
                        if (progress != null) {
                            progress.dismiss();
                            if (!sent) {
                                Toast.makeText(ReportProblem.this, R.string.failed, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            et_Note.setText("");
                            etother.setText("");
                            dialogBuilder.setTitle(R.string.reportsubmited);
                            dialogBuilder.setMessage(R.string.reportdialog);
                            dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                            dialogBuilder.show();

                        }
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            // insert returns a future, and get() blocks this background thread
                            // until the server answers; any exception, including a rejected
                            // insert, makes the result false.
                            mClient.getTable(JrsReportIssue.class).insert(item).get();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        } catch (Exception exception) {
                            return false;
                        }
                        return true;
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
    }//end to onCreate


    private void issueDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.selectproblem);
        // The tapped position i is looked up in the same adapter; "Other", compared
        // case-insensitively, opens the extra field and any other choice closes it.
        builder.setAdapter(adapter, (dialogInterface, i) -> {
            String selectedItem = adapter.getItem(i);
            if (selectedItem.equalsIgnoreCase(getString(R.string.other))) {
                expand(etother);
            } else collapse(etother);
            // The shown text is what the send button later reads as the issue type.
            sp_issue.setText("" + selectedItem);
        });
        builder.show();

    }

    /**
     * Returns false and shows an error on the "other" field when its text is blank after trimming
     * (for example "  "), otherwise clears the error and returns true.
     */
    private boolean validateRequirment(String other) {
        if (other.trim().isEmpty()) {
            ilother.setError(getString(R.string.required));
            etother.requestFocus();
            return false;
        }
        ilother.setErrorEnabled(false);
        return true;
    }

    private void progressStuff() {
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.progress));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until onPostExecute dismisses it.
        progress.setCancelable(false);

    }


    private void startSpeechToText(int code) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Requests free-form recognition in the device's current locale, given as a language tag.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }


    public static void expand(View v) {
        // Measures the view to find its full height before shrinking it to 1 pixel and making it
        // visible.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height grows in step with time: with targetHeight 200 it is 50 at a quarter
                // of the way; at the end it switches to WRAP_CONTENT so later content can resize
                // the field.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Both animations last 600 ms.
        a.setDuration(600);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Starts from the last measured height; the view is not measured again here.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Height shrinks in step with time: from 200 it is 150 at a quarter of the
                    // way. At the end the view becomes GONE instead of being set to height 0.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(600);
        v.startAnimation(a);
    }

    @Override
    public void onBackPressed() {
        // Only defers to the superclass.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only dictation results under code 111 with RESULT_OK and data are used.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first match is appended with no separator, so "pump leak" followed by "noise"
            // becomes "pump leaknoise"; the cursor then moves to the end.
            String text = result.get(0);
            String textPrev = et_Note.getText().toString();
            et_Note.setText(textPrev + text);
            et_Note.setSelection(et_Note.length());

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up item closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
