/*
 * Shows the open service orders from the local ServiceOrderDB in a RecyclerView and lets the user
 * edit, view the report PDF of, delete or archive each one. The list is reloaded from the database
 * in onCreateView and again in every onResume, and is sorted in place by created date, newest
 * first. The adapter's listeners open CreateSO for editing, or open a popup menu whose choice
 * either launches a viewer or changes both the database row and the adapter. searchList filters
 * the current adapter, and naturalCompare supplies the number-aware string order used by the
 * number and customer sorts.
 */
package com.sylanex.oxmaint.service_order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.SharedValue;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Fragment_Open_SO extends Fragment {

    private View rootView;

    /**
     * Rows loaded by the last initListView call. The same list is handed to the adapter and then
     * reordered in place by the sort methods.
     */
    List<HVI_ServiceOrder> mWoList;
    private ProgressDialog progress_dialog;
    SharedValue shared;
    String userEmail;

    RecyclerView historyListView;
    /**
     * Null until initListView first runs. It is replaced by a new adapter on every reload, which
     * is why searchList checks it for null.
     */
    SOAdapter historyAdapter;
    LinearLayout no_data;
    public Fragment_Open_SO() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);

        shared = new SharedValue(getActivity());
        userEmail = shared.getValue("userEmail", null);

        // These run after inflation and after shared is set, because noDataFunction reads shared
        // and looks up views in rootView.
        progressStuff();
        noDataFunction();

        historyListView = rootView.findViewById(R.id.mhistoryView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        historyListView.setLayoutManager(linearLayoutManager);
        // historyListView must already have its layout manager, because initListView attaches the
        // adapter to it straight away.
        initListView(1);
        return rootView;
    }

    /**
     * count and before are TextWatcher's onTextChanged values. When count is less than before,
     * the adapter is reset before filtering. Nothing happens until initListView has created the
     * adapter.
     */
    public void searchList(CharSequence s,int count,int before){
        if (historyAdapter != null) {
            if (count < before) {
                historyAdapter.resetData();
            }
            historyAdapter.getFilter().filter(s);
        }
    }

    /**
     * Sets up the help button. The language is read once here, so a language change takes effect
     * only when the view is created again.
     */
    private void noDataFunction() {
        String language = shared.getValue("language", "en");
        no_data = rootView.findViewById(R.id.no_data);
        MaterialButton btn_help = rootView.findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pdf_path;
                // "es" and "pt" pick their own guide. Any other value, including the default "en",
                // gets the English guide, which opens in a Custom Tab with the accent toolbar
                // color.
                if (language.equals("es")){
                    pdf_path = "https://help-docs.example/report/guide/sr_es.pdf";
                }else if (language.equals("pt")){
                    pdf_path = "https://help-docs.example/report/guide/sr_pt.pdf";
                }else {
                    pdf_path = "https://help-docs.example/report/guide/sr_en.pdf";
                }
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                builder.addDefaultShareMenuItem();

                final CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse(pdf_path));
            }
        });
    }

    /**
     * Loads the open orders again, builds a new adapter for them and applies the chosen order: 1
     * sorts by date, 2 by service order number, 3 by customer. Any other value keeps the database
     * order.
     */
    public void initListView(int sort) {
        ServiceOrderDB serviceOrderDB = new ServiceOrderDB(getActivity());
        mWoList = serviceOrderDB.getOpenOrderList();

        // An empty result hides the list entirely instead of showing an empty RecyclerView.
        if (mWoList.size() == 0){
            historyListView.setVisibility(View.GONE);
        }else {
            historyListView.setVisibility(View.VISIBLE);
        }
        historyAdapter = new SOAdapter(getActivity(),mWoList,1);
        historyListView.setAdapter(historyAdapter);
        // Sorting happens after the adapter is attached and reorders mWoList, the list the adapter
        // was given.
        if (sort == 1){
            sortByDate();
        }else if (sort == 2){
            sortByWO();
        }
        if (sort == 3){
            sortByCustomer();
        }

        // Listeners must be set again on each call, because each call creates a fresh adapter
        // without them.
        setListViewListener();
    }

    /**
     * Method for when user click row of listview
     * Edit row item or delete
     * OR Download and view pdf
     */
    private void setListViewListener(){
        // A tap on the status opens CreateSO in update mode for that row's id, just as the edit
        // menu entry does.
        historyAdapter.setStatusClickListener(new SOAdapter.StatusClickListener() {
            @Override
            public void onClick(View view, int position) {
                String so_row_id = historyAdapter.getItem(position).getmId();

                Intent update = new Intent(getActivity(), CreateSO.class);
                update.putExtra("source","update");
                update.putExtra("so_row_id",so_row_id);
                startActivityForResult(update, 209);
            }
        });
        historyAdapter.setClickListener(new SOAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The role is read again on every tap, so a change in the stored "admin" value
                // shows on the next popup.
                String privilege = new SharedValue(getActivity()).getValue("admin","");

                PopupMenu popupmenu = new PopupMenu(getActivity(), view);

                // Force the popup menu to show item icons
                try {
                    // Calls the hidden setOptionalIconsVisible on the menu through reflection so
                    // that icons are drawn. If the call fails, only the stack trace is printed and
                    // the menu still shows, just without icons.
                    Method setForceIcons = popupmenu.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popupmenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupmenu.getMenuInflater().inflate(R.menu.so_action_menu,popupmenu.getMenu());

                popupmenu.show();
                // For the "employee" role, compared case-insensitively, item3 is hidden after the
                // menu has been shown.
                MenuItem menuItem = popupmenu.getMenu().findItem(R.id.item3);
                if (privilege.equalsIgnoreCase("employee")){
                    menuItem.setVisible(false);
                }

                popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    public boolean onMenuItemClick(MenuItem item){
                        String so_row_id = historyAdapter.getItem(position).getmId();
                        // Entries are told apart by the order value given in so_action_menu, not
                        // by their ids: 1 edits, 2 views the PDF, 3 deletes after a confirmation
                        // and 5 archives.
                        if (item.getOrder() == 1){
                            Intent update = new Intent(getActivity(), CreateSO.class);
                            update.putExtra("source","update");
                            update.putExtra("so_row_id",so_row_id);
                            startActivityForResult(update, 209);
                        }else if(item.getOrder() == 3){
                            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
                            materialAlertDialogBuilder.setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The item is read again when Yes is pressed, using
                                            // the position captured when the row was tapped.
                                            String so_row_id = historyAdapter.getItem(position).getmId();
                                            // The row leaves the adapter first and is then deleted
                                            // from the database by its id. The delete does not
                                            // wait for a reload.
                                            historyAdapter.removeItem(position);
                                            ServiceOrderDB serviceOrderDB = new ServiceOrderDB(getActivity());
                                            serviceOrderDB.delete(so_row_id);
                                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }else if (item.getOrder() == 2){
                            String file_path = historyAdapter.getItem(position).getAndroid_path();
                            String pdf_url = historyAdapter.getItem(position).getPdf_url();
                            // A remote URL is used only when it is non-null and longer than 12
                            // characters. A shorter value falls back to the local file.
                            if (pdf_url != null && pdf_url.length() > 12){
                                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                                builder.addDefaultShareMenuItem();

                                final CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(getActivity(), Uri.parse(pdf_url));
                            }else if (file_path != null){
                                File file = new File(file_path);
                                if (file.exists()){
                                    showReport(file_path);
                                }else {
                                    alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                                }
                            }else {
                                alertDialog(getString(R.string.alert),getString(R.string.pdf_not_available));
                            }
                        }else if (item.getOrder() == 5){
                            String so_id = historyAdapter.getItem(position).getmId();
                            archiveWo(so_id,position);
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Open the local pdf report in a viewer app
     * @param path report local path
     */
    private void showReport(String path) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        if (path != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            final Uri fileUri = Uri.fromFile(new File(path));
            intent.setDataAndType(fileUri, "application/pdf");
            // NEW_TASK lets the viewer run in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
        }
    }

    /**
     * Find the service order by row id
     * Archive service order to move it to the Archived list
     * @param so_id service order row id
     * @param position adapter position
     */
    private void archiveWo(String so_id,int position){
        ServiceOrderDB serviceOrderDB = new ServiceOrderDB(getActivity());
        // Fetches the stored model by id, sets archive to "1" and writes it back. Only then is the
        // row removed from the adapter at the given position.
        HVI_ServiceOrder workOrder = serviceOrderDB.getWoModelByID(so_id);
        workOrder.setArchive("1");
        new ServiceOrderDB(getActivity()).update(workOrder);

        historyAdapter.removeItem(position);
        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // This also runs right after onCreateView, and again when returning from CreateSO, so
        // edits made there appear and the date order is applied again.
        initListView(1);
        super.onResume();
    }

    /**
     * Builds a non-cancelable dialog with an "uploading" message and a custom indeterminate
     * drawable. It is only built here, never shown.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        Drawable mDrawable = getResources().getDrawable(R.drawable.my_progress_indeterminate);
        progress_dialog.setIndeterminateDrawable(mDrawable);
    }

    /**
     * Sorts newest first by created_date. Any exception other than ParseException, for example
     * from a null date, is swallowed, so the screen still shows with whatever order the sort left.
     */
    public void sortByDate() {
        try {
            List<HVI_ServiceOrder> workOrders = mWoList;
            Collections.sort(workOrders, new Comparator<HVI_ServiceOrder>() {
                @Override
                public int compare(final HVI_ServiceOrder object1, final HVI_ServiceOrder object2) {
                    String date1 = object1.getCreated_date();
                    String date2 = object2.getCreated_date();
                    try {
                        // Both dates must match this English-locale pattern: two-digit day, short
                        // month name, four-digit year, then a 12-hour time with AM/PM.
                        DateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date old_date = inputFormat.parse(date1);

                        DateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date old_date_2 = outputFormat.parse(date2);

                        // The arguments are reversed, so later dates sort first.
                        return old_date_2.compareTo(old_date);
                    } catch (ParseException e) {
                        // If either date fails to parse, the raw strings are compared in reverse,
                        // so unparsable rows fall into descending text order.
                        return date2.compareTo(date1);
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Orders by so_number using naturalCompare, case-insensitively. For example "SO9" comes before
     * "SO10". A null number throws from naturalCompare.
     */
    public void sortByWO() {
        List<HVI_ServiceOrder> workOrders = mWoList;
        Collections.sort(workOrders, new Comparator<HVI_ServiceOrder>() {
            @Override
            public int compare(final HVI_ServiceOrder object1, final HVI_ServiceOrder object2) {

                String wo1 = object1.getSo_number();
                String wo2 = object2.getSo_number();

                return naturalCompare(wo1, wo2, true);
            }
        });
    }

    /**
     * Sorts by customer_name, case-insensitively and in natural order.
     */
    public void sortByCustomer() {
        List<HVI_ServiceOrder> workOrders = mWoList;
        Collections.sort(workOrders, new Comparator<HVI_ServiceOrder>() {
            @Override
            public int compare(final HVI_ServiceOrder object1, final HVI_ServiceOrder object2) {

                String customer1 = object1.getCustomer_name();
                String customer2 = object2.getCustomer_name();

                return naturalCompare(customer1, customer2, true);
            }
        });
    }

    /**
     * Alert dialog with custom message and title, provide from local
     * @param title alert dialog box title
     * @param message alert dialog box message
     */
    private void alertDialog(String title, String message) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss())
                .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {

                })
                .show();
    }

    /**
     * Returns false, shows the required error and focuses the field when the text is blank after
     * trimming. It throws if text is null.
     */
    private boolean validation(String text, EditText editText, TextInputLayout layout) {
        if (text.trim().isEmpty()) {
            layout.setError(getString(R.string.required));
            editText.requestFocus();
            return false;
        } else {
            layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Compares two strings character by character, but treats each run of digits as a number. A
     * longer run counts as larger, and among runs of equal length the first differing digit
     * decides. Returns a negative, zero or positive value, like a Comparator.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {
        if (ignoreCase) {
            // Lowercasing happens before anything else, so a null argument throws
            // NullPointerException here when ignoreCase is true, or at length() otherwise.
            a = a.toLowerCase();
            b = b.toLowerCase();
        }
        int lengthA = a.length();
        int lengthB = b.length();
        int minLength = Math.min(lengthA, lengthB);
        boolean inNumber = false;
        // First digit difference inside the current run of digits
        int bias = 0;
        for (int index = 0; index < minLength; index++) {
            char ca = a.charAt(index);
            char cb = b.charAt(index);
            boolean digitA = ca >= '0' && ca <= '9';
            boolean digitB = cb >= '0' && cb <= '9';
            if (inNumber) {
                if (digitA && digitB) {
                    if (bias == 0) {
                        // Only the first digit difference in a run is kept, and it matters only if
                        // both runs turn out to be the same length. In "A19" against "A21", for
                        // example, bias becomes 1-2 = -1.
                        bias = ca - cb;
                    }
                } else {
                    // The longer number is the bigger one
                    if (digitA) {
                        // Here a's number continues while b's has ended, so a's number is longer.
                        // For example "a10" against "a2b": at index 2 the comparison is '0'
                        // against 'b', which returns 1 even though the bias is 1-2 = -1.
                        return 1;
                    }
                    if (digitB) {
                        return -1;
                    }
                    // Both numbers ended at the same index, so they have the same length and the
                    // recorded digit difference decides.
                    if (bias != 0) {
                        return bias;
                    }
                    if (ca != cb) {
                        return ca - cb;
                    }
                    // A nonzero bias would already have returned above, so bias is zero here and
                    // the next run of digits starts clean.
                    inNumber = false;
                }
            } else if (digitA && digitB) {
                if (bias == 0) {
                    bias = ca - cb;
                }
                inNumber = true;
            } else if (ca != cb) {
                // Outside numbers, the first differing character decides by its char value, so
                // "ab" gives 'b'-'c' = -1 against "ac".
                return ca - cb;
            }
        }
        // One string ended inside a number. If the other string's number continues, that number is
        // longer and so larger. Otherwise the numbers have equal length and a nonzero bias decides.
        // For example, "A12" against "A13" gives bias -1. Leading zeros count as length, so "007"
        // is larger than "7". Equal numbers fall through to the length test, so "SO12" comes
        // before "SO12A".
        if (inNumber) {
            if (lengthA > lengthB && a.charAt(lengthB) >= '0' && a.charAt(lengthB) <= '9') {
                return 1;
            }
            if (lengthB > lengthA && b.charAt(lengthA) >= '0' && b.charAt(lengthA) <= '9') {
                return -1;
            }
            if (bias != 0) {
                return bias;
            }
        }
        // Equal up to the shorter length, so the shorter string sorts first, and identical strings
        // give 0.
        return lengthA - lengthB;
    }
}
