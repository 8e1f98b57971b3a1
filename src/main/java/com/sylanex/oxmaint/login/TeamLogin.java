/*
 * Signs a team member in through a chain of form posts and stores the returned profile in
 * SharedValue. The login button validates the two fields, and then LoginMatch posts the
 * credentials. If the first record is unblocked and has an empty login_activity, the profile is
 * saved, a new timestamp is sent through updateTeamLoginActivity, and getSubscriptionDetail and
 * getLoginDetail are fired together. The getLoginDetail reply decides success: it sets skipLogin,
 * which Splash reads on later launches, and opens MainActivity. One progress_dialog, built in
 * onCreate, is shown when LoginMatch starts and dismissed by whichever reply ends the attempt.
 */
package com.sylanex.oxmaint.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.helps_support.HelpActivity;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.NetworkCheck;
import com.sylanex.oxmaint.util.SharedValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TeamLogin extends BaseActivity {

    /**
     * These are the two inputs and the layouts that show their errors and icons; til2 belongs to
     * email and til3 to password.
     */
    TextInputEditText email,password;
    TextInputLayout til2,til3;
    SharedValue shared;
    /**
     * progressStuff builds this once in onCreate. LoginMatch calls show() on it, so it must exist
     * before any login can start.
     */
    ProgressDialog progress_dialog;
    NetworkCheck networkCheck;

    Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_two);
        shared = new SharedValue(TeamLogin.this);
        // layouts
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        // edittext
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        //button
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickLoginButton repeats this check because it is also reached from the
                // permission result, which does not pass through here.
                networkCheck = new NetworkCheck(TeamLogin.this);
                if (networkCheck.isNetworkAvailable()) {
                    clickLoginButton();
                }else  Toast.makeText(TeamLogin.this, R.string.network_toast, Toast.LENGTH_SHORT).show();
            }
        });
        // back button
        ImageView btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressStuff();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 113, a granted first result retries the login with whatever the fields
        // hold now. A denial, or an empty result array, only shows a toast.
        if (requestCode == 113){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                clickLoginButton();
            }else {
                Toast.makeText(this, R.string.cant_loging, Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void clickLoginButton() {
        networkCheck = new NetworkCheck(TeamLogin.this);
        if (networkCheck.isNetworkAvailable()) {
            String user_id = email.getText().toString();
            String password_user = password.getText().toString();
            // validation
            if (validation(user_id,email,til2)) {
                return;
            }
            if (validation(password_user,password,til3)) {
                return;
            }
            if (TextUtils.isEmpty(user_id)) {
                til2.setStartIconDrawable(R.drawable.ic_email_login_red);
                return;
            }
            // At this point the email is nonempty, so its icon goes back from red to normal in
            // case an earlier attempt changed it.
            til2.setStartIconDrawable(R.drawable.ic_email_login);

            if (TextUtils.isEmpty(password_user)) {
                til3.setStartIconDrawable(R.drawable.ic_psw_red);
                password.requestFocus();
                return;
            } else if (password.length()<6) {
                alertMessage(getString(R.string.passwordval));
                til3.setStartIconDrawable(R.drawable.ic_psw_red);
                password.requestFocus();
                return;
            }
            til3.setStartIconDrawable(R.drawable.ic_psw);
            LoginMatch(user_id, password_user);
        }else  Toast.makeText(this, R.string.network_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * The typed user id and password are sent as form parameters through getParams. Only the first
     * object of the JSON array reply is read. A reply that is not a JSON array leaves array null,
     * which falls to the failure branch below.
     */
    public void LoginMatch(final String userId, final String password){// call volley
        progress_dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.example/V01/Login.asmx/getTeamLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray array = null;
                        try {
                            array = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (array != null && array.length()>0) {
                            try {
                                // getString throws JSONException when a field is absent, which
                                // aborts this whole branch into the catch below, where the login
                                // fails.
                                String Id = array.getJSONObject(0).getString("id");
                                String emailId = array.getJSONObject(0).getString("emailid");
                                String name = array.getJSONObject(0).getString("name");
                                String user_block = array.getJSONObject(0).getString("user_block");
                                String user_access = array.getJSONObject(0).getString("user_access");
                                String assign_vehicle = array.getJSONObject(0).getString("assign_vehicle");
                                String login_activity = array.getJSONObject(0).getString("login_activity");
                                // Both values lose every @ and . before being joined into one
                                // messaging topic. For example, id "team.01" and email id "ab.cd"
                                // give the topic "team01abcd". The completion listener ignores the
                                // outcome, so a failed subscription does not affect the login.
                                String username = Id.replaceAll("[@.]","");
                                String email = emailId.replaceAll("[@.]","");

                                FirebaseMessaging.getInstance().subscribeToTopic(username + email)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                            }
                                        });
                                // Any value other than No, compared case-insensitively, counts as
                                // blocked and shows blockAlert. An empty login_activity lets the
                                // login go on, and any other value leads to duplicateDeviceAlert
                                // instead.
                                if (user_block.equalsIgnoreCase("No")){
                                    if (TextUtils.isEmpty(login_activity)){
                                        // userEmail holds the server's id in lower case, while
                                        // userID keeps the id exactly as typed.
                                        shared.setValue("userEmail",Id.toLowerCase());
                                        shared.setValue("userID",userId);
                                        shared.setValue("inspector",name);
                                        shared.setValue("access_area",user_access);
                                        shared.setValue("employee_blocked",user_block);
                                        // An empty assign_vehicle from the server is stored as
                                        // "1", so the stored value is never empty after this step.
                                        if (assign_vehicle.isEmpty()){
                                            shared.setValue("assign_vehicle","1");
                                        }else shared.setValue("assign_vehicle",assign_vehicle);
                                        // This is seconds since the epoch as text: 1700000000123
                                        // ms divided by 1000 gives "1700000000". The same text is
                                        // saved locally and sent to the server.
                                        String time_stamp = Long.toString(System.currentTimeMillis() / 1000);
                                        new SharedValue(TeamLogin.this).setValue("login_activity",time_stamp);
                                        updateTeamLoginActivity(Id.toLowerCase(),userId,time_stamp);
                                        // The two lookups are posted together, and their replies
                                        // can arrive in either order. Only getLoginDetail
                                        // dismisses the dialog and opens MainActivity, so
                                        // subscription values may be stored after MainActivity has
                                        // already started.
                                        getSubscriptionDetail(Id);
                                        getLoginDetail(Id);
                                    }else {
                                        duplicateDeviceAlert(Id.toLowerCase(),userId);
                                    }
                                }else blockAlert();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progress_dialog.dismiss();
                                alertMessage(getString(R.string.authentication_failed));
                            }
                        } else if(progress_dialog.isShowing()){
                            // This branch is reached for an empty array or an unparseable reply.
                            // The failure dialog is shown only while the progress dialog is still
                            // up.
                            progress_dialog.dismiss();
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(TeamLogin.this);
                            builder.setMessage(R.string.please_check_email);
                            builder.setIcon(R.drawable.ic_failed_alert);
                            builder.setTitle(R.string.authentication_failed);
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only removes the progress dialog. No message is
                // shown, so the form simply becomes usable again.
                progress_dialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> map = new HashMap<>();
                map.put("user_id",userId);
                map.put("password",password);
                return map;
            }
        };
        // Each request waits 10 s. Volley's DefaultRetryPolicy allows one retry, whose timeout
        // grows by the 1.0 multiplier to 20 s, so an unanswered call gives up after about 30 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        // A new request queue is created for each call rather than shared across the methods of
        // this class.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    // device alert
    private void duplicateDeviceAlert(String master_email,String user_id){
        // The progress dialog is dismissed first, because this path ends the login attempt without
        // waiting for a further reply.
        progress_dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_cancel_dialog);
        builder.setTitle(R.string.alert);
        builder.setMessage("All user licenses are currently in use. Please contact sales to purchase additional licenses, \nor sign out from another device to free up a license.");
        builder.setPositiveButton(R.string.sign_out_from_all_device, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This sends an empty time_stamp for the same account and user, which is the same
                // call a fresh login makes with a real timestamp. Nothing here retries the login,
                // so the user has to press login again afterwards.
                updateTeamLoginActivity(master_email,user_id,"");
            }
        });
        builder.setNegativeButton(R.string.contact_sales, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens HelpActivity under request code 201 and leaves this screen in place behind
                // it.
                startActivityForResult(new Intent(TeamLogin.this,HelpActivity.class),201);
            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }
    // update login_activity
    private void updateTeamLoginActivity(String master_email,String user_id,String time_stamp){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.example/V01/Login.asmx/updateTeamLoginActivity",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> map = new HashMap<>();
                map.put("master_email",master_email);
                map.put("user_id",user_id);
                map.put("time_stamp",time_stamp);
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    /**
     * Posts the raw id from the team reply under the key email, not the lower-cased copy. Its
     * reply is the last step of a successful login.
     */
    private void getLoginDetail(final String email) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/V01/Login.asmx/getAdminLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray array = null;
                        try {
                            array = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (array != null && array.length() > 0) {
                            try {
                                String blocked = array.getJSONObject(0).getString("blocked");
                                // Any value other than Yes, compared case-insensitively, lets the
                                // user in. Setting skipLogin to true is what makes Splash skip
                                // itself on later launches.
                                if (!blocked.equalsIgnoreCase("Yes")) {
                                    shared.setValue("admin", "employee");
                                    // to skip login
                                    shared.setBoolean("skipLogin", true);

                                    shared.setValue("admin_blocked", blocked);
                                    progress_dialog.dismiss();
                                    // This screen is finished and MainActivity is started with the
                                    // extra "login", which Splash replaces with App_start on later
                                    // launches. FLAG_ACTIVITY_CLEAR_TOP closes any activities
                                    // above an existing MainActivity in the task.
                                    TeamLogin.this.finish();
                                    Intent i = new Intent(TeamLogin.this, MainActivity.class);
                                    i.putExtra("login", "login");
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }else blockAlertAdmin();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                progress_dialog.dismiss();
                                alertMessage(getString(R.string.authentication_failed));
                            }
                        } else {
                            // No admin record (or an unreadable reply): the login fails.
                            progress_dialog.dismiss();
                            alertMessage(getString(R.string.authentication_failed));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("email", email);
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    /**
     * Stores the subscription fields of the first record. A failed request or an unreadable reply
     * is silent and does not stop the login.
     */
    private void getSubscriptionDetail(final String email) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/V01/Subscription.asmx/getSubscription",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONArray array = null;
                        try {
                            array = new JSONArray(response);
                        } catch (JSONException e) {
                        }
                        if (array != null && array.length() > 0) {
                            try {
                                // unit_count arrives as text and is converted to int before it is
                                // stored under subscription_count.
                                int unit_count = Integer.parseInt(array.getJSONObject(0).getString("unit_count"));
                                String status = array.getJSONObject(0).getString("status");
                                String payload = array.getJSONObject(0).getString("payload");

                                shared.setInt("subscription_count", unit_count);
                                shared.setValue("status",status);
                                shared.setValue("payload",payload);
                                // access is read after the first three values are saved. A reply
                                // without access still leaves subscription_count, status and
                                // payload stored, while hvi_account_access is left untouched.
                                String access = array.getJSONObject(0).getString("access");
                                shared.setValue("hvi_account_access", access);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("master_email", email);
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void blockAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.you_are_blocked);
        builder.setTitle(R.string.alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity closes this activity together with those below it in the same
                // task, so a blocked user does not return to Splash.
                finishAffinity();
                dialog.dismiss();
            }
        });
        builder.show();
    }
    private void blockAlertAdmin() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.you_are_blocked_contact);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is the same exit as blockAlert, used when the admin record reports the
                // account as blocked.
                finishAffinity();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the one dialog shown across the whole login chain. It is indeterminate and uses the
     * custom drawable as its spinner.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.signin));
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
    /**
     * Returns true when the field is invalid. "  " trims to empty, so the layout shows required
     * and the field takes focus. Any visible text clears an earlier error and returns false.
     */
    private boolean validation(String data,TextInputEditText textInput,TextInputLayout textLayout) {
        if (data.trim().isEmpty()) {
            textLayout.setError(getString(R.string.required));
            textInput.requestFocus();
            return true;
        }
        textLayout.setErrorEnabled(false);
        return false;
    }
    /**
     * A single-button dialog for validation and authentication failures. It does not touch the
     * progress dialog, so callers dismiss that first.
     */
    private void alertMessage(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
