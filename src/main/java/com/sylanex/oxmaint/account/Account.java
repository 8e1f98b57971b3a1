/*
 * Builds the account screen from stored user values and the local profile. It reads the role, the
 * access list, the subscription status and the language from SharedValue, and the profile comes
 * from UserDB. With these it fills the header, shows or hides module rows, and binds each row to
 * the screen it opens. In onCreate, shared must be set before fragmentAccessControl, and init must
 * run before funClickListner, because init assigns logout, mAuth and mGoogleSignInClient, which
 * the logout handler uses. Logout signs out, drops messaging topics, wipes stored values and the
 * static plan fields, then starts Splash in a fresh task. A language button stores a code and
 * restarts the whole process.
 */
package com.sylanex.oxmaint.account;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.document.DocumentActivity;
import com.sylanex.oxmaint.helps_support.HelpActivity;
import com.sylanex.oxmaint.helps_support.guide.PortalView;
import com.sylanex.oxmaint.incident_report.AcidentalReport;
import com.sylanex.oxmaint.inspection.Dashboard;
import com.sylanex.oxmaint.inspection_form.ChecklistHome;
import com.sylanex.oxmaint.labor_code.LaborCodeActivity;
import com.sylanex.oxmaint.login.Splash;
import com.sylanex.oxmaint.parts.PartsList;
import com.sylanex.oxmaint.scheduler.ScheduleHome;
import com.sylanex.oxmaint.setting.Settings;
import com.sylanex.oxmaint.subscription.CurrentPlan;
import com.sylanex.oxmaint.subscription.PlansActivity;
import com.sylanex.oxmaint.team_managemant.TeamActivity;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.userprofile.UserProfile;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.LocaleHelper;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.VehicleList;
import com.sylanex.oxmaint.workorder.WorkOrderHome;
import com.sylanex.oxmaint.workorder.request.RequestWorkOrder;
import com.zoho.livechat.android.ZohoLiveChat;

import java.util.Arrays;
import java.util.List;

/**
 * Fields are assigned in onCreate and init and then read by click listeners that run later, so the
 * listeners always see the values set during creation.
 */
public class Account extends BaseActivity {
    /**
     * Opens UserProfile; fragmentAccessControl hides it for employees.
     */
    private ImageView btn_edit;
    /**
     * Module rows. Only fragmentAccessControl changes their visibility, and only for employees;
     * every other user keeps the visibility given in the layout.
     */
    private LinearLayout layout1, layout1a, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9, layout10, layout11;
    /**
     * tv1 shows two uppercase initials, tv2 the name, tv3 the user id or email, and tv4 the email,
     * which is made visible for employees only. subs_status shows the stored subscription status.
     */
    TextView tv1, tv2, tv3, tv4,subs_status;
    /**
     * Created first in onCreate, because fragmentAccessControl, sideDialog and the subs_status
     * listener all read it.
     */
    SharedValue shared;
    /**
     * Assigned in init. The logout handler calls signOut on it.
     */
    private FirebaseAuth mAuth;
    /**
     * Built in init from the Google sign-in options so that logout can sign the Google account out
     * as well.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Found in init. funClickListner sets its listener, so init must run first.
     */
    private Button logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow is handled in onOptionsItemSelected, which closes this screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.account));

        // Must come before fragmentAccessControl, which reads the admin role and access list from
        // it.
        shared = new SharedValue(this);
        btn_edit = findViewById(R.id.btn_edit);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        subs_status = findViewById(R.id.subs_status);
        layout1 = findViewById(R.id.layout1);
        layout1a = findViewById(R.id.layout1a);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);
        layout4 = findViewById(R.id.layout4);
        layout5 = findViewById(R.id.layout5);
        layout6 = findViewById(R.id.layout6);
        layout7 = findViewById(R.id.layout7);
        layout8 = findViewById(R.id.layout8);
        layout9 = findViewById(R.id.layout9);
        layout10 = findViewById(R.id.layout10);
        layout11 = findViewById(R.id.layout11);
        // Runs after every view lookup above, because it changes the visibility of btn_edit and of
        // every layout field.
        fragmentAccessControl();

        // Must precede funClickListner, because that method calls logout.setOnClickListener and
        // logout is assigned here.
        init();
        funClickListner();

        // Binds the fixed menu rows, which do not depend on the access list.
        sideDialog();

        // This row opens the same QR screen as ll2b in sideDialog.
        LinearLayout btnQr = findViewById(R.id.ll11);
        btnQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Account.this, QRcodeGenerator.class);
                startActivity(myIntent);
            }
        });

    }

    /**
     * Binds the fixed menu rows. When the stored role is "employee", the subscription row (ll1)
     * and the settings row (ll3) are hidden; every other row stays visible for all users.
     */
    public void sideDialog() {

        LinearLayout ll1 = findViewById(R.id.ll1);
        LinearLayout ll2 = findViewById(R.id.ll2);
        LinearLayout ll2a = findViewById(R.id.ll2a);
        LinearLayout ll2b = findViewById(R.id.ll2b);
        LinearLayout ll3 = findViewById(R.id.ll3);
        LinearLayout ll4 = findViewById(R.id.ll4);
        LinearLayout ll5 = findViewById(R.id.ll5);
        LinearLayout ll6 = findViewById(R.id.ll6);
        LinearLayout ll7 =  findViewById(R.id.ll7);
        // A missing key yields the text "null", which does not equal "employee", so the user is
        // treated as a non-employee.
        String admin = shared.getValue("admin", "null");

        // The match ignores case, so "Employee" or "EMPLOYEE" also hides these rows.
        if (admin.equalsIgnoreCase("employee")) {
            ll1.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
        }

        ll2a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the chat window and makes the conversation view visible.
                ZohoLiveChat.Chat.show();
                ZohoLiveChat.Conversation.setVisibility(true);
            }
        });

        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact text "Active" opens the current plan. Any other status, including
                // the "New" default when the key is missing, opens the plan list.
                String status = shared.getValue("status", "New");
                if (status.equals("Active")) {
                    Intent i = new Intent(getApplicationContext(), CurrentPlan.class);
                    startActivity(i);
                } else {
                    // Request code 201 is the same for every screen this class starts for a
                    // result.
                    startActivityForResult(new Intent(getApplicationContext(), PlansActivity.class), 201);
                }
            }
        });

        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help is started for a result with the same request code 201 as the plan list.
                startActivityForResult(new Intent(getApplicationContext(), HelpActivity.class), 201);
            }
        });

        ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Settings.class));
            }
        });

        // Duplicates the QR entry bound to ll11 in onCreate.
        ll2b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, QRcodeGenerator.class));
            }
        });

        ll4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Account.this, ContactUs.class);
                startActivity(myIntent);
            }
        });

        ll5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Account.this, About.class);
                startActivity(myIntent);
            }
        });

        ll6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme opens this app's listing in the store app; with no store app
                // the listing opens on the web.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sylanex.oxmaint")));
                } catch (ActivityNotFoundException e) {
                    // The https fallback is tried only when the catch above has caught
                    // ActivityNotFoundException.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sylanex.oxmaint")));
                }
            }
        });

        ll7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Account.this, PortalView.class);
                startActivity(myIntent);
            }
        });

    }

    /**
     * Applies to employees only. access_area is a comma-separated list, and each row appears when
     * the list contains its name token or its number token. For example, "request,5,Asset" shows
     * layout1, layout2 and layout4 and hides the other numbered rows. Any exception inside the
     * block is caught and ignored, so rows changed before the failure keep their new state.
     */
    public void fragmentAccessControl() {
        String admin = shared.getValue("admin", "null");
        try {
            if (admin.equalsIgnoreCase("employee")) {
                btn_edit.setVisibility(View.GONE);
                // If the key is missing, the text "null" becomes a one-item list that matches no
                // token, so every numbered row is hidden.
                String access_area = shared.getValue("access_area", "null");
                // Tokens are not trimmed and the match is case-sensitive. For example, "5, 3"
                // gives " 3", which matches no row, and "asset" does not match "Asset".
                List<String> access_list = Arrays.asList(access_area.split(","));

                // The name token and the numeric code are alternatives; either one makes the row
                // visible.
                if (access_list.contains("request") || access_list.contains("14")) {
                    layout1.setVisibility(View.VISIBLE);
                } else {
                    layout1.setVisibility(View.GONE);
                }

                // The approval row is hidden first, so it stays hidden unless one of the checks
                // below reveals it.
                layout1a.setVisibility(View.GONE);
                String is_admin = new SharedValue(Account.this).getValue("admin", "");
                if (is_admin.equalsIgnoreCase("admin")) {
                    layout1a.setVisibility(View.VISIBLE);
                } else {
                    // role 4 or approver flag 1 gives approval access
                    String role = new SharedValue(Account.this).getValue("role", null);
                    String approver = new SharedValue(Account.this).getValue("approver", null);
                    // The null checks are needed because both reads default to null when the key
                    // is missing.
                    if ((role != null && role.equals("4")) || (approver != null && approver.equals("1"))) {
                        layout1a.setVisibility(View.VISIBLE);
                    }
                }

                // This row accepts three tokens: two names and the code "5".
                if (access_list.contains("Workorder") || access_list.contains("Service Order") || access_list.contains("5")) {
                    layout2.setVisibility(View.VISIBLE);
                } else {
                    layout2.setVisibility(View.GONE);
                }

                if (access_list.contains("inspection") || access_list.contains("1")) {
                    layout3.setVisibility(View.VISIBLE);
                } else {
                    layout3.setVisibility(View.GONE);
                }

                if (access_list.contains("Asset") || access_list.contains("3")) {
                    layout4.setVisibility(View.VISIBLE);
                } else {
                    layout4.setVisibility(View.GONE);
                }

                if (access_list.contains("parts") || access_list.contains("13")) {
                    layout5.setVisibility(View.VISIBLE);
                } else {
                    layout5.setVisibility(View.GONE);
                }

                if (access_list.contains("service schedule") || access_list.contains("6")) {
                    layout6.setVisibility(View.VISIBLE);
                } else {
                    layout6.setVisibility(View.GONE);
                }

                if (access_list.contains("Document") || access_list.contains("27")) {
                    layout7.setVisibility(View.VISIBLE);
                } else {
                    layout7.setVisibility(View.GONE);
                }

                // Here the numeric code is checked before the name; the order makes no difference
                // to the result.
                if (access_list.contains("15") || access_list.contains("Labour Code")) {
                    layout8.setVisibility(View.VISIBLE);
                } else {
                    layout8.setVisibility(View.GONE);
                }

                if (access_list.contains("Team") || access_list.contains("10")) {
                    layout9.setVisibility(View.VISIBLE);
                } else {
                    layout9.setVisibility(View.GONE);
                }

                if (access_list.contains("Checklist") || access_list.contains("4")) {
                    layout10.setVisibility(View.VISIBLE);
                } else {
                    layout10.setVisibility(View.GONE);
                }

                if (access_list.contains("Incident") || access_list.contains("7")) {
                    layout11.setVisibility(View.VISIBLE);
                } else {
                    layout11.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Binds each module row, the edit icon and the logout button to their actions. Calling it
     * before init throws a NullPointerException at logout.
     */
    protected void funClickListner() {
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Account.this, UserProfile.class);
                startActivity(intent);
            }
        });

        // layout1 and layout1a open the same screen. The "source" extra tells them apart:
        // "request" here and "approval" for layout1a.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent iiMyIntent = new Intent(Account.this, RequestWorkOrder.class);
                iiMyIntent.putExtra("source", "request");
                startActivityForResult(iiMyIntent, 201);
            }
        });

        layout1a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Account.this, RequestWorkOrder.class).putExtra("source", "approval"), 201);
            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, WorkOrderHome.class));
            }
        });

        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Dashboard.class));
            }
        });

        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, VehicleList.class));
            }
        });

        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, PartsList.class));
            }
        });

        layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, ScheduleHome.class));
            }
        });

        layout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, DocumentActivity.class));
            }
        });

        layout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, LaborCodeActivity.class));
            }
        });

        layout9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, TeamActivity.class));
            }
        });

        layout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, ChecklistHome.class));
            }
        });

        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, AcidentalReport.class));
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout waits for confirmation in a dialog. The sign-out steps run only from the
                // Yes button.
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(Account.this);
                alertDialog.setMessage(R.string.do_you_want_to_logout);
                alertDialog.setTitle(R.string.logout);
                alertDialog.setIcon(R.drawable.ic_failed_alert);
                alertDialog.setPositiveButton(Account.this.getString(R.string.yes), (dialog, which) -> {
                    dialog.dismiss();
                    // Signs out of Firebase first, then out of the Google client built in init.
                    mAuth.signOut();
                    mGoogleSignInClient.signOut();

                    SharedValue sv = new SharedValue(Account.this);
                    String userEmail = sv.getValue("userEmail", "");
                    String user_id = sv.getValue("userID", "");

                    String user = userEmail.replaceAll("[@.]", "");
                    String uid = user_id.replaceAll("[@.]", "");

                    // The completion listener does nothing, so logout continues without waiting
                    // for the unsubscribe to finish.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("" + user).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });

                    // The second topic is the cleaned email followed by the cleaned id, for
                    // example "abcdef" + "u7" = "abcdefu7".
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("" + user + uid).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });

                    // The two keys are set to null before clear is called on the same store.
                    sv.setValue("userEmail", null);
                    sv.setValue("userID", null);
                    sv.clear();
                    // These static plan fields outlive this activity, so they are reset to the
                    // "null" text and to "0.00" amounts. Otherwise the values would remain for the
                    // next user in the same process.
                    CurrentPlan.customerID = "null";
                    CurrentPlan.subscriptionID = "null";
                    CurrentPlan.planID = "null";
                    CurrentPlan.vehicle_count = "null";
                    CurrentPlan.plan_name = "null";
                    CurrentPlan.unit_amount = "0.00";
                    CurrentPlan.paid_amount = "0.00";

                    finish();
                    Intent intent = new Intent(Account.this, Splash.class);
                    // NEW_TASK together with CLEAR_TASK removes every existing activity in the
                    // task, so Back cannot return to a signed-in screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                });

                // No only closes the dialog; nothing is signed out or cleared.
                alertDialog.setNegativeButton(Account.this.getString(R.string.no), (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            }
        });

    }

    /**
     * Fills the header and the subscription badge, sets up the sign-in clients used by logout, and
     * wires the language toggle.
     */
    private void init() {
        logout = findViewById(R.id.logout);
        RelativeLayout subs_layout =  findViewById(R.id.subs_layout);

        SharedValue sv = new SharedValue(this);

        String userEmail = sv.getValue("userEmail", null);
        // When no status is stored, "Free Trial" is shown. The stored text is shown exactly as
        // saved.
        String subs = sv.getValue("status", "Free Trial");
        subs_status.setText(subs);

        // Only the exact text "Inactive" turns the badge red; every other status keeps the default
        // background.
        if(subs.equals("Inactive")){
            subs_status.setBackground(getDrawable(R.drawable.circle_red));
        }

        String language = sv.getValue("language", "en");
        // The subscription area is hidden when the stored language is Arabic.
        if(language.equals("ar")){
            subs_layout.setVisibility(View.GONE);
        }

        UserDB opsq = new UserDB(this);
        HVI_UserProfile profile = opsq.getUserProfileModel();

        // The area is also hidden when the profile's country appears in the Arabic-country value.
        // The "" + prefix turns a null country into the text "null" before the check.
        if(sv.getArabicCountry().contains(""+profile.getCountry())){
            subs_layout.setVisibility(View.GONE);
        }

        String admin = sv.getValue("admin", "null");
        try {
            // Employees are shown the stored inspector name and user id, with the email on tv4.
            // Other users get the profile's inspector name and their email.
            if (admin.equalsIgnoreCase("employee")) {
                String inspector = sv.getValue("inspector", "null");
                String user_id = sv.getValue("userID", "null");
                // Initials are the first two characters in upper case; for example, "tech" gives
                // "TE".
                tv1.setText(inspector.substring(0, 2).toUpperCase());
                tv2.setText(inspector);
                tv3.setText(user_id);
                tv4.setText(userEmail);
                tv4.setVisibility(View.VISIBLE);
            } else {
                tv1.setText(profile.getInspector_name().substring(0, 2).toUpperCase());
                tv2.setText(profile.getInspector_name());
                tv3.setText(userEmail);
            }
        } catch (Exception e) {
            // Reached when anything in the try block throws, for example a name shorter than two
            // characters or a missing profile name. The email is then used for the initials and
            // both text lines.
            tv1.setText(userEmail.substring(0, 2).toUpperCase());
            tv2.setText(userEmail);
            tv3.setText(userEmail);
        }


        // Requests an ID token for the web client id plus the email. This must match the options
        // used at sign-in for the Google client to sign the account out.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mAuth = FirebaseAuth.getInstance();


        // btn1 to btn13 stand for en, es, de, nl, fr, it, pl, pt, hi, ja, ar, ur and ru, in that
        // order.
        MaterialButtonToggleGroup language_btn =  findViewById(R.id.language_btn);
        MaterialButton btn1 =  findViewById(R.id.btn1);
        MaterialButton btn2 =  findViewById(R.id.btn2);
        MaterialButton btn3 =  findViewById(R.id.btn3);
        MaterialButton btn4 =  findViewById(R.id.btn4);
        MaterialButton btn5 =  findViewById(R.id.btn5);
        MaterialButton btn6 =  findViewById(R.id.btn6);
        MaterialButton btn7 =  findViewById(R.id.btn7);
        MaterialButton btn8 =  findViewById(R.id.btn8);
        MaterialButton btn9 =  findViewById(R.id.btn9);

        MaterialButton btn10 =  findViewById(R.id.btn10);
        MaterialButton btn11 =  findViewById(R.id.btn11);
        MaterialButton btn12 =  findViewById(R.id.btn12);
        MaterialButton btn13 =  findViewById(R.id.btn13);

        // Checks the button for the stored code. If the code is not in the list, no button is
        // checked.
        if(language.equals("en")){
            btn1.setChecked(true);
        }else if(language.equals("es")){
            btn2.setChecked(true);
        }else if(language.equals("de")){
            btn3.setChecked(true);
        }else if(language.equals("nl")){
            btn4.setChecked(true);
        }else if(language.equals("fr")){
            btn5.setChecked(true);
        }else if(language.equals("it")){
            btn6.setChecked(true);
        }else if(language.equals("pl")){
            btn7.setChecked(true);
        }else if(language.equals("pt")){
            btn8.setChecked(true);
        }else if(language.equals("hi")){
            btn9.setChecked(true);
        }else if(language.equals("ja")){
            btn10.setChecked(true);
        }else if(language.equals("ar")){
            btn11.setChecked(true);
        }else if(language.equals("ur")){
            btn12.setChecked(true);
        }else if(language.equals("ru")){
            btn13.setChecked(true);
        }

        // Only users stored as "admin" get a response; for everyone else the tap does nothing.
        // Active admins see the current plan, and all other admins see the plan list.
        subs_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = shared.getValue("status", "New");
                String is_admin = new SharedValue(Account.this).getValue("admin", "");
                if (is_admin.equalsIgnoreCase("admin")) {
                    if (status.equals("Active")) {
                        Intent i = new Intent(getApplicationContext(), CurrentPlan.class);
                        startActivity(i);
                    } else {
                        startActivityForResult(new Intent(getApplicationContext(), PlansActivity.class), 201);
                    }
                }
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each language button applies the locale, saves the code so the next launch reads
                // it, and then restarts the process.
                LocaleHelper.setLocale(Account.this,"en");
                sv.setValue("language","en");
                restatApp();
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"es");
                sv.setValue("language","es");
                restatApp();
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"de");
                sv.setValue("language","de");
                restatApp();
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"nl");
                sv.setValue("language","nl");
                restatApp();
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"fr");
                sv.setValue("language","fr");
                restatApp();
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"it");
                sv.setValue("language","it");
                restatApp();
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"pl");
                sv.setValue("language","pl");
                restatApp();
            }
        });

        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"pt");
                sv.setValue("language","pt");
                restatApp();
            }
        });

        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"hi");
                sv.setValue("language","hi");
                restatApp();
            }
        });

        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"ja");
                sv.setValue("language","ja");
                restatApp();
            }
        });
        btn11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"ar");
                sv.setValue("language","ar");
                restatApp();
            }
        });

        btn12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"ur");
                sv.setValue("language","ur");
                restatApp();
            }
        });

        btn13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(Account.this,"ru");
                sv.setValue("language","ru");
                restatApp();
            }
        });


    }

    /**
     * Builds a task-restart intent for the app's launcher activity, starts it, and then ends the
     * process, so the new process starts every screen with the saved language.
     */
    private void restatApp(){
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        // makeRestartActivityTask clears the current task and starts the launcher activity as its
        // root.
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        // Exiting after startActivity ends this process; the launcher activity is started in a
        // fresh process.
        Runtime.getRuntime().exit(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow finishes this screen and also runs the back handling. It returns true so
        // the menu event is not passed on; every other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
