/*
 * Loads the single profile from UserDB when the screen is created. It fills a read-only email
 * label and four edit boxes from it. On Save it copies the four texts back into that same
 * HVI_UserProfile, passes it to UserDB.update, shows a toast and closes. db and profile are final
 * locals so the click listener can capture them.
 */
package com.sylanex.oxmaint.userprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.util.BaseActivity;

/**
 * The account's profile (Account's edit button): shows the profile of UserDB and saves the edited
 * name, company, address and contact through UserDB.update.
 */
public class UserProfile extends BaseActivity {

    TextInputEditText et_name, et_company, et_address, et_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);

        final UserDB db = new UserDB(this);
        // This must return a profile. The lines below call its getters with no null check.
        final HVI_UserProfile profile = db.getUserProfileModel();

        TextView tv_email = findViewById(R.id.tv_email);
        et_name = findViewById(R.id.et_name);
        et_company = findViewById(R.id.et_company);
        et_address = findViewById(R.id.et_address);
        et_contact = findViewById(R.id.et_contact);

        tv_email.setText(profile.getUser_email());
        et_name.setText(profile.getInspector_name());
        et_company.setText(profile.getCompany_name());
        et_address.setText(profile.getCompany_address());
        et_contact.setText(profile.getContact());

        Button btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getText().toString() turns a cleared box into "", never null, so blank fields
                // are saved as empty strings.
                profile.setInspector_name(et_name.getText().toString());
                profile.setCompany_name(et_company.getText().toString());
                profile.setCompany_address(et_address.getText().toString());
                profile.setContact(et_contact.getText().toString());
                // The object loaded above is saved, so fields this screen doesn't show keep their
                // loaded values.
                db.update(profile);
                Toast.makeText(UserProfile.this, R.string.sc_profile_saved, Toast.LENGTH_SHORT).show();
                // Closes with no result set. Callers learn of the change only by reading UserDB
                // again.
                finish();
            }
        });
    }
}
