package com.sylanex.oxmaint.account;

import android.os.Bundle;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;

/**
 * The app's name and version (R.string.app_version, the version the app stamps on its records).
 */
public class About extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView tv_app_name = findViewById(R.id.tv_app_name);
        TextView tv_version = findViewById(R.id.tv_version);
        tv_app_name.setText(R.string.app_name);
        tv_version.setText(getString(R.string.sc_version, getString(R.string.app_version)));
    }
}
