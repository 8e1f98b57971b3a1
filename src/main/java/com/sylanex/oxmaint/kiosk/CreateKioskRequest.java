/*
 * Screen for creating or editing a kiosk service request, chosen by the "source" extra. With
 * "update" it loads the request named by "sr_id" and shows its number and description; otherwise
 * it shows a new number built from the current time. The save button runs addUpdateSR, which
 * checks that the description is not blank, then updates the loaded request or inserts a new open
 * one through ServiceRequestDB, and closes the screen. The mic button starts the system speech
 * recognizer, and onActivityResult appends what was heard to the description.
 */
package com.sylanex.oxmaint.kiosk;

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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.service_request.HVI_ServiceRequest;
import com.sylanex.oxmaint.service_request.ServiceRequestDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

import java.util.ArrayList;
import java.util.Locale;

public class CreateKioskRequest extends BaseActivity {

    TextInputEditText et1;
    TextView view_sr_number,cancel;
    MaterialButton btn_add_update;
    ImageView btn_mic;
    /**
     * userEmail is read once in onCreate and is written into every saved request as master_email.
     */
    String userEmail,sr_id,source;
    SharedValue shared;
    TextInputLayout til1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_add_update);

        shared = new SharedValue(CreateKioskRequest.this);
        userEmail = shared.getValue("userEmail",null);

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

        // The launching intent must supply source, since both onCreate and addUpdateSR call equals
        // on it.
        source = getIntent().getStringExtra("source");
        sr_id = getIntent().getStringExtra("sr_id");

        // Any source other than "update" is handled as a new request.
        if(source.equals("update")){
            ServiceRequestDB db = new ServiceRequestDB(CreateKioskRequest.this);
            HVI_ServiceRequest model = db.getSRModelByID(sr_id);
            view_sr_number.setText(model.getRequest_number());
            et1.setText(model.getDescription());
        }else{
            // Seconds since the epoch plus one, with "SR" in front: at 1000 seconds the screen
            // shows SR1001. This shown text is what addUpdateSR later saves as the request number.
            long cur_time = System.currentTimeMillis()/1000;
            long sr_num = cur_time + 1;
            view_sr_number.setText("SR"+sr_num);
        }

        btn_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 matches the case in onActivityResult that takes the
                // recognizer's text.
                startSpeechToText(111);
            }
        });

    }

    private void addUpdateSR(){
        String description = et1.getText().toString();
        // validation returns true when the field is blank, so saving stops here with the error
        // showing.
        if (validation(description, et1, til1)) {
            return;
        }
        ServiceRequestDB db = new ServiceRequestDB(CreateKioskRequest.this);
        HVI_ServiceRequest model = new HVI_ServiceRequest();

        // For an update, the stored model replaces the new one, so any field not set below keeps
        // its stored value; request number, status and creation data are set only for new
        // requests.
        if(source.equals("update"))
            model = db.getSRModelByID(sr_id);

        model.setMaster_email(userEmail);
        model.setDescription(""+description);

        if(source.equals("update")){
            db.update(model);
        }else{
            model.setRequest_number(view_sr_number.getText().toString());
            // New requests start at status "1", which the kiosk list shows as open.
            model.setStatus("1");
            model.setCreated_date(shared.getTime());
            model.setCreated_by(shared.getUserID());
            db.insert(model);
        }
        // The screen closes after either kind of save, and no result is passed back.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111: {
                // A cancelled or empty result leaves the description unchanged.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first entry is the recognizer's best match. It is appended after a
                    // space, so "brake" followed by "noise" gives "brake noise".
                    String final_txt = result.get(0);
                    String tmp = et1.getText().toString();
                    if (tmp.isEmpty())
                        et1.setText(final_txt);
                    else
                        et1.setText(tmp + " " + final_txt);
                    // Moves the cursor to the end so typing continues after the new text.
                    et1.setSelection(et1.length());
                }
                break;
            }
        }
    }

    private void startSpeechToText(int value) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Recognizes speech in the device's default locale with the free-form model; a device
        // without a recognizer gets a toast instead of a crash.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.Speak_somthing));
        try {
            startActivityForResult(intent, value);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(CreateKioskRequest.this, R.string.speech_notsupported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a one-button alert with the given message; OK only dismisses it.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CreateKioskRequest.this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns true when the value is blank, which counts as an error, and false when it is filled.
     * A value of spaces only counts as blank, and a filled value clears any earlier error.
     */
    private boolean validation(String value, TextInputEditText editText, TextInputLayout textInputLayout) {
        if (value.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Uses the same rule that true means error: a blank value, or one that fails the platform
     * email pattern, sets a message and focuses the field. The last return repeats the pattern
     * check, so the result is false only for a well-formed address.
     */
    private boolean validateEmail(String value, TextInputEditText editText, TextInputLayout textInputLayout) {
        if (value.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            textInputLayout.setError(getString(R.string.email_invalid));
            editText.requestFocus();
            return true;
        } else if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            textInputLayout.setErrorEnabled(false);
        }
        return !Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * Rejects blank values and values shorter than 6 characters. The length counts the untrimmed
     * value, so "  abcd" with two leading spaces passes.
     */
    private boolean validatePassword(String value, TextInputEditText editText, TextInputLayout textInputLayout) {
        if (value.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else if (value.length() < 6) {
            textInputLayout.setError(getString(R.string.passwordval));
            editText.requestFocus();
            return true;
        } else {
            textInputLayout.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Checks in order for a blank value, fewer than 6 characters, any space, and then whether
     * TeamDB already has an entry for that user ID. The first check that fails sets its message
     * and returns true, and only a value that passes all four clears the error.
     */
    private boolean validateUserID(String value, TextInputEditText editText, TextInputLayout textInputLayout) {
        if (value.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();
            return true;
        } else if (value.length() < 6) {
            textInputLayout.setError(getString(R.string.user_id_val));
            editText.requestFocus();
            return true;
        } else if (value.indexOf(' ') >= 0) {
            textInputLayout.setError(getString(R.string.user_id_contain_space));
            editText.requestFocus();
            return true;
        } else {
            TeamDB teamDB = new TeamDB(CreateKioskRequest.this);
            if (teamDB.getTeamByUserID(value).size() > 0) {
                textInputLayout.setError(getString(R.string.user_id_already_exist));
                editText.requestFocus();
                return true;
            }
        }
        textInputLayout.setErrorEnabled(false);
        return false;
    }


}
