/*
 * Lets the user type or dictate a question, posts it with the stored user email to a remote query
 * service, and shows the answer. The send button runs getAPIData, which echoes the question into
 * tv1, shows a non-cancelable progress dialog and queues a JSON POST. The success and error
 * listeners each dismiss that dialog, then either put the output text in tv2 or raise an alert.
 * The mic button opens the system speech recognizer under request code 111, and onActivityResult
 * appends the recognized text to the input field. The request queue is created on first send,
 * reused afterwards and stopped in onDestroy.
 */
package com.sylanex.oxmaint;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Report_Activity extends BaseActivity {

    ImageView btn_mic;
    Button btn_send;
    EditText et1;
    /**
     * Made non-cancelable in progressStuff, so only the response and error listeners close it.
     */
    ProgressDialog progress_dialog;
    private SharedValue shared;
    TextView tv1,tv2;
    // One queue for this screen's requests, stopped when the screen is destroyed.
    private RequestQueue queue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);
        shared=new SharedValue(Report_Activity.this);

        progressStuff();

        btn_mic = findViewById(R.id.btn_mic);
        et1 = findViewById(R.id.et1);
        btn_send = findViewById(R.id.btn_send);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSpeechToText(111);
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAPIData();
            }
        });

    }

    private void getAPIData() {

        String master_email = shared.getValue("userEmail",null);
        String query = et1.getText().toString();

        // An empty query returns before the dialog is shown, so nothing is left to dismiss;
        // whitespace-only text still goes through.
        if(query.isEmpty()){
            return;
        }

        progress_dialog.show();

        String url = "https://query-service.example/query";
        JSONObject jsonBody = new JSONObject();
        try {
            // The body is {"query": ..., "master_email": ...}; with no stored email the
            // master_email key is left out, since JSONObject drops keys put with null.
            jsonBody.put("query", query);
            jsonBody.put("master_email", master_email);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        final String sendJsonData = jsonBody.toString();
        Log.i("avd1",sendJsonData+"");

        // The question is shown before the reply arrives, so tv1 updates even if the request
        // fails.
        tv1.setText(query);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("avd1",response);

                try {
                    // The reply is read as {"response": {"input": ..., "output": ...}}, and input
                    // is only logged. A missing key throws JSONException, which closes the dialog
                    // and shows the parser's message.
                    JSONObject jsonObject1 = new JSONObject(response).getJSONObject("response");
                    String inputValue = jsonObject1.getString("input");
                    String outputValue = jsonObject1.getString("output");

                    Log.i("avd", "Input: " + inputValue);
                    Log.i("avd", "Output: " + outputValue);

                    tv2.setText(outputValue);

                    progress_dialog.dismiss();

                }catch (JSONException e){

                    progress_dialog.dismiss();
                    alertDialog(e.getLocalizedMessage());
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Timeouts and HTTP errors land here; the alert shows whatever message the
                        // error carries.
                        progress_dialog.dismiss();
                            alertDialog(error.getLocalizedMessage());

                    }
                }

        ){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends the prepared JSON string instead of the form parameters StringRequest
                    // would otherwise build from getParams.
                    return sendJsonData == null ? null : sendJsonData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", sendJsonData, "utf-8");
                    return null;
                }
            }
        };
        // Each attempt waits up to 10 seconds, and Volley's default retry count and backoff
        // multiplier apply on timeouts.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Created lazily on the first send so repeated sends share one queue and its worker
        // threads.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        queue.add(postRequest);

    }

    @Override
    protected void onDestroy() {
        // The queue is null if nothing was ever sent; stopping it halts its dispatchers once the
        // screen is gone.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 111 matches the one sent by the mic button; a cancelled recognizer returns a non-OK
        // result and changes nothing.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The recognizer orders results best match first, so only the top candidate is used.
            String spokenText = result.get(0); // Get the spoken text

            // Get existing text from EditText
            String existingText = et1.getText().toString();

            // If EditText is empty, set the spoken text directly
            if (existingText.isEmpty()) {
                et1.setText(spokenText);
            } else {
                // Append spoken text with existing text
                et1.setText(existingText + " " + spokenText);
            }

            // Move the cursor to the end of the text
            et1.setSelection(et1.length());
        }
    }

    /**
     * A single OK button that only dismisses, used for both parse failures and network errors.
     */
    private void alertDialog(String message) {

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        materialAlertDialogBuilder.setMessage(message);
        materialAlertDialogBuilder.setTitle(R.string.alert);
        materialAlertDialogBuilder.setIcon(R.drawable.ic_failed_alert);
        materialAlertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        materialAlertDialogBuilder.show();
    }

    /**
     * Builds the dialog once in onCreate; getAPIData and the listeners only show and dismiss this
     * same instance.
     */
    private void progressStuff(){
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getResources().getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.loading));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    private void startSpeechToText(int code) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks for the device's default language as a BCP 47 tag such as "en-US", with free-form
        // recognition.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        // Devices without a speech recognizer throw ActivityNotFoundException here, and the toast
        // is shown instead of a crash.
        try {
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Report_Activity.this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }
}
