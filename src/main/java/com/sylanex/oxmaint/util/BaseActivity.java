package com.sylanex.oxmaint.util;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens: shows them in the language stored under "language". */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = new SharedValue(newBase).getValue("language", "en");
        super.attachBaseContext(LocaleHelper.setLocale(newBase, language));
    }
}
