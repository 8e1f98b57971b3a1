/*
 * Builds a help screen whose links and cards each hand the user off elsewhere: a mail chooser, the
 * phone dialer, custom browser tabs, the live chat widget, or the in-app guide screen. onCreate
 * does all the wiring once. The stored language it reads into a field is checked at click time to
 * pick localized guide, overview and video targets. That language and the user's country from the
 * local user database decide whether the Arabic section is shown. Opening the demo booking page
 * also writes a demo flag back to the stored user profile.
 */
package com.sylanex.oxmaint.helps_support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.helps_support.guide.DemoActivity;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.zoho.livechat.android.ZohoLiveChat;

public class HelpActivity extends BaseActivity {
    /**
     * The three URL fields are set only inside their click handlers, just before launch. language
     * is read once in onCreate, so a language change made while this screen is open is not seen
     * here.
     */
    String urlGuide, urlOverview, urlVideo, language;
    SharedValue shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);

        shared = new SharedValue(this);
        // "en" is the fallback when no language is stored; any value other than "es" or "pt" leads
        // to the default documents and playlist below.
        language = shared.getValue("language", "en");


        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(view -> onBackPressed());

        TextView email = findViewById(R.id.email);
        TextView web = findViewById(R.id.web);
        TextView contact = findViewById(R.id.contact);
        LinearLayout arabic = findViewById(R.id.arabic);

        // The underline span covers the whole text, from 0 to length(), so the label reads as a
        // link; the same is done for the web and phone labels.
        SpannableString mail = new SpannableString("helpdesk@company.example");
        mail.setSpan(new UnderlineSpan(), 0, mail.length(), 0);
        email.setText(mail);

        email.setOnClickListener(view -> {

            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail, with the
            // recipient prefilled; the subject is the app name.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "helpdesk@company.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

            // createChooser shows the picker on every tap instead of reusing a default mail app.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.ChooseEmail)));
        });

        UserDB userDB = new UserDB(this);
        HVI_UserProfile hvi_userProfile = userDB.getUserProfileModel();
        // Nothing in this method hides the section again, so either this language check or the
        // country check below is enough to show it.
        if (shared.getValue("language", "en").equals("ar")) {
            arabic.setVisibility(View.VISIBLE);

        }
        //------------------ if user from arabic country
        if (shared.getArabicCountry().contains("" + hvi_userProfile.getCountry())) {
            arabic.setVisibility(View.VISIBLE);
        }
        SpannableString content2 = new SpannableString("https://company.example");
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        web.setText(content2);

        web.setOnClickListener(view -> {
            // The target is read back from the TextView, so the opened page always matches the
            // text shown.
            String url = web.getText().toString();
            // Each browser link follows the same pattern: a custom tab with the accent toolbar
            // color and the default share menu item.
            CustomTabsIntent.Builder btBulder = new CustomTabsIntent.Builder();
            btBulder.setToolbarColor(ContextCompat.getColor(HelpActivity.this, R.color.colorAccent));
            btBulder.addDefaultShareMenuItem();
            btBulder.build().launchUrl(HelpActivity.this, Uri.parse(url));
        });
        SpannableString content = new SpannableString("+15555550100");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        contact.setText(content);

        contact.setOnClickListener(view -> {

            // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
            // call permission is involved.
            String number = contact.getText().toString();
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);

        });


        CardView calandy = findViewById(R.id.calandy);
        calandy.setOnClickListener(view -> {
            CustomTabsIntent.Builder btBulder = new CustomTabsIntent.Builder();
            btBulder.setToolbarColor(ContextCompat.getColor(HelpActivity.this, R.color.colorAccent));
            btBulder.addDefaultShareMenuItem();
            CustomTabsIntent launchUrlChrome = btBulder.build();
            // setPackage restricts this custom tab to one browser package, unlike the other links,
            // which use whatever handles the intent.
            launchUrlChrome.intent.setPackage("com.android.chrome");
            launchUrlChrome.launchUrl(HelpActivity.this, Uri.parse("https://calendly.com/demo-team/30min"));
            //---------- Update book demo flag
            UserDB db = new UserDB(HelpActivity.this);
            HVI_UserProfile user = db.getUserProfileModel();
            user.setDemo_flag("1");
            db.update(user);

        });


        CardView card1 = findViewById(R.id.card1);
        card1.setOnClickListener(v -> {

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "contact@company.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

            startActivity(Intent.createChooser(emailIntent, getString(R.string.ChooseEmail)));
        });

        CardView card2 = findViewById(R.id.card2);
        card2.setOnClickListener(view -> {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // This card dials a fixed number that differs from the one shown in the contact label.
            callIntent.setData(Uri.parse("tel:+1 5555550123"));
            startActivity(callIntent);

        });
        CardView card3 = findViewById(R.id.card3);
        card3.setOnClickListener(v -> {
            // Opens the chat window and also makes the conversation list visible.
            ZohoLiveChat.Chat.show();
            ZohoLiveChat.Conversation.setVisibility(true);
        });


        CardView card4 = findViewById(R.id.card4);
        card4.setOnClickListener(view -> {
            CustomTabsIntent.Builder btBulder = new CustomTabsIntent.Builder();
            btBulder.setToolbarColor(ContextCompat.getColor(HelpActivity.this, R.color.colorAccent));
            btBulder.addDefaultShareMenuItem();
            btBulder.build().launchUrl(HelpActivity.this, Uri.parse("https://company.example/faq.html"));
        });
        ExtendedFloatingActionButton btn_ai = findViewById(R.id.btn_ai_chat);
        btn_ai.setOnClickListener(v -> {
            CustomTabsIntent.Builder btBulder = new CustomTabsIntent.Builder();
            btBulder.setToolbarColor(ContextCompat.getColor(HelpActivity.this, R.color.colorAccent));
            btBulder.addDefaultShareMenuItem();
            btBulder.build().launchUrl(HelpActivity.this, Uri.parse("https://chat-assistant.example"));
        });


        CardView card5 = findViewById(R.id.card5);
        card5.setOnClickListener(view -> {
            CustomTabsIntent.Builder btBulder = new CustomTabsIntent.Builder();
            btBulder.setToolbarColor(ContextCompat.getColor(HelpActivity.this, R.color.colorAccent));
            btBulder.addDefaultShareMenuItem();
            btBulder.build().launchUrl(HelpActivity.this, Uri.parse("https://company.example/blogs/"));
        });

        CardView card6 = findViewById(R.id.card6);
        card6.setOnClickListener(v -> {
            // Language picks the guide PDF: "es" gives the Spanish file, "pt" the Portuguese one,
            // and anything else, for example "ar", the default.
            if (language.equals("es"))
                urlGuide = "https://company.example/report/app_guide_es.pdf";
            else if (language.equals("pt"))
                urlGuide = "https://company.example/report/app_guide_pt.pdf";
            else
                urlGuide = "https://company.example/report/app_guide.pdf";

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(HelpActivity.this, R.color.colorAccent));
            builder.addDefaultShareMenuItem();
            CustomTabsIntent intent = builder.build();
            intent.launchUrl(HelpActivity.this, Uri.parse(urlGuide));

        });
        CardView card8 = findViewById(R.id.card8);
        card8.setOnClickListener(v -> {
            // Same three-way language choice as the guide card, applied to the overview PDF.
            if (language.equals("es"))
                urlOverview = "https://company.example/report/app_overview_es.pdf";
            else if (language.equals("pt"))
                urlOverview = "https://company.example/report/app_overview_pt.pdf";
            else
                urlOverview = "https://company.example/report/app_overview.pdf";

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(HelpActivity.this, R.color.colorAccent));
            builder.addDefaultShareMenuItem();
            CustomTabsIntent intent = builder.build();
            intent.launchUrl(HelpActivity.this, Uri.parse(urlOverview));
        });

        CardView card9 = findViewById(R.id.card9);
        card9.setOnClickListener(v -> {
            // Same language mapping, applied to the video playlists.
            if (language.equals("es"))
                urlVideo = "https://youtube.com/playlist?list=PLAYLIST_ID_ES";
            else if (language.equals("pt"))
                urlVideo = "https://youtube.com/playlist?list=PLAYLIST_ID_PT";
            else
                urlVideo = "https://youtube.com/playlist?list=PLAYLIST_ID_EN";

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(HelpActivity.this, R.color.colorAccent));
            builder.addDefaultShareMenuItem();
            CustomTabsIntent intent = builder.build();
            intent.launchUrl(HelpActivity.this, Uri.parse(urlVideo));

        });
        CardView cardGuide = findViewById(R.id.card7);
        cardGuide.setOnClickListener(view -> {
            // The only card that stays inside the app, opening the guide screen.
            Intent demo = new Intent(this, DemoActivity.class);
            startActivity(demo);
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home/up item closes this screen; other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
