/*
 * Validates a sign-up form and hands the entered values to the next screen, or sends the user to
 * team sign-in. The sign-up listener reads all three fields and sets or clears an error on each
 * field's layout. It then reads those errors back, and only when none is set does it start
 * ContactNumber with the values as intent extras.
 */
package com.sylanex.oxmaint.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;

/**
 * Opened by Splash's continue button: a team member signs in (TeamLogin); a new account is
 * started with a name, an email and a password, and finished with the company details
 * (ContactNumber).
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        TextInputLayout layoutName = findViewById(R.id.layout_name);
        TextInputLayout layoutEmail = findViewById(R.id.layout_email);
        TextInputLayout layoutPassword = findViewById(R.id.layout_password);
        TextInputEditText etName = findViewById(R.id.et_name);
        TextInputEditText etEmail = findViewById(R.id.et_email);
        TextInputEditText etPassword = findViewById(R.id.et_password);
        MaterialButton btnTeamLogin = findViewById(R.id.btn_team_login);
        MaterialButton btnSignUp = findViewById(R.id.btn_sign_up);

        // Nothing is passed and this screen is not finished, so Back returns here.
        btnTeamLogin.setOnClickListener(v -> startActivity(new Intent(WelcomeActivity.this, TeamLogin.class)));
        btnSignUp.setOnClickListener(v -> {
            String name = String.valueOf(etName.getText()).trim();
            String email = String.valueOf(etEmail.getText()).trim().toLowerCase();
            // The password is not trimmed, so spaces count toward the length rule and are passed
            // on as typed.
            String password = String.valueOf(etPassword.getText());
            layoutName.setError(name.isEmpty() ? getString(R.string.enter_name) : null);
            layoutEmail.setError(Patterns.EMAIL_ADDRESS.matcher(email).matches() ? null : getString(R.string.enter_valid_email));
            // Fewer than six characters fails: "abc12" (5) gets the error and "abc123" passes.
            layoutPassword.setError(password.length() < 6 ? getString(R.string.password_six_characters) : null);
            // Every error is set or cleared before this test, so all failing fields show at once
            // and a corrected field loses its old error.
            if (layoutName.getError() == null && layoutEmail.getError() == null && layoutPassword.getError() == null) {
                Intent intent = new Intent(WelcomeActivity.this, ContactNumber.class);
                intent.putExtra("inspector", name);
                intent.putExtra("email", email);
                intent.putExtra("password", password);
                intent.putExtra("source", "email");
                startActivity(intent);
            }
        });
    }
}
