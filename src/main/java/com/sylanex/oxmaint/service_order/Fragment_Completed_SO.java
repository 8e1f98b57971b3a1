/*
 * Shows completed service orders from ServiceOrderDB in a RecyclerView and runs actions on each
 * row from a popup menu. onCreateView sets up preferences, the progress dialog and the layout
 * manager, then calls initListView. initListView loads the list, builds a new SOAdapter, sorts by
 * the chosen key and attaches the row listener. Tapping a row opens a popup that can view, edit,
 * open a PDF, delete, archive or close the order. View and edit start activities whose result
 * reloads the whole list sorted by date, while delete, archive and close change both the database
 * and the adapter row at the tapped position.
 */
package com.sylanex.oxmaint.service_order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.workorder.CreateWorkOrder;
import com.sylanex.oxmaint.workorder.worker_dashboard.WorkOrderView;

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

/**
 * Each call to initListView replaces historyAdapter and mWoList, so the fields always refer to the
 * latest load. mContext is set by the one-argument constructor or filled in later by onCreateView.
 */
public class Fragment_Completed_SO extends Fragment {
    RecyclerView historyListView;
    SOAdapter historyAdapter;
    Context mContext;
    List<HVI_ServiceOrder> mWoList;
    private ProgressDialog progress_dialog;
    private View rootView;

    SharedValue shared;
    String userEmail;

    /**
     * Context comes from the caller and is used for preferences, the database and list layout.
     * The framework restores the fragment (after a rotation) with the no-argument constructor;
     * the context is then the activity.
     */
    public Fragment_Completed_SO() {
    }

    public Fragment_Completed_SO(Context context) {
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wo_running_fragment, container, false);
        if (mContext == null) mContext = getActivity();

        // Preferences are read through mContext, so it must already be resolved by the line above;
        // userEmail defaults to null when nothing is stored.
        shared = new SharedValue(mContext);
        userEmail = shared.getValue("userEmail", null);

        // Needs an attached activity and resources, which onCreateView guarantees.
        progressStuff();
        historyListView = rootView.findViewById(R.id.mhistoryView);
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(mContext);
        // The layout manager is set once here, while initListView may run many times and only
        // swaps the adapter.
        historyListView.setLayoutManager(linearLayoutManager);

        // Type 1 selects the newest-first date sort, the same order that onActivityResult
        // restores.
        initListView(1);

        return rootView;
    }

    /**
     * With an adapter present, data is reset to the full list only when count < before, then the
     * text filter is applied. Before the list is built, calls do nothing.
     */
    public void searchList(CharSequence text, int count, int before) {
        if (historyAdapter != null) {
            if (count < before) {
                historyAdapter.resetData();
            }
            historyAdapter.getFilter().filter(text);
        }
    }

    /**
     * Type 1 sorts by created date, 2 by order number and 3 by customer name; any other value
     * keeps the order returned by getCompletedSOList. Each call makes a new adapter, so an active
     * search filter and the old click listener are dropped. Sorting runs after setAdapter, and
     * this method makes no notify call afterwards.
     */
    public void initListView(int type) {
        ServiceOrderDB serviceOrderDB = new ServiceOrderDB(mContext);
        mWoList = serviceOrderDB.getCompletedSOList();
        historyAdapter = new SOAdapter(mContext, mWoList,3);
        historyListView.setAdapter(historyAdapter);

        if (type == 1) {
            sortByDate();
        } else if (type == 2) {
            sortByWO();
        }
        if (type == 3) {
            sortByCustomer();
        }

        // The listener has to be attached again because the adapter above is new on every call.
        setListViewListener();
    }


    private void setListViewListener() {
        historyAdapter.setClickListener(new SOAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                SharedValue sv = new SharedValue(mContext);
                // The empty default keeps the equalsIgnoreCase check below from seeing null when
                // no role is stored.
                String privilege = sv.getValue("admin", "");
                historyAdapter.getItem(position).getSo_status();

                PopupMenu popup = new PopupMenu(getActivity(), view);
                // Force icons to be shown in the popup menu
                try {
                    // The method is looked up on the menu's runtime class; if it is missing or
                    // inaccessible, the exception is caught and the popup still opens.
                    Method setForceIcons = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater()
                        .inflate(R.menu.so_action_menu, popup.getMenu());

                popup.show();

                Menu mNavigationMenu = popup.getMenu();
                MenuItem viewItem = mNavigationMenu.findItem(R.id.item1);
                mNavigationMenu.findItem(R.id.item2);
                MenuItem deleteItem = mNavigationMenu.findItem(R.id.item3);

                // item1 is hidden in every case for completed orders, and item3 (delete) is hidden
                // as well when the stored role is employee.
                viewItem.setVisible(false);

                if (privilege.equalsIgnoreCase("employee")) {
                    deleteItem.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // The id is read when the menu item is chosen, from the adapter's current
                        // row at the captured position.
                        String mid = historyAdapter.getItem(position).getmId();

                        // Actions are dispatched on each item's order in so_action_menu, not on
                        // its id. Changing orderInCategory there changes which branch runs. The
                        // orders are 0 view, 1 edit, 2 PDF, 3 delete, 5 archive and 6 close.
                        if (menuItem.getOrder() == 0) {

                            Intent intent = new Intent(getActivity(), WorkOrderView.class);
                            intent.putExtra("update", "update");
                            intent.putExtra("wo_row_id", mid);
                            // Request code 209 is not checked anywhere; onActivityResult reloads
                            // for any result.
                            startActivityForResult(intent, 209);

                        } else if (menuItem.getOrder() == 1) {
                            // Editing reuses CreateWorkOrder, with source set to update and the
                            // row id telling it which record to load.
                            Intent intent = new Intent(getActivity(), CreateWorkOrder.class);
                            intent.putExtra("source", "update");
                            intent.putExtra("wo_row_id", mid);
                            startActivityForResult(intent, 209);

                        } else if (menuItem.getOrder() == 3) {

                            new MaterialAlertDialogBuilder(getActivity())
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.delete_confirm)
                                    .setIcon(R.drawable.ic_failed_alert)

                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // The id must be read before removeItem, because
                                                    // afterwards the same position refers to the next
                                                    // row.
                                                    String recordId = historyAdapter.getItem(position).getmId();

                                                    // The row leaves the adapter first and the database
                                                    // record is deleted afterwards, both keyed by the id
                                                    // read above.
                                                    historyAdapter.removeItem(position);

                                                    ServiceOrderDB sodb = new ServiceOrderDB(getActivity());
                                                    sodb.delete(recordId);

                                                    Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                                                }
                                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            }).show();

                        } else if (menuItem.getOrder() == 2) {

                            String pdfPath = historyAdapter.getItem(position).getAndroid_path();

                            String online_link = historyAdapter.getItem(position).getPdf_url();

                            // A link is used only when it is longer than 12 characters; a null
                            // link or one of 12 characters or fewer falls back to the local file
                            // path.
                            if (online_link != null && online_link.length() > 12) {

                                // Opens the link in a Custom Tab with an accent-coloured toolbar
                                // and the default share menu item.
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(getActivity(), Uri.parse(online_link));

                            } else if (pdfPath != null) {
                                File checkfile = new File(pdfPath);
                                // Checking that the file exists keeps showReport from handing the
                                // viewer a path to nothing, and shows the pdf_not_available alert
                                // instead.
                                if (checkfile.exists()) {
                                    showReport(pdfPath);
                                } else {
                                    alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                                }
                            } else {
                                alertDialog(getString(R.string.alert), getString(R.string.pdf_not_available));
                            }

                        } else if (menuItem.getOrder() == 5) {

                            String itemId = historyAdapter.getItem(position).getmId();

                            archiveWo(itemId, position);

                        } else if (menuItem.getOrder() == 6) {

                            String itemId = historyAdapter.getItem(position).getmId();

                            closedWo(itemId, position);
                        }
                        return true;
                    }
                });
            }
        });

    }

    private void showReport(String path) {

        final StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        // Both callers pass a path that is not null, so the pdfnotexist branch is reached only
        // through a direct call with null.
        if (path != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
            // Hands the local PDF to any app that handles application/pdf, addressed through a
            // plain file Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else
            alertDialog(getString(R.string.alert), getString(R.string.pdfnotexist));
    }


    /**
     * Asks for confirmation, titled with the order number. On yes it reloads the record by id,
     * sets its status to "7", saves it and replaces the adapter row in place, so the row stays in
     * the list.
     */
    private void closedWo(String mid, int position) {
        String wo_number = historyAdapter.getItem(position).getSo_number();

        new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Close Workorder - " + wo_number)
                .setMessage("Do you want to close this workorder?")
                .setIcon(R.drawable.ic_info_green)

                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ServiceOrderDB serviceOrderDB = new ServiceOrderDB(getActivity());
                                HVI_ServiceOrder woModel = serviceOrderDB.getWoModelByID(mid);

                                // Changes the model fetched from the database rather than the
                                // adapter's item, and that fresh model is what updateItem then
                                // puts in the row.
                                woModel.setSo_status("7");

                                new ServiceOrderDB(getActivity()).update(woModel);

                                historyAdapter.updateItem(position,woModel);

                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        }).show();

    }

    /**
     * Runs without a confirmation dialog. It sets the archive flag to "1", saves the record, then
     * removes the row from the adapter.
     */
    private void archiveWo(String mid, int position) {
        ServiceOrderDB serviceOrderDB = new ServiceOrderDB(getActivity());
        HVI_ServiceOrder woModel = serviceOrderDB.getWoModelByID(mid);

        woModel.setArchive("1");

        new ServiceOrderDB(getActivity()).update(woModel);

        historyAdapter.removeItem(position);

        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
    }


    /**
     * Reloads for every request and result code, even a cancelled one. The list is rebuilt sorted
     * by date, so a number or customer sort and any search filter are lost.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        initListView(1);

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Sets up the upload progress dialog
    private void progressStuff() {

        progress_dialog = new ProgressDialog(getActivity());
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        // The dialog cannot be dismissed by the back button or an outside tap.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));

    }


    /**
     * Sorts newest first by parsing created_date in the English pattern dd-MMM-yyyy hh:mm a. If
     * either date fails to parse, the pair is compared by their raw strings, again in reverse
     * order.
     */
    public void sortByDate() {
        Collections.sort(mWoList, new Comparator<HVI_ServiceOrder>() {
            @Override
            public int compare(HVI_ServiceOrder v1, HVI_ServiceOrder v2) {

                String strDate1 = v1.getCreated_date();
                String strDate2 = v2.getCreated_date();
                try {

                    DateFormat readFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);

                    Date d1 = readFormat.parse(strDate1);
                    Date d2 = readFormat.parse(strDate2);
                    // d2 before d1 makes the later date come first.
                    return d2.compareTo(d1);
                } catch (ParseException e) {
                    // Reversed string order matches the descending date order used when parsing
                    // succeeds.
                    return strDate2.compareTo(strDate1);
                }
            }
        });
    }

    public void sortByWO() {

        // Order numbers are sorted ascending with naturalCompare, ignoring case, so "so9" sorts
        // before "so10".
        Collections.sort(mWoList, new Comparator<HVI_ServiceOrder>() {
            @Override
            public int compare(HVI_ServiceOrder v1, HVI_ServiceOrder v2) {

                return naturalCompare(v1.getSo_number(), v2.getSo_number(), true);
            }
        });
    }

    public void sortByCustomer() {

        // Customer names are sorted ascending in the same case-insensitive natural order.
        Collections.sort(mWoList, new Comparator<HVI_ServiceOrder>() {
            @Override
            public int compare(HVI_ServiceOrder v1, HVI_ServiceOrder v2) {

                return naturalCompare(v1.getCustomer_name(), v2.getCustomer_name(), true);
            }
        });

    }

    /**
     * Both buttons close the dialog; the positive one dismisses it explicitly and the negative one
     * has an empty handler.
     */
    private void alertDialog(String title, String message) {
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_failed_alert)

                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Whitespace-only text counts as empty; in that case the layout shows the required error,
     * focus moves to the field and the result is false. Otherwise the error display is turned off
     * and the result is true.
     */
    private boolean validation(String name, EditText editText, TextInputLayout textInputLayout) {

        if (name.trim().isEmpty()) {
            textInputLayout.setError(getString(R.string.required));
            editText.requestFocus();

            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    //Natural Compare: digit runs are compared by length first, then by their first differing digit
    public static int naturalCompare(String str1, String str2, boolean ignoreCase) {

        // Lowercasing uses the default locale and happens before any comparison, so "SO5" and
        // "so5" compare as equal.
        if (ignoreCase){
            str1 = str1.toLowerCase();
            str2 = str2.toLowerCase();
        }

        // Only the common prefix is scanned; what remains is settled after the loop.
        int length1 = str1.length(), length2 = str2.length();
        int minLength = Math.min(length1, length2);
        boolean inNumber = false;
        // numberBias holds the first digit difference inside the current pair of aligned digit
        // runs, with its sign giving which string is ahead.
        int numberBias = 0;
        for (int index = 0; index < minLength; index++) {
            char ch1 = str1.charAt(index);
            char ch2 = str2.charAt(index);

            boolean isDigit1 = ch1 >= '0' && ch1 <= '9';
            boolean isDigit2 = ch2 >= '0' && ch2 <= '9';

            if (inNumber) {
                if (isDigit1 && isDigit2) {
                    if (numberBias == 0) {
                        // Only the first differing digit counts. For "a12b" against "a13b" the
                        // bias becomes '2' - '3' = -1.
                        numberBias = ch1 - ch2;
                    }
                } else {
                    // A digit run that goes on in only one string makes that number longer, so it
                    // is larger whatever the earlier digits were.
                    if (isDigit1) {
                        return 1;
                    }
                    if (isDigit2) {
                        return -1;
                    }
                    // Both runs ended at the same length, so the first differing digit decides; in
                    // the "a12b" case -1 is returned at 'b'.
                    if (numberBias != 0) {
                        return numberBias;
                    }
                    if (ch1 != ch2) {
                        return ch1 - ch2;
                    }
                    // Runs of equal value and length fall back to comparing characters one by one.
                    inNumber = false;
                }
            } else if (isDigit1 && isDigit2) {
                if (numberBias == 0) {
                    numberBias = ch1 - ch2;
                }
                inNumber = true;
            } else if (ch1 != ch2) {
                return ch1 - ch2;
            }
        }
        if (inNumber) {
            // For "so9" against "so10" the loop ends inside a number, and str2 goes on with the
            // digit '0', so -1 is returned and "so9" sorts first.
            if (length1 > length2 && str1.charAt(length2) >= '0' && str1.charAt(length2) <= '9') {
                return 1;
            }
            if (length2 > length1 && str2.charAt(length1) >= '0' && str2.charAt(length1) <= '9') {
                return -1;
            }
            return numberBias;
        }
        // With an equal prefix outside any number, the shorter string sorts first, and equal
        // strings give 0.
        return length1 - length2;
    }
}
