package com.sylanex.oxmaint.helps_support;

import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.util.BaseActivity;

/**
 * Books a demo (ContactUs) the way HelpActivity's booking card does: opens the booking page and
 * sets the profile's demo_flag to "1", then closes.
 */
public class DemoSetup extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent));
        builder.addDefaultShareMenuItem();
        builder.build().launchUrl(this, Uri.parse("https://calendly.com/demo-team/30min"));

        UserDB db = new UserDB(this);
        HVI_UserProfile user = db.getUserProfileModel();
        user.setDemo_flag("1");
        db.update(user);

        finish();
    }
}
