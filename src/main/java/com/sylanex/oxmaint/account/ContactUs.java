/*
 * Shows the contact screen: an underlined website address, e-mail address and phone number, each
 * opening a matching app when tapped, plus buttons for the demo setup screen and the live chat.
 * All wiring happens once in onCreate after the layout is inflated. The four text fields are
 * looked up there and then read again by their click listeners. The web and phone handlers use the
 * text the views display, so the shown strings are also the launched targets.
 */
package com.sylanex.oxmaint.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.helps_support.DemoSetup;
import com.sylanex.oxmaint.util.BaseActivity;
import com.zoho.livechat.android.ZohoLiveChat;

public class ContactUs extends BaseActivity {

    //declaring variables
    TextView email, web1, mail2, contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or the lookups below find no views.
        setContentView(R.layout.help_contact);
        //action bar setup
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.contact_us));

        email = findViewById(R.id.email);//find email id by id
        web1 = findViewById(R.id.web1);//find web id by id
        mail2 = findViewById(R.id.mail2);//find mail id by id
        contact = findViewById(R.id.contact);//find contact no. by id

        //Email button click
        email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps, and the
                // chooser asks every time instead of using a default app.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                emailIntent.setData (Uri.parse ("mailto:contact@fleetcare.example"));//set the mail id in the intent
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));//set the subject in the intent
                startActivity(Intent.createChooser(emailIntent, getString(R.string.ChooseEmail)));//start the intent
            }
        });

        //DemoSetup button click
        Button demoSetup = findViewById(R.id.demoSetup);
        demoSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the demo setup screen on top of this one; this screen stays on the back
                // stack.
                startActivity(new Intent(ContactUs.this, DemoSetup.class));
            }
        });

        //Chat button click
        Button btn_chat = findViewById(R.id.btn_chat);
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chat window and also makes the conversation visible, so tapping always
                // brings the chat up.
                ZohoLiveChat.Chat.show();
                ZohoLiveChat.Conversation.setVisibility(true);
            }
        });

        //Web textview underline setup
        String text = "https://fleetcare.example";
        SpannableString spannableString = new SpannableString(text);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The span runs from 0 to the full length, so the whole string is underlined; flag 0
        // applies no extra span behaviour.
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
        web1.setText(spannableString);

        //Mail textview underline setup
        String email2 = "contact@fleetcare.example";
        SpannableString spannableString1 = new SpannableString(email2);
        UnderlineSpan underlineSpan1 = new UnderlineSpan();
        spannableString1.setSpan(underlineSpan1, 0, spannableString1.length(), 0);
        mail2.setText(spannableString1);
        mail2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                // Builds the same mail intent as the email view, so both views lead to the same
                // address and subject.
                emailIntent.setData (Uri.parse ("mailto:contact@fleetcare.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.ChooseEmail)));
            }
        });

        //Contact textview underline setup
        String number = "+1 5550100199";
        SpannableString spannableString2 = new SpannableString(number);
        UnderlineSpan underlineSpan2 = new UnderlineSpan();
        spannableString2.setSpan(underlineSpan2, 0, spannableString2.length(), 0);
        contact.setText(spannableString2);

        //Web textview click
        web1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL comes from the displayed text set above, so changing that text also
                // changes the page that opens.
                String url = web1.getText().toString();
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // Tints the custom tab toolbar with the accent colour, and the next call adds a
                // share item to its menu.
                builder.setToolbarColor(ContextCompat.getColor(ContactUs.this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(ContactUs.this, Uri.parse(url));
            }
        });

        //Contact textview click
        contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String phone_no = contact.getText().toString();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so the user still confirms it.
                Intent intent = new Intent(Intent.ACTION_DIAL);//set the intent by action dial
                // The displayed text, space included, is appended after the tel: scheme as it
                // stands.
                intent.setData(Uri.parse("tel:" + phone_no));//set phone no in the intent
                startActivity(intent);//start the intent
            }
        });
    }

    //onBackPressed method
    public void onBackPressed() {
        // Only runs the default back handling, which closes this screen.
        super.onBackPressed();
    }

    //onOptionsItemSelected
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Ends the screen first; the back handling that follows then runs on a screen that is
            // already finishing.
            finish();

            onBackPressed();//action for actionbar button
            return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
