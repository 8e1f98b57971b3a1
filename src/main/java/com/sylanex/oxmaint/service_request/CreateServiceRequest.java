/*
 * Screen for creating a new service request or editing the description of an existing one. The
 * launching intent's "source" extra picks the mode: "update" loads the request named by "sr_id",
 * any other value shows a freshly generated number. Tapping save validates the description, fills
 * the model, inserts or updates it through ServiceRequestDB and closes the screen. The mic button
 * adds recognised speech to the same text field.
 */
package com.sylanex.oxmaint.service_request;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CreateServiceRequest extends BaseActivity {
    ImageView btn_mic;
    MaterialButton btn_add_update;
    TextInputLayout til1;
    TextInputEditText et1;
    SharedValue shared;
    String userEmail;
    /**
     * Both come from the launching intent; source is compared with "update" in onCreate and again
     * on save.
     */
    String source, sr_id;
    TextView view_sr_number, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr_add_update);
        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail", null);
        view_sr_number = findViewById(R.id.view_sr_number);
        btn_mic = findViewById(R.id.btn_mic);
        btn_add_update = findViewById(R.id.btn_add_update);
        cancel = findViewById(R.id.cancel);
        til1 = findViewById(R.id.til1);
        et1 = findViewById(R.id.et1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_add_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addUpdateSR();
            }
        });
        Intent intent = getIntent();
        source = intent.getStringExtra("source");
        sr_id = intent.getStringExtra("sr_id");
        // In update mode the stored number and description are shown; the number cannot be edited
        // here and stays unchanged on save.
        if (source.equals("update")) {
            ServiceRequestDB srDB = new ServiceRequestDB(this);
            HVI_ServiceRequest srModel = srDB.getSRModelByID(sr_id);
            view_sr_number.setText(srModel.getRequest_number());
            et1.setText(srModel.getDescription());
        } else {
            // Seconds since the epoch plus one: currentTimeMillis 12345678 gives 12345 + 1, shown
            // as "SR12346"; this text becomes the request number on insert.
            long time = (System.currentTimeMillis() / 1000) + 1;
            view_sr_number.setText("SR" + time);
        }

        btn_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 111 is the request code that onActivityResult checks to pick out the speech
                // result.
                startSpeechToText(111);

            }
        });
    }


    /**
     * validation returns true when the text is invalid, so a blank or whitespace-only description
     * stops here with the field error shown and nothing saved.
     */
    private void addUpdateSR() {
        String desc = et1.getText().toString();
        if (validation(desc, et1, til1)) {
            return;
        }
        ServiceRequestDB srDB = new ServiceRequestDB(this);
        HVI_ServiceRequest model = new HVI_ServiceRequest();
        if (source.equals("update")) {
            // In update mode the stored record replaces the blank model, so its other fields, such
            // as number and status, are kept.
            model = srDB.getSRModelByID(sr_id);
        }
        model.setMaster_email(userEmail);
        model.setDescription("" + desc);

        if (source.equals("update")) {
            srDB.update(model);
        } else {
            // These creation fields are set only for new requests; an update keeps the values
            // already stored.
            model.setRequest_number(view_sr_number.getText().toString());
            model.setStatus("1");
            model.setCreated_date(shared.getTime());
            model.setCreated_by(shared.getUserID());
            srDB.insert(model);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {

            // A cancelled recognition or a missing result leaves the field untouched.
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> mVoiceRecoder = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Takes the first entry of EXTRA_RESULTS, which the recognizer lists as its best
                // match.
                String spokenText = mVoiceRecoder.get(0);
                String text = et1.getText().toString();
                // Spoken text is appended after one space, so "check brakes" plus "today" becomes
                // "check brakes today".
                if (text.isEmpty()) {
                    et1.setText(spokenText);
                } else {
                    text = text + " " + spokenText;
                    et1.setText(text);
                }


                // Moves the cursor to the end so further typing continues after the inserted text.
                et1.setSelection(et1.length());
            }

        }

    }

    /**
     * Asks the platform speech recognizer for free-form input in the device's default language.
     */
    private void startSpeechToText(int code) {
        Intent sttIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        sttIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            // If no activity can handle speech recognition, a toast is shown and the screen
            // carries on.
            startActivityForResult(sttIntent, code);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    private void alertDialog(String messg) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
        alertDialog.setMessage(messg);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns true when the field is invalid, the reverse of a usual isValid; otherwise the error
     * is cleared.
     */
    private boolean validation(String text, TextInputEditText editText, TextInputLayout textInputLayout) {
        if (text.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            textInputLayout.setErrorEnabled(false);
            return false;
        }

    }

    /**
     * Returns true for an empty or malformed address and false when the platform EMAIL_ADDRESS
     * pattern matches; the empty check runs first so that case gets the required message.
     */
    private boolean validateEmail(String email, TextInputEditText email_et, TextInputLayout email_layout) {
        if (email.trim().isEmpty()) {
            email_layout.setError(getString(R.string.required));
            email_et.requestFocus();
            return true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            email_layout.setError(getString(R.string.email_invalid));
            email_et.requestFocus();
            return true;
        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            email_layout.setErrorEnabled(false);
        }
        return !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns true when blank or shorter than six characters; the length counts the untrimmed
     * text, so "abc  " (five) fails but "  abcd" (six) passes.
     */
    private boolean validatePassword(String pwd, TextInputEditText pwd_et, TextInputLayout pwd_layout) {
        if (pwd.trim().isEmpty()) {
            pwd_layout.setError(getString(R.string.required));
            pwd_et.requestFocus();
            return true;
        } else if (pwd.length() < 6) {
            pwd_layout.setError(getString(R.string.passwordval));
            pwd_et.requestFocus();
            return true;
        } else {
            pwd_layout.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Returns true for blank input, fewer than six characters, any space, or an ID already in
     * TeamDB; only otherwise is the error cleared.
     */
    private boolean validateUserID(String user_id, TextInputEditText user_id_et, TextInputLayout user_id_layout) {
        if (user_id.trim().isEmpty()) {
            user_id_layout.setError(getString(R.string.required));
            user_id_et.requestFocus();
            return true;
        } else if (user_id.length() < 6) {
            user_id_layout.setError(getString(R.string.user_id_val));
            user_id_et.requestFocus();
            return true;
        } else if (user_id.indexOf(' ') >= 0) {
            user_id_layout.setError(getString(R.string.user_id_contain_space));
            user_id_et.requestFocus();
            return true;
        } else {
            // The TeamDB lookup runs only after the format checks pass, so a malformed ID never
            // queries the team table.
            TeamDB teamDB=new TeamDB(this);
            List<?> modalList =teamDB.getTeamByUserID(user_id);
            if(modalList.size()>0){
                user_id_layout.setError(getString(R.string.user_id_already_exist));
                user_id_et.requestFocus();
                return true;
            }
            user_id_layout.setErrorEnabled(false);
        }
        return false;
    }

}
