/*
 * Shows the language picker that comes before sign-in, or goes straight to MainActivity when an
 * earlier login has stored skipLogin as true. The language code is read once from SharedValue
 * under "language", with "en" as the default, and it decides which of the twelve buttons gets the
 * flag and round marker. Tapping a language button passes the code to LocaleHelper, stores it and
 * recreates the activity, so onCreate runs again and reads the new code. The continue button
 * checks that same code before opening WelcomeActivity.
 */
package com.sylanex.oxmaint.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.LocaleHelper;
import com.sylanex.oxmaint.util.SharedValue;

public class Splash extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // TeamLogin writes skipLogin into this store, and the language buttons below write
        // language into it.
        SharedValue shared = new SharedValue(Splash.this);
        String lang = shared.getValue("language","en");
        // TeamLogin sets skipLogin to true after a successful team login, and the default false
        // keeps first-time users on this screen. This entry path is marked with the extra value
        // App_start, while TeamLogin passes "login" under the same key.
        if (shared.getBoolean("skipLogin",false)){
            Intent intent = new Intent(Splash.this, MainActivity.class);
            intent.putExtra("login","App_start");
            startActivity(intent);
            finish();
        }
        Button btn_continue = findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lang is the value read when this instance was created, and each language button
                // recreates the activity, so it reflects the last button pressed. Only the exact
                // stored value refreshAdapter brings up the prompt to pick a language. Every other
                // value, including the default en, goes on to WelcomeActivity.
                if (lang.equals("refreshAdapter")){
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(Splash.this);
                    builder.setMessage(R.string.please_select_language);
                    builder.setIcon(R.drawable.ic_failed_alert);
                    builder.setTitle(R.string.select_languages);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else {
                    // Splash is not finished here, so pressing back in WelcomeActivity returns to
                    // this picker.
                    Intent intent = new Intent(Splash.this,WelcomeActivity.class);
                    startActivity(intent);
                }
            }
        });
        MaterialButton btn1 = findViewById(R.id.btn1);
        MaterialButton btn2 = findViewById(R.id.btn2);
        MaterialButton btn3 = findViewById(R.id.btn3);
        MaterialButton btn4 = findViewById(R.id.btn4);
        MaterialButton btn5 = findViewById(R.id.btn5);
        MaterialButton btn6 = findViewById(R.id.btn6);
        MaterialButton btn7 = findViewById(R.id.btn7);
        MaterialButton btn8 = findViewById(R.id.btn8);
        MaterialButton btn9 = findViewById(R.id.btn9);
        MaterialButton btn10 = findViewById(R.id.btn10);
        MaterialButton btn11 = findViewById(R.id.btn11);
        MaterialButton btn12 = findViewById(R.id.btn12);

        // Only the button whose code matches gets the flag on its left and the round marker on its
        // right, and the others keep their layout drawables. For example, a stored "de" decorates
        // btn3 alone, and a code with no branch, such as "zh", decorates none.
        if (lang.equals("en")) {
            btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.english, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("es")){
            btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.spanish, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("de")){
            btn3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.german, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("nl")){
            btn4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dutch, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("fr")){
            btn5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.french, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("it")){
            btn6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.itialian, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("pl")){
            btn7.setCompoundDrawablesWithIntrinsicBounds(R.drawable.polish, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("pt")){
            btn8.setCompoundDrawablesWithIntrinsicBounds(R.drawable.portuguese, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("hi")){
            btn9.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hindi, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("ja")){
            btn10.setCompoundDrawablesWithIntrinsicBounds(R.drawable.japan, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("ar")){
            btn11.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arabic, 0,R.drawable.ic_round, 0);
        }else if (lang.equals("ru")){
            btn12.setCompoundDrawablesWithIntrinsicBounds(R.drawable.russian2, 0,R.drawable.ic_round, 0);
        }
        // Each of the twelve listeners below keeps the same order: LocaleHelper first, then the
        // stored value, then recreate(). The value must be saved before recreate(), because the
        // new onCreate reads language again to pick the highlighted button and to decide the
        // continue path. Adding a language needs a new button, a new branch above and a listener
        // like these that uses the same code in both calls.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"en");
                shared.setValue("language","en");
                // recreate() rebuilds this activity from scratch, so the highlight moves to the
                // new button and the old button does not need its drawables reset by hand.
                recreate();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"es");
                shared.setValue("language","es");
                recreate();
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"de");
                shared.setValue("language","de");
                recreate();
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"nl");
                shared.setValue("language","nl");
                recreate();
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"fr");
                shared.setValue("language","fr");
                recreate();
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"it");
                shared.setValue("language","it");
                recreate();
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"pl");
                shared.setValue("language","pl");
                recreate();
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"pt");
                shared.setValue("language","pt");
                recreate();
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"hi");
                shared.setValue("language","hi");
                recreate();
            }
        });
        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"ja");
                shared.setValue("language","ja");
                recreate();
            }
        });
        btn11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"ar");
                shared.setValue("language","ar");
                recreate();
            }
        });
        btn12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleHelper.setLocale(Splash.this,"ru");
                shared.setValue("language","ru");
                recreate();
            }
        });
    }
}
