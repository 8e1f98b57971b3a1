package com.sylanex.oxmaint.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's stored values, kept under their raw keys in the SharedPreferences file "OXmaint"
 * (several screens read that file directly).
 */
public class SharedValue {
    private final SharedPreferences preferences;

    public SharedValue(Context context) {
        preferences = context.getSharedPreferences("OXmaint", Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    /** The signed-in user: the team member's id, else the account email. */
    public String getUserID() {
        return getValue("userID", getValue("userEmail", ""));
    }

    public String getTime() {
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(new Date());
    }

    public String getDate() {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
    }

    public String getDateTime() {
        return getTime();
    }

    /** English names of the countries whose users get the Arabic layout of the app. */
    public List<String> getArabicCountry() {
        return Arrays.asList("Algeria", "Bahrain", "Egypt", "Iraq", "Jordan", "Kuwait", "Lebanon", "Libya",
                "Morocco", "Oman", "Qatar", "Saudi Arabia", "Sudan", "Syria", "Tunisia",
                "United Arab Emirates", "Yemen");
    }
}
