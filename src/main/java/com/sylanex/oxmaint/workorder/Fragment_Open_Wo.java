/*
 * Lists locally stored work orders in a RecyclerView and drives per-row actions from a popup menu.
 * initListView picks the rows from WorkOrderDB using the host activity's "sync_data" and "source"
 * extras, builds a fresh WorkorderAdapter, sorts the list and attaches the click listeners.
 * onCreateView and onResume both call it, and a successful upload calls it again. Row actions
 * either sync related records through the child DB helpers and then open the view or edit screen
 * after a short delay, or work on the row's PDF: open it, or upload it with Retrofit and record
 * the result in WorkOrderDB. naturalCompare gives the number-aware ordering used by the work order
 * and vehicle sorts.
 */
package com.sylanex.oxmaint.workorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.ScheduleDB;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.database.wo_database.AdditionalCostDB;
import com.sylanex.oxmaint.database.wo_database.AttachmentDB;
import com.sylanex.oxmaint.database.wo_database.LaborDB;
import com.sylanex.oxmaint.database.wo_database.RemarkDB;
import com.sylanex.oxmaint.database.wo_database.TaskDB;
import com.sylanex.oxmaint.database.wo_database.WoPartsDB;
import com.sylanex.oxmaint.util.NetworkCheck;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.retrofit_class.ApiInterface;
import com.sylanex.oxmaint.util.retrofit_class.RetrofitApiClient;
import com.sylanex.oxmaint.workorder.worker_dashboard.WorkOrderView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Open_Wo extends Fragment{
    RecyclerView historyListView;
    WorkorderAdapter historyAdapter;
    /**
     * Rows behind the current adapter; replaced on every initListView call and reordered in place
     * by the three sort methods.
     */
    List<HVI_Workorder> mWoList;
    private View rootView;
    LinearLayout no_data;
    SharedValue shared;
    /**
     * Read from SharedValue when the view is created; a missing key leaves it null.
     */
    String userEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);
        shared=new SharedValue(getActivity());
        userEmail=shared.getValue("userEmail", null);

        // These two run before initListView because it toggles no_data, and uploadReport later
        // relies on progress_dialog being built.
        progressStuff();
        noDataFunction();

        //Wo Listing
        TextView no_of_records = rootView.findViewById(R.id.tv_help);
        // The help line under the list shows a fixed string resource rather than a record count.
        no_of_records.setText(R.string.more_help_wo);

        // historyListView must be assigned before initListView, which sets its adapter and
        // visibility.
        historyListView = rootView.findViewById(R.id.mhistoryView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        historyListView.setLayoutManager(linearLayoutManager);

        initListView(1);
        return rootView;
    }

    public void searchList(CharSequence text, int count, int before){
        // Does nothing until the first initListView has created an adapter.
        if(historyAdapter !=null){
            // When count is less than before the full data is restored before filtering; otherwise
            // the filter runs on the adapter's current data.
            if(count < before){
                historyAdapter.resetData();
            }
            historyAdapter.getFilter().filter(text);
        }
    }

    private void noDataFunction() {
        // The language is read once here and captured by the click listener, so a later language
        // change only takes effect when the view is created again.
        String language = shared.getValue("language", "en");

        no_data = rootView.findViewById(R.id.no_data);
        MaterialButton btn_help = rootView.findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sURL = "https://maintapp.example/report/guide/wo_en.pdf";
                // Language codes other than en, es and pt keep the English guide chosen above.
                if(language.equals("en"))
                    sURL = "https://maintapp.example/report/guide/wo_en.pdf";
                else if(language.equals("es"))
                    sURL = "https://maintapp.example/report/guide/wo_es.pdf";
                else if(language.equals("pt"))
                    sURL = "https://maintapp.example/report/guide/wo_pt.pdf";

                // Opens the guide in a Custom Tab with the accent colour as toolbar colour and a
                // share item in its menu.
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));

                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();

                customTabsIntent.launchUrl(getActivity(), Uri.parse(sURL));
            }
        });

    }

    public void initListView(int sortBy) {
        // Both extras come from the host activity's launch intent, so the choice of rows stays the
        // same for the life of that activity.
        String sync = getActivity().getIntent().getStringExtra("sync_data");
        String source = getActivity().getIntent().getStringExtra("source");

        // Sync mode lists the rows not yet uploaded and leaves the no_data and list visibility
        // unchanged; the other modes show no_data instead of the list when the query returns
        // nothing.
        if (sync != null && sync.equals("sync_data")) {
            mWoList = new WorkOrderDB(getActivity()).getNotUploadedList();
        }else {
            WorkOrderDB wo_db=new WorkOrderDB(getActivity());
            // "wip" lists in-progress orders, "on_hold" held ones, and any other value or no extra
            // lists the open orders.
            if (source != null && source.equals("wip")) {
                mWoList = wo_db.getProgressWorkOrderData();
            }else if (source != null && source.equals("on_hold")) {
                mWoList = wo_db.getHoldWorkOrderData();
            }else {
                mWoList = wo_db.getOpenWorkorderList();
            }

             if (mWoList.size()==0) {
                no_data.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.GONE);
            }else {
                 no_data.setVisibility(View.GONE);
                 historyListView.setVisibility(View.VISIBLE);
             }

        }

        // A new adapter is built on every call, so a filter typed through searchList and earlier
        // row removals do not carry over.
        historyAdapter = new WorkorderAdapter(getActivity(), mWoList, 1);
        historyListView.setAdapter(historyAdapter);

        // 1 sorts by created date, 2 by work order number and 3 by vehicle number; any other value
        // keeps the order the query returned. Sorting happens in place on mWoList after the
        // adapter is set.
        if(sortBy == 1){
            sortByDate();
        }
        else if(sortBy == 2){
            sortByWO();
        }
        if(sortBy == 3){
            sortByVehicle();
        }
        // Listeners are attached to the adapter just created, since the previous adapter and its
        // listeners are discarded.
        setListViewListener();
    }

    private void setListViewListener() {


        // Tapping the status runs the same path as the menu's view entry: related data is synced
        // first, then WorkOrderView opens.
        historyAdapter.setStatusClickListener(new WorkorderAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, final int position) {

                syncWODataByID(position,"view");
            }
        });

        historyAdapter.setClickListener(new WorkorderAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {

                SharedValue value=new SharedValue(getActivity());
                // The "admin" preference holds the role; the value "employee", in any case, hides
                // the delete entry below.
                final String isAdmin=value.getValue("admin","");

                // uploaded is read when the popup opens and captured by the menu listener, so the
                // upload check below uses this value.
                String uploaded = historyAdapter.getItem(position).getUploaded();
                historyAdapter.getItem(position).getWo_status();

                //Creating the instance of PopupMenu
                final PopupMenu popup = new PopupMenu(getActivity(), view);
                //ForceShowicon
                try {
                    // Calls the menu implementation's hidden setOptionalIconsVisible by reflection
                    // so icons appear in the popup; if the method is missing or the call fails,
                    // the exception is only printed and the menu shows without icons.
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.wo_action_menu, popup.getMenu());
                popup.show();
                Menu menu = popup.getMenu();
                MenuItem view_wo = menu.findItem(R.id.item0);
                MenuItem update_wo = menu.findItem(R.id.item1);
                MenuItem pdf_wo = menu.findItem(R.id.item2);
                MenuItem archive_wo = menu.findItem(R.id.item3);
                MenuItem upload_wo = menu.findItem(R.id.item4);
                MenuItem delete_wo = menu.findItem(R.id.item5);

                // Archive is hidden in every mode.
                archive_wo.setVisible(false);

                String sync = getActivity().getIntent().getStringExtra("sync_data");
                // In sync mode, of the six entries found above only upload stays visible.
                if (sync != null && sync.equals("sync_data")) {
                    view_wo.setVisible(false);
                    update_wo.setVisible(false);
                    pdf_wo.setVisible(false);
                    archive_wo.setVisible(false);
                    delete_wo.setVisible(false);
                }

                if (isAdmin.equalsIgnoreCase("employee")) {
                    delete_wo.setVisible(false);
                }

                // A row already marked uploaded ("1") loses the upload entry.
                if (uploaded != null && uploaded.equals("1")) {
                    upload_wo.setVisible(false);
                }


                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Entries are told apart by their order value from the menu resource: 0
                        // view, 1 update, 5 delete, 2 PDF, 3 archive, 4 upload. View and update
                        // both go through syncWODataByID.
                        if (item.getOrder() == 0) {
                            syncWODataByID(position,"view");
                        } else if (item.getOrder() == 1) {
                            syncWODataByID(position,"update");
                        } else if (item.getOrder() == 5) {
                            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getActivity());
                            alert.setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The id is read before removeItem, because after
                                            // removal this position points at the next row or past
                                            // the end; the database row is then deleted by that
                                            // id.
                                            String mId = historyAdapter.getItem(position).getmId();
                                            historyAdapter.removeItem(position);
                                            WorkOrderDB workOrderDB = new WorkOrderDB(getActivity());
                                            workOrderDB.delete(mId);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    }).show();
                        } else if (item.getOrder() == 2) {
                            // A pdf_url longer than 12 characters is treated as an uploaded copy
                            // and opened in a Custom Tab; otherwise the local android_path is
                            // opened if the file still exists, and any other case shows the no-PDF
                            // alert.
                            String android_path = historyAdapter.getItem(position).getAndroid_path();
                            String pdf_url = historyAdapter.getItem(position).getPdf_url();
                            //-----------------Open by custom tab--------------------
                            if (pdf_url != null && pdf_url.length()>12) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();

                                customTabsIntent.launchUrl(getActivity(), Uri.parse(pdf_url));
                            }
                            else {
                                if (android_path != null) {
                                    File file = new File(android_path);
                                    boolean exists = file.exists();
                                    if (exists) {
                                        showReport(android_path);
                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                    }
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            }

                        } else if (item.getOrder() == 3) {
                            String wo_id = historyAdapter.getItem(position).getmId();
                            archiveWo(wo_id, position);
                        }
                        else if (item.getOrder() == 4) {
                                // Only a row whose uploaded value was "0" when the popup opened is
                                // sent, and only when NetworkCheck reports a fast connection; null
                                // or any other value gives the already-uploaded alert.
                                if (uploaded != null && uploaded.equals("0")) {
                                    NetworkCheck networkCheck = new NetworkCheck(getActivity());
                                    boolean isNetworkAvailable = networkCheck.isConnectedFast();
                                    if (isNetworkAvailable) {
                                        uploadReport(position);
                                    } else {
                                        alertDialog(getString(R.string.alert), getString(R.string.uploading_failed));
                                    }
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.report_already_uploaded));
                                }

                        }
                        // Returning true marks every menu click as handled, including orders with
                        // no branch above.
                        return true;
                    }
                });

            }
        });
    }

    private void showReport(String pdf_link) {
        // Installs a VM policy built from a new builder, replacing the process's current VM
        // policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= 24) {
            builder.detectFileUriExposure();
        }

        if (pdf_link != null) {
            File pdfFileName = new File(pdf_link);
            // FileProvider turns the path into a content URI under the app's provider authority;
            // getUriForFile throws IllegalArgumentException when the file is outside the paths
            // that provider is configured for.
            Uri path = FileProvider.getUriForFile(getActivity(), "com.sylanex.oxmaint.provider", pdfFileName);

            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setDataAndType(path, "application/pdf");
            pdfOpenintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving viewer open the content URI; startActivity throws
            // ActivityNotFoundException if no installed app handles application/pdf.
            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(pdfOpenintent);
        } else {

            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    private void archiveWo(String id, int position) {
        // Loads the stored model by id rather than using the adapter item, sets its archive flag
        // to "1" and writes it back, then removes the row from the list.
        HVI_Workorder iWorkorder = new WorkOrderDB(getActivity()).getWoModelByID(id);
        iWorkorder.setArchive("1");
        WorkOrderDB workOrderDB = new WorkOrderDB(getActivity());
        workOrderDB.update(iWorkorder);
        historyAdapter.removeItem(position);
        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the row's local PDF as a multipart upload together with a cleaned email and a
     * generated name, showing the progress dialog until a callback or the early return dismisses
     * it.
     */
    private void uploadReport(int position) {
        //progressbar
        progress_dialog.show();

        //InputParameterValue--------------------------
        String mId = historyAdapter.getItem(position).getmId();
        String android_path = historyAdapter.getItem(position).getAndroid_path();
        if (android_path == null) {
            // No PDF on this device for the order, so there is nothing to upload.
            progress_dialog.dismiss();
            alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
            return;
        }
        String email = historyAdapter.getItem(position).getMaster_email();
        String wo_number = historyAdapter.getItem(position).getWo_number();
        // Seconds since the epoch, so two uploads of the same order get different names unless
        // they fall in the same second.
        String timeStampIn = Long.toString(System.currentTimeMillis() / 1000);

        //WoNumberWithTime------------------------
        wo_number = wo_number.replaceAll("[^.,a-zA-Z0-9]", ""); //Keep only letters, digits, dots and commas

        // After the cleaning above, a number like "WO #12/A" becomes "WO12A", and wo_name is
        // vehicle number, dash, cleaned number, underscore, seconds, e.g. "TRK7-WO12A_" followed
        // by the timestamp; the vehicle number is used as stored.
        String wo_date = wo_number + "_" + timeStampIn;
        String wo_name = historyAdapter.getItem(position).getVehicle_number() + "-" + wo_date; //Naming by veh num

        //RemovedEmailDot|@-----------------------------
        email = email.replaceAll("[@.]", "");
        final String wo_url = "https://maintapp.example/upload/workorder/" + email + "/" + wo_name + ".pdf";

        final WorkOrderDB workOrderDB = new WorkOrderDB(getActivity());
        // Both callbacks write back this record loaded by getUpload, not the adapter item.
        final HVI_Workorder iworkorder = workOrderDB.getUpload(mId);

        ApiInterface apiInterface = RetrofitApiClient.getClient().create(ApiInterface.class);
        File file = new File(android_path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image"), file);

        // The file goes in the multipart part "pdf" under its own file name, with the cleaned
        // email and wo_name, without the ".pdf" suffix, as plain form fields.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);
        RequestBody email_name = RequestBody.create(MultipartBody.FORM, email);
        RequestBody pdf_name = RequestBody.create(MultipartBody.FORM, wo_name);
        Call<String> uploadPdf = apiInterface.workorderPDFupload(body, email_name, pdf_name);

        // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
        // main thread, so the UI calls inside them run there.
        uploadPdf.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply with an error status is a failed upload. A successful one marks the row
                // uploaded and saves the new PDF name and URL; the list is then rebuilt sorted by
                // date, unless the user has left the screen (its onResume lists again).
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Name, URL and the uploaded flag change together in one update, so a listed row
                // with uploaded "1" also carries the URL the PDF entry opens.
                iworkorder.setPdf_name(wo_name);
                iworkorder.setPdf_url(wo_url);
                iworkorder.setUploaded("1");

                workOrderDB.update(iworkorder);
                if (!isAdded()) return;
                //--------------------Refresh Listing--------------------------
                initListView(1);
                progress_dialog.dismiss();

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure or error reply stores uploaded "0" even when the fragment is
                // detached; only the alert and the dialog dismissal require it to be attached.
                iworkorder.setUploaded("0");
                workOrderDB.update(iworkorder);
                if (!isAdded()) return;
                alertDialog(getString(R.string.failed), getString(R.string.uploading_failed));

                progress_dialog.dismiss();
            }
        });

    }

    @Override
    public void onResume() {
        //ListView refresh

        initListView(1);
        super.onResume();
    }

    private ProgressDialog progress_dialog;
    private void progressStuff() {
        //-----------ProgressDialogStuff start-------------
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

        //-----------ProgressDialogStuff end-------------
    }

    public void sortByDate(){
        // The try makes any exception raised while sorting, such as one from a null date string,
        // silently ignored.
        try {
            Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
                @Override
                public int compare(HVI_Workorder workorder, HVI_Workorder t1) {
                    String s1 = workorder.getCreated_date();
                    String s2 = t1.getCreated_date();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date date1 = sdf.parse(s1);
                        Date date2 = sdf.parse(s2);
                        return date2.compareTo(date1);

                    } catch (ParseException e) {
                        return s2.compareTo(s1);
                    }
                }
            });
        }catch (Exception exception){
        }

    }

    /**
     * Ascending by work order number through naturalCompare with case ignored, so "WO-2" sorts
     * before "WO-10"; a null number throws, as this sort has no catch.
     */
    public void sortByWO() {
        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder workorder, HVI_Workorder t1) {
                String s1 = workorder.getWo_number();
                String s2 = t1.getWo_number();

                return naturalCompare(s1, s2, true);
            }
        });

    }

    /**
     * Same ascending, case-ignoring, number-aware order as sortByWO, applied to vehicle numbers.
     */
    public void sortByVehicle() {
        Collections.sort(mWoList, new Comparator<HVI_Workorder>() {
            @Override
            public int compare(HVI_Workorder o1, HVI_Workorder o2) {
                String s1 = o1.getVehicle_number();
                String s2 = o2.getVehicle_number();
                return naturalCompare(s1, s2, true);
            }
        });
    }


    /**
     * Either button closes the dialog and does nothing else; every error and information message
     * in this screen goes through here.
     */
    private void alertDialog(String title, String msg) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getActivity());
        alert.setTitle(title)
                .setMessage(msg)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * A blank or whitespace-only name sets the required error on the layout, focuses the field and
     * returns false; otherwise the layout's error display is turned off and true is returned.
     */
    private boolean validation(String name, EditText field, TextInputLayout field_layout) {
        if (name.trim().isEmpty()) {
            field_layout.setError(getString(R.string.required));
            field.requestFocus();
            return false;
        } else {
            field_layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Orders strings so that runs of digits compare as numbers, by run length first and then by
     * their first differing digit, while other characters compare by char code; a negative result
     * puts a first.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        // Lower-cases with the default locale; a null a or b throws NullPointerException here or
        // at length().
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);

        // true while both strings are inside a run of digits
        boolean inNumber = false;

        // will store the diff value between two numbers
        int number = 0;

        // compare letter by letter until the end
        // of the shorter string is reached
        for (int i = 0; i < minSize; i++) {

            char ac = a.charAt(i);
            char bc = b.charAt(i);

            boolean aNumber = (ac >= '0' && ac <= '9');
            boolean bNumber = (bc >= '0' && bc <= '9');

            // Inside a digit run the first differing digit pair is kept in number; if one run ends
            // before the other, the longer run wins, e.g. "a12b" against "a123" returns -1 at
            // index 3.
            if (inNumber) {
                if (aNumber && bNumber) {
                    // we store the diff of only the first
                    // difference of the numbers, to decide
                    // which is bigger if needed
                    if (number == 0) number = ac - bc;
                } else {
                    // the number that goes on longer is the bigger one
                    if (aNumber) return 1;
                    if (bNumber) return -1;

                    // if we found a difference already in the
                    // numbers, return that
                    if (number != 0) return number;
                    // Runs of equal value: the characters that ended them decide, or scanning
                    // continues outside a number when they match.
                    if (ac != bc) return ac - bc;

                    inNumber = false;
                }
            } else if (aNumber && bNumber) {
                // A new digit run starts in both strings; its first digit difference is kept, e.g.
                // '2' against '1' stores 1.
                if (number == 0) number = ac - bc;
                inNumber = true;
            } else if (ac != bc) {
                return ac - bc;
            }
        }

        // The shorter string ended inside a run: a digit next in the longer string means its
        // number is longer, so "a2" against "a10" returns -1 even though number holds 1; otherwise
        // the stored difference decides.
        if (inNumber) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9')
                return 1;  // A's number is longer
            if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9')
                return -1; // B's number is longer
            return number;
        }
        // Equal prefixes outside a number put the shorter string first, e.g. "wo" against "wo1"
        // gives -1.
        return aLength - bLength;
    }

    /**
     * Calls each child helper's sync for the order id in turn, plus the schedule sync when the
     * order links one, while a blocking dialog shows; about half a second later the dialog closes
     * and the requested screen opens.
     */
    private void syncWODataByID(int position, String operation) {

        final String woID= historyAdapter.getItem(position).getmId();
        String scheduleID=historyAdapter.getItem(position).getLink_schedule();

        // The dialog cannot be cancelled, so it covers the screen until onFinish closes it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), this.getResources().getString(R.string.pleaseWait), getString(R.string.loading), true);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.my_progress_indeterminate));
        ringProgressDialog.show();
        new TaskDB(getActivity()).taskSyncWO(woID);
        new WoPartsDB(getActivity()).wo_partsSyncWO(woID);
        new LaborDB(getActivity()).laborSyncWO(woID);
        new AdditionalCostDB(getActivity()).additionalCostSyncWO(woID);
        new RemarkDB(getActivity()).remarkSyncWO(woID);
        new AttachmentDB(getActivity()).attachmentSyncWO(woID);

        // The schedule sync runs only for a non-null, non-empty link_schedule.
        if(!(scheduleID==null || scheduleID.equals("")))
            new ScheduleDB(getActivity()).scheduleSyncByID(scheduleID);


                    // With a 500 ms duration and a 1000 ms interval, only onFinish matters; it
                    // runs once the 500 ms have passed.
                    new CountDownTimer(500, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish(){
                            if (ringProgressDialog.isShowing()) {
                                ringProgressDialog.dismiss();
                            }
                            //-----------------------------Launch required page--------------------------------
                            if(operation.equals("view")){
                                Intent intent1 = new Intent(getActivity(), WorkOrderView.class);
                                intent1.putExtra("update", "update");
                                intent1.putExtra("wo_row_id", woID);
                                startActivityForResult(intent1, 209);
                            }
                            else if(operation.equals("update")){
                                Intent intent1 = new Intent(getActivity(), CreateWorkOrder.class);
                                intent1.putExtra("source", "update");
                                intent1.putExtra("wo_row_id", woID);
                                startActivityForResult(intent1, 209);
                            }


                        }
                    }.start();

    }
}
