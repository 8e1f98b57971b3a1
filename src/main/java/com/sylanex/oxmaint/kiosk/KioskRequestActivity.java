/*
 * Lists service requests on a kiosk screen and lets the user search, create, edit, complete or
 * delete them. The launching intent's "source" extra picks the mode: "completed" shows completed
 * requests, and any other value shows open ones. onCreate wires the views and listeners, then
 * initListView loads the list from ServiceRequestDB, binds a new KioskAdapter, sorts it newest
 * first and attaches the row-click popup. Row actions write straight to the database, and the
 * complete action and a return from the create or edit screen both end in initListView, which
 * rebuilds the adapter from storage.
 */
package com.sylanex.oxmaint.kiosk;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.service_request.CreateServiceRequest;
import com.sylanex.oxmaint.service_request.HVI_ServiceRequest;
import com.sylanex.oxmaint.service_request.ServiceRequestDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KioskRequestActivity extends BaseActivity {

    RecyclerView recyclerView;
    KioskAdapter requestAdapter;
    LinearLayout btn_back;
    ExtendedFloatingActionButton fab;
    /**
     * Holds the list loaded by the latest initListView call; each reload replaces it rather than
     * clearing it, and sortByDate reorders it in place.
     */
    List<HVI_ServiceRequest> mlist;
    TextView emptyText;
    SharedValue shared;
    private ProgressDialog progress_dialog;
    EditText search;
    /**
     * Mode read once in onCreate and read again by initListView and the popup; equals is called on
     * it directly, so the launching intent must supply the extra.
     */
    String source;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_list);

        shared = new SharedValue(KioskRequestActivity.this);
        source =getIntent().getStringExtra("source");
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.reportListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(KioskRequestActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        emptyText = findViewById(R.id.empty);
        TextView tv_title = findViewById(R.id.title);
        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KioskRequestActivity.this, CreateServiceRequest.class);
                intent.putExtra("source", "insert");
                // Request code 201 is also used for edits; onActivityResult ignores the code and
                // reloads for any return.
                startActivityForResult(intent, 201);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only the exact, case-sensitive value "completed" hides the add button and retitles the
        // screen.
        if(source.equals("completed")){
            fab.setVisibility(View.GONE);
            tv_title.setText("Completed Requested");
        }

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A deletion reports fewer new characters than replaced ones (a backspace gives
                // before=1, count=0), so resetData runs before refiltering; typed characters go
                // straight to the filter.
                if (count < before) {
                    requestAdapter.resetData();
                }

                // The whole current query is passed each time, not just the changed characters.
                requestAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        progressStuff();
        initListView();
    }

    /**
     * Rebuilds the screen from storage by querying the completed or open list according to source,
     * replacing the adapter, toggling the empty message, sorting and reattaching the click
     * listener. The adapter is new on each call, so the click listener has to be set again here,
     * and any text already in the search box is not reapplied to the new adapter.
     */
    public void initListView() {

        ServiceRequestDB serviceRequestDB = new ServiceRequestDB(KioskRequestActivity.this);

        if(source.equals("completed")){
            mlist = serviceRequestDB.getCompletedSOList();
        } else
            mlist = serviceRequestDB.getOpenOrderList();
        requestAdapter = new KioskAdapter(KioskRequestActivity.this, mlist);
        recyclerView.setAdapter(requestAdapter);

        // The check uses the loaded list before any filtering, so a search that matches nothing
        // does not show this message.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // Sorting runs after the adapter has been given this same list object.
        sortByDate();
        setListViewListener();
    }

    private void setListViewListener() {

        requestAdapter.setClickListener(new KioskAdapter.ItemClickListener() {

            @Override
            public void onClick(View view, int position) {

                // The role is read on every click, so a role change in shared values takes effect
                // without reloading the list.
                SharedValue sharedValue = new SharedValue(KioskRequestActivity.this);
                String role = sharedValue.getValue("admin", "");

                PopupMenu popupMenu = new PopupMenu(KioskRequestActivity.this, view);
                // Force the popup menu to show item icons
                try {
                    // The method is looked up by reflection on the menu's runtime class; if that
                    // fails, the exception is printed and the menu still opens without icons.
                    Method setForceIcons = popupMenu.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.action_menu, popupMenu.getMenu());
                popupMenu.show();
                Menu menu = popupMenu.getMenu();
                MenuItem create_request = menu.findItem(R.id.create_so);
                MenuItem edit = menu.findItem(R.id.edit);
                MenuItem delete = menu.findItem(R.id.delete);

                // The comparison ignores case, so "Employee" also hides delete.
                if (role.equalsIgnoreCase("employee")){
                    delete.setVisible(false);
                }
                // The create_so item is reused as the complete action by retitling it.
                create_request.setTitle("Mark Completed");

                // A status of "1" makes the complete action visible; the completed-mode check
                // below runs afterwards and overrides it.
                if (requestAdapter.getItem(position).getStatus().equals("1")){
                    create_request.setVisible(true);
                }
                if(source.equals("completed")){
                    create_request.setVisible(false);
                    edit.setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The row is read using the position captured when the popup opened;
                        // row_id is the database id used by all three actions.
                        final String row_id = requestAdapter.getItem(position).getmId();
                        requestAdapter.getItem(position).getRequest_number();
                        requestAdapter.getItem(position).getDescription();

                        // Actions are chosen by each item's order value from the menu resource: 0
                        // completes, 1 edits and 2 deletes. Any other order is consumed with no
                        // action.
                        if (item.getOrder() == 0) {

                            ServiceRequestDB db = new ServiceRequestDB(KioskRequestActivity.this);

                            // Completion reloads the record by id from the database rather than
                            // using the adapter's copy, sets status "3" and the current time from
                            // SharedValue, then saves it.
                            HVI_ServiceRequest request = db.getSRModelByID(row_id);
                            request.setStatus("3");
                            request.setCompleted_date(shared.getDateTime());
                            db.update(request);

                            new MaterialAlertDialogBuilder(KioskRequestActivity.this)
                                    .setTitle(R.string.completed)
                                    .setMessage("Request has been marked completed.")
                                    .setIcon(R.drawable.ic_success_alert)
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The list reloads only when OK is pressed in this
                                            // dialog.
                                            initListView();
                                        }
                                    })
                                    .show();

                        } else if (item.getOrder() == 1) {

                            Intent intent = new Intent(KioskRequestActivity.this, CreateServiceRequest.class);
                            // Editing reuses the create screen, passing "update" as source and the
                            // row id as sr_id.
                            intent.putExtra("source", "update");
                            intent.putExtra("sr_id", row_id);
                            startActivityForResult(intent, 201);

                        } else if (item.getOrder() == 2) {

                            new MaterialAlertDialogBuilder(KioskRequestActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The row is removed from the adapter first, then the
                                            // record is deleted from the database by row_id; the
                                            // list is not reloaded.
                                            requestAdapter.removeItem(position);
                                            ServiceRequestDB serviceRequestDB = new ServiceRequestDB(KioskRequestActivity.this);
                                            serviceRequestDB.delete(row_id);

                                            Toast.makeText(KioskRequestActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Orders mlist newest first by created date. Each comparison parses both strings with the
     * pattern dd-MMM-yyyy hh:mm a (English month names, 12-hour clock with an AM/PM marker) and
     * swaps the operands, so later dates come first.
     */
    private void sortByDate() {
        // Any runtime exception during the sort is swallowed, such as one from a null created
        // date, and the list keeps whatever order the sort had reached.
        try {

            Collections.sort(mlist, new Comparator<HVI_ServiceRequest>() {
                @Override
                public int compare(HVI_ServiceRequest t, HVI_ServiceRequest t1) {
                    String s1 = t.getCreated_date();
                    String s2 = t1.getCreated_date();

                    try {
                        // A new formatter is built for each comparison, so no SimpleDateFormat
                        // instance is shared between calls.
                        DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date date1 = sdf.parse(s1);
                        Date date2 = sdf.parse(s2);

                        return date2.compareTo(date1);

                    } catch (ParseException e) {
                        // Fall back to comparing the raw strings
                    }
                    // If either string fails to parse, the raw strings are compared in reverse
                    // lexicographic order, so "b" sorts before "a"; this order is not
                    // chronological for this format.
                    return s2.compareTo(s1);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reloads after any return from the create or edit screen, whatever the request or result
     * code, so a cancelled edit also triggers a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initListView();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only configures the dialog; setCancelable(false) means the back button cannot dismiss it
     * once it is shown.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(KioskRequestActivity.this);
        progress_dialog.setMessage(getString(R.string.uploading) + "....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources()
                .getDrawable(R.drawable.my_progress_indeterminate));
    }
}
