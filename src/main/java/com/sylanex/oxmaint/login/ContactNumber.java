/*
 * Registers a new admin account from the details entered on this screen, then seeds the local
 * databases for that account. Submit checks the role spinner, then the industry spinner, then the
 * company field. If all pass, it disables the button, shows the progress dialog and posts the
 * email, password and source taken from the launching Intent. The Volley success listener stores
 * login flags through SharedValue and subscribes to a messaging topic built from the email. It
 * then starts MainActivity and writes a sample vehicle, default settings and a user profile, and
 * the settings step also posts a second request that sets server-side counters to zero. The
 * progress dialog is built in onCreate, because both listeners later dismiss it.
 */
package com.sylanex.oxmaint.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.PartsDB;
import com.sylanex.oxmaint.database.ScheduleDB;
import com.sylanex.oxmaint.database.SettingDB;
import com.sylanex.oxmaint.database.TeamDB;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.database.wo_database.TaskDB;
import com.sylanex.oxmaint.model.HVI_Settings;
import com.sylanex.oxmaint.parts.HVI_Parts;
import com.sylanex.oxmaint.scheduler.HVI_Schedule;
import com.sylanex.oxmaint.team_managemant.HVI_AccessControl;
import com.sylanex.oxmaint.userprofile.HVI_UserProfile;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.workorder.HVI_Workorder;
import com.sylanex.oxmaint.workorder.task.HVI_WO_Task;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ContactNumber extends BaseActivity {
    /**
     * Submit button; it is disabled while the sign-up request is pending and enabled again by the
     * error listener.
     */
    Button btn;

    /**
     * Position 0 of each spinner means nothing has been chosen; the text of the selected item is
     * what ends up in the user profile.
     */
    Spinner sp_role, sp_industry;
    TextInputLayout til0;
    /**
     * et0 holds the required company name; et1 holds an optional contact person that is stored
     * exactly as typed.
     */
    EditText et0, et1;

    /**
     * Filled from SharedValue in insertUserProfile, with "en" when nothing is stored.
     */
    String language;

    /**
     * Created once in progressStuff, shown on submit and dismissed by whichever Volley listener
     * runs.
     */
    ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_number);
        btn = findViewById(R.id.btn);

        sp_role = findViewById(R.id.sp_role);
        sp_industry = findViewById(R.id.sp_industry);
        til0 = findViewById(R.id.til0);
        et0 = findViewById(R.id.et0);
        et1 = findViewById(R.id.et1);
        // This must run before the button listener can fire, or show() and isShowing() would be
        // called on a null dialog.
        progressStuff();

        TextView privacy = findViewById(R.id.privacy);
        // Opens the privacy page in a Custom Tab with the accent toolbar colour and a share item;
        // any exception is swallowed, so a failed launch leaves the tap with no visible effect.
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(ContactNumber.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(ContactNumber.this, Uri.parse("https://app.example/legal/privacy-policy.html"));
                } catch (Exception e) {
                }
            }
        });

        TextView eua = findViewById(R.id.end_user);
        // Same Custom Tab setup as the privacy link, but for the licence agreement page, with the
        // same silent handling of exceptions.
        eua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(ContactNumber.this, R.color.colorAccent));
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(ContactNumber.this, Uri.parse("https://app.example/legal/end-user-license-agreement.html"));
                } catch (Exception e) {
                }
            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int role_position = sp_role.getSelectedItemPosition();
                int industry_position = sp_industry.getSelectedItemPosition();

                String company_name = et0.getText().toString();


                // Only the first failing check is reported. For example, with both spinners still
                // at position 0, only the role alert appears.
                if (role_position == 0) {
                    alertDialog(getString(R.string.select) + " " + getString(R.string.role));
                } else if (industry_position == 0) {
                    alertDialog(getString(R.string.select) + " " + getString(R.string.industry));
                } else if (company_name.isBlank()) {
                    alertDialog(getString(R.string.requiredInput) + "  - " + getString(R.string.company_name));
                } else {
                    // Disabling the button before the request is sent stops a second tap from
                    // posting the sign-up again while the first is still waiting.
                    btn.setEnabled(false);
                    progress_dialog.show();
                    insertUserLogin();
                }
            }
        });


    }


    /**
     * Posts the new admin account. On success it stores the login state, opens MainActivity and
     * seeds local data. On error it hides the progress dialog, shows a failure alert and enables
     * the submit button again.
     */
    private void insertUserLogin() {

        // Unix time in seconds; for example, 1700000000123 ms gives "1700000000". The same string
        // is saved locally and sent in the request parameters, so both sides hold one value.
        String login_activity = Long.toString(System.currentTimeMillis() / 1000);
        SharedValue sValue = new SharedValue(ContactNumber.this);
        sValue.setValue("login_activity", login_activity);

        // These extras come from the activity that started this screen; getStringExtra returns
        // null for any extra that was not supplied.
        String inspectorName = getIntent().getStringExtra("inspector");
        String userEmail = getIntent().getStringExtra("email");
        String password = getIntent().getStringExtra("password");
        String source = getIntent().getStringExtra("source");

        String url = "https://api.example/AppV01/Login.asmx/insertAdminLogin";

        // The response body is never inspected, so any successful HTTP reply is treated as a
        // completed sign-up.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String topic;
                topic = userEmail.replaceAll("[@.]", "");
                FirebaseMessaging.getInstance().subscribeToTopic("" + topic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });

                // These login flags are written before MainActivity is started from this callback.
                SharedValue sValue = new SharedValue(ContactNumber.this);
                sValue.setValue("userEmail", userEmail);
                sValue.setValue("admin", "admin");
                sValue.setBoolean("skipLogin", true);
                sValue.setValue("admin_blocked", "No");

                // finish() only schedules this activity's teardown, so the seeding calls below
                // still run in this callback and can read the spinners and text fields.
                // FLAG_ACTIVITY_CLEAR_TOP and the "sign_up" extra are passed to MainActivity with
                // the inspector name.
                finish();
                Intent intent = new Intent(ContactNumber.this, MainActivity.class);
                intent.putExtra("inspector", inspectorName);
                intent.putExtra("login", "sign_up");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // The order is sample vehicle, then settings (which also posts the index request),
                // then profile. Each step writes local data only for the given email.
                insertSampleRecord(userEmail);
                defaultSetting(userEmail);
                insertUserProfile(userEmail);
                // The progress dialog is dismissed only after the local writes finish; the
                // isShowing check skips dismissing a dialog that is no longer shown.
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
                // Nothing was signed up: the user is told and can submit again.
                btn.setEnabled(true);
                alertDialog(getString(R.string.failed));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", userEmail);
                params.put("password", password);
                params.put("app_name", "FleetDesk Android");
                params.put("sign_up_source", source);
                params.put("demo_data", "0");
                params.put("login_activity", login_activity);

                return params;
            }
        };

        // The first attempt times out after 10 s. Volley adds the current timeout times the
        // backoff multiplier on each retry, so with 1.0 the retry allowed by DEFAULT_MAX_RETRIES
        // gets 20 s, and a POST that timed out can reach the server twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // A new request queue is created for every call rather than being shared.
        Volley.newRequestQueue(ContactNumber.this).add(request);
    }


    private void insertUserProfile(String userEmail) {

        // getNetworkCountryIso gives the lowercase ISO code of the current network and an empty
        // string when none is known. In that case "us" is used.
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        String countryCodeValue = telephonyManager.getNetworkCountryIso();

        if (countryCodeValue.isEmpty()) {
            countryCodeValue = "us";
        }

        // A Locale built from a country alone gives the English country name; for example, "de"
        // becomes "Germany" and "us" becomes "United States".
        Locale loc = new Locale("", countryCodeValue);
        String countryValue = loc.getDisplayCountry(Locale.ENGLISH);

        // The submit checks guarantee that both spinners are past position 0 when this runs.
        String role = sp_role.getSelectedItem().toString();
        String industry = sp_industry.getSelectedItem().toString();
        String company = et0.getText().toString();
        SharedValue sValue = new SharedValue(ContactNumber.this);
        language = sValue.getValue("language", "en");

        String inspectorName = getIntent().getStringExtra("inspector");
        String contactPerson = et1.getText().toString();

        HVI_UserProfile user_profile = new HVI_UserProfile();

        // Concatenating with "" turns a null value into the text "null" rather than leaving the
        // field null.
        user_profile.setmId("" + userEmail);
        user_profile.setUser_email("" + userEmail);
        user_profile.setPrefix(language);
        user_profile.setLocation(countryValue);
        user_profile.setInspector_name("" + inspectorName);
        user_profile.setCompany_name("" + company);
        user_profile.setCompany_address("");
        user_profile.setContact("" + contactPerson);
        user_profile.setCountry(countryValue);
        user_profile.setCustom2("" + role);
        user_profile.setCustom1("" + industry);
        user_profile.setVehicle_count("");
        user_profile.setCountry_code("" + countryCodeValue);

        // java.time is only used from API 26; on older devices the timezone is left unset. The
        // stored text is a zone id such as "Europe/Berlin".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZoneId id = Clock.systemDefaultZone().getZone();
            user_profile.setTimezone("" + id);
        }

        user_profile.setDefault_type("1");

        // The same default_type value is kept both in the profile row and in SharedValue.
        sValue.setValue("default_type", "1");

        user_profile.setBusiness_type("FLEETdesk Android");


        UserDB db = new UserDB(this);
        db.insert(user_profile);


    }


    private void defaultSetting(String userEmail) {

        // This currency array is indexed with the position of the country name in R.array.country,
        // so the two arrays must stay aligned entry for entry.
        String[] currencyCodes = getResources().getStringArray(R.array.currency_code);

        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        String countryCodeValue = telephonyManager.getNetworkCountryIso();

        if (countryCodeValue.isEmpty()) {
            countryCodeValue = "us";
        }

        Locale loc = new Locale("", countryCodeValue);
        String countryValue = loc.getDisplayCountry(Locale.ENGLISH);
        // indexOf returns -1 when the English country name is not in the resource array.
        int index = Arrays.asList(getResources().getStringArray(R.array.country)).indexOf(countryValue);


        // Numbering for reports, work orders, schedules and purchase orders starts at 1000 with
        // fixed prefixes; taxes and the location, note and image flags start at "0".
        HVI_Settings setting = new HVI_Settings();

        setting.setmId(userEmail);
        setting.setReport_prefix("FLEETdesk");
        setting.setReport_start_no("1000");
        setting.setWo_prefix("WO");
        setting.setWo_start_no("1000");
        setting.setSc_prefix("SCH");
        setting.setSc_start_no("1000");
        setting.setNotification_email(userEmail);
        String path = "https://app.example/upload/logo/heavylogo.png";
        setting.setLogo(path);
        setting.setFuel_alert_flag("30");
        setting.setFuel_source_flag("1");

        // A match at position 5 picks currencyCodes[5]. Both -1 (no match) and 0 fall back to
        // "USD".
        if (index > 0) {
            String currency_code = "" + currencyCodes[index];
            setting.setCurrency(currency_code);

        } else {
            setting.setCurrency("USD");
        }

        setting.setLocation_flag("0");
        setting.setNote_flag("0");
        setting.setImage_flag("0");
        setting.setTax("0");
        setting.setTax_on_parts("0");
        setting.setTax_on_labor("0");
        setting.setTax_on_other("0");
        setting.setPo_prefix("PO");
        setting.setPo_start_no("1000");
        setting.setPo_pre_approved_limit("0");
        setting.setReport_header(getString(R.string.reportTitle));
        setting.setFooter_left(getString(R.string.oxmaint_a_maintenance_app));
        setting.setFooter_right("https://app.example/");

        SettingDB db = new SettingDB(this);
        db.insert(setting);


        // Called after the local settings row is written; this request does not affect the
        // settings insert.
        setIndex(userEmail);

    }

    private void setIndex(String userEmail) {
        // Posts zero for the daily, inspection, workorder and schedule counters of this email.
        // Both listeners are empty, so success and failure are both ignored.
        String url = "https://api.example/hvimv01.asmx/inserthvi_index";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", userEmail);
                params.put("daily", "0");
                params.put("inspection", "0");
                params.put("workorder", "0");
                params.put("schedule", "0");

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        Volley.newRequestQueue(ContactNumber.this).add(request);
    }

    /**
     * Writes one sample vehicle. The purchase, warranty, created and modified dates all hold the
     * current time, formatted as a two-digit day, an English month abbreviation, a year and a
     * 12-hour time with an AM/PM marker.
     */
    public void insertSampleRecord(String userEmail) {

        //Vehicle
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String dateTime = datetimeFormat.format(calender.getTime());

        HVI_VehiclesInv vehiclesInv = new HVI_VehiclesInv();

        vehiclesInv.setUser_email("" + userEmail);
        vehiclesInv.setVehicle_categoty(getString(R.string.sample_category));
        vehiclesInv.setVehicleName(getString(R.string.sample_name));
        // The serial "NO63850237" and model "326F" are repeated in sampleWO and sampleSchedule,
        // which ties those sample records to this vehicle.
        vehiclesInv.setVehicleSerial("NO63850237");
        vehiclesInv.setOdometer("500");
        vehiclesInv.setOdometer_unit(getString(R.string.hours));

        vehiclesInv.setVehicleModal("326F");
        vehiclesInv.setVehicle_vin("VIN587956");
        vehiclesInv.setVehicleOertaor(getString(R.string.sample_operator));
        vehiclesInv.setImgurl("");
        vehiclesInv.setMode(getString(R.string.sample_mode));

        vehiclesInv.setStatus("1");
        vehiclesInv.setAsset_value("150000");
        vehiclesInv.setPurchase_date("" + dateTime);
        vehiclesInv.setWarrantyExpDate("" + dateTime);
        vehiclesInv.setMaintenancePriority(getString(R.string.sample_priority));
        vehiclesInv.setGps_inspection_flag("0");


        vehiclesInv.setCreatedDate("" + dateTime);
        vehiclesInv.setModifiedDate("" + dateTime);
        vehiclesInv.setCreatedBy("" + userEmail);
        vehiclesInv.setModifiedBy("" + userEmail);

        VehicleDB db = new VehicleDB(this);
        db.insert(vehiclesInv);

    }

    /**
     * Builds a sample work order and one task, linked by the same woId. The cost fields are
     * consistent: 14660 parts + 7200 labour + 200 additional = 22060 total, with tax "0".
     */
    private void sampleWO(String userEmail) {
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String dateTime = datetimeFormat.format(calender.getTime());

        // Unix seconds used as the work order id; two calls within the same second would produce
        // the same id.
        String woId = Long.toString(System.currentTimeMillis() / 1000);

        HVI_Workorder wo = new HVI_Workorder();

        wo.setmId(woId);
        wo.setMaster_email(userEmail);
        wo.setWo_number("Sample-WO1033");
        wo.setWo_title(getString(R.string.sample_wo_title));

        wo.setWo_status("1");
        wo.setWo_priority("2");
        wo.setWo_type(getString(R.string.sample_type));
        wo.setWo_memo(getString(R.string.sample_wo_memo));
        wo.setStart_date(dateTime);
        wo.setDue_date(dateTime);

        wo.setEstimated_cost("20000");
        wo.setEstimated_time("72");
        wo.setTotal_time("4320");
        wo.setApproval_request("0");
        wo.setApproved("1");
        wo.setVehicle_number("NO63850237");
        wo.setVehicle_name(getString(R.string.sample_name));
        wo.setVehicle_model("326F");
        wo.setTotal_parts_cost("14660");
        wo.setTotal_labor_cost("7200");
        wo.setAdditional_cost("200");
        wo.setTax_value("0");
        wo.setTax("0");
        wo.setTotal_wo_cost("22060");
        wo.setCreated_date(dateTime);
        wo.setCreated_by(userEmail);
        wo.setArchive("0");
        wo.setSource("2");
        wo.setApp_version(getString(R.string.app_version));
        wo.setPdf_url("https://app.example/report/sample_workorder.pdf");

        // The same sample name and "EMP1203" id are written both as the work order assignee and as
        // the task assignee.
        String smapleName = getString(R.string.smaple_name);
        wo.setAssigned_id("EMP1203");
        wo.setAssigned_name(smapleName);


        WorkOrderDB db = new WorkOrderDB(this);
        db.save(wo);

        HVI_WO_Task task = new HVI_WO_Task();

        task.setMaster_email(userEmail);
        task.setVehicle_number("NO63850237");
        task.setVehicle_name(getString(R.string.sample_name));

        task.setSource("2");
        task.setAssigned_id("EMP1203");
        task.setAssigned_name(smapleName);
        task.setAdded_flag("0");

        // This is the only link from the task row to the work order saved above.
        task.setWo_id(woId);

        task.setTask_name(getString(R.string.sample_task));
        task.setTask_type(getString(R.string.repair));
        task.setWorkorder_note(getString(R.string.sample_wo_note));

        task.setTask_status("1");
        task.setAdded_date(dateTime);
        task.setAdded_by(userEmail);

        TaskDB taskdb = new TaskDB(this);
        taskdb.insert(task);


    }

    /**
     * Adds one sample team member under this admin email. Its password is the current Unix time in
     * seconds, and its location id matches the one used for the sample part.
     */
    private void sampleTeam(String userEmail) {
        HVI_AccessControl control = new HVI_AccessControl();

        String mcode = Long.toString(System.currentTimeMillis() / 1000);

        control.setMaster_email(userEmail);
        control.setRole("1");
        control.setName(getString(R.string.smaple_name));
        control.setEmailid("Sample-EMP1203");
        control.setPassword(mcode);
        control.setNotification_email(userEmail);
        control.setMobile("");
        control.setUser_block("No");
        control.setUser_access("1,7,4,12,5,14,6,13,15,19,20,21,22,17,3,10,18,9,11");
        control.setAssign_vehicle("1");
        control.setLocation_id("Default-001");


        TeamDB db = new TeamDB(this);
        db.insert(control);

    }


    /**
     * Writes one sample schedule for the sample vehicle and one sample part. The created dates use
     * the date-and-time format, while the last service date uses the date-only format.
     */
    private void sampleSchedule(String userEmail) {
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String dateTime = datetimeFormat.format(calender.getTime());

        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String formattedDate = df.format(c.getTime());

        HVI_Schedule schedule = new HVI_Schedule();

        schedule.setMaster_email(userEmail);
        schedule.setSchedule_id("Sample-SCH01");
        schedule.setSchedule_title(getString(R.string.sample_title));
        schedule.setNote(getString(R.string.maintenance));
        schedule.setCycle_count("1");
        schedule.setStatus("1");
        schedule.setCreated_by(userEmail);
        schedule.setCreated_date(dateTime);
        schedule.setVehicle_number("NO63850237");
        schedule.setVehicle_name(getString(R.string.sample_name));
        schedule.setVehicle_meter_unit(getString(R.string.hours));
        // The last service reading of "500" equals the sample vehicle's odometer value.
        schedule.setLast_service_reading("500");
        schedule.setLast_service_date(formattedDate);

        schedule.setTask_list(getString(R.string.sample_tasklist));
        schedule.setRepeat_type("1");
        schedule.setInterval_type("2");
        schedule.setInterval_duration("0");
        schedule.setDuration_unit("1");
        schedule.setOn_date("");

        schedule.setDue_soon_flag("0");
        schedule.setDue_flag("0");
        schedule.setNotify_reading("0");
        schedule.setNotify_duration("0");
        schedule.setNotify_duration_unit("1");

        ScheduleDB db = new ScheduleDB(ContactNumber.this);
        db.insert(schedule);

        // The sample part uses the same category string and "Default-001" location as the other
        // sample records.
        HVI_Parts parts = new HVI_Parts();
        parts.setUser_email("" + userEmail);
        parts.setCategory(getString(R.string.sample_category));
        parts.setItem_number("Sample-SKU1205");
        parts.setPart_number("P15265");
        parts.setItem_name(getString(R.string.sample_item_name));
        parts.setQuantity("20");
        parts.setUnit(getString(R.string.sample_unit));
        parts.setAmount("250");
        parts.setItem_desc(getString(R.string.sample_item_desc));
        parts.setCreated_date("" + dateTime);
        parts.setLocation("Default-001");
        parts.setManufacturer(getString(R.string.sample_manufecturer));

        PartsDB partsDB = new PartsDB(ContactNumber.this);
        partsDB.insert(parts);
    }


    /**
     * Every message shown here, including the validation prompts, uses the failure icon and the
     * alert title; OK only dismisses the dialog.
     */
    private void alertDialog(String message) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(ContactNumber.this);
        dialog.setMessage(message);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * The drawable is loaded through Resources.getDrawable without a theme, which is why the lint
     * warning is suppressed; the dialog is not shown until submit.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void progressStuff() {

        progress_dialog = new ProgressDialog(ContactNumber.this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

}
