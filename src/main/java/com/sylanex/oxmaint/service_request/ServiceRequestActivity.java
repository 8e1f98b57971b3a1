/*
 * Lists the user's open service requests (status "1") from ServiceRequestDB, newest first, and
 * lets the user search them, create, edit or delete one, or start a service order from one.
 * initListView loads the list, builds a new ServiceRequestAdapter over it, sorts that same list in
 * place and attaches the row menu listener. onActivityResult calls initListView again whenever a
 * launched screen returns, so each create, edit or order screen ends with a full reload. The
 * adapter and mlist share one list object, which is why sorting mlist after setAdapter changes the
 * order shown.
 */
package com.sylanex.oxmaint.service_request;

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
import com.sylanex.oxmaint.service_order.CreateSO;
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

public class ServiceRequestActivity extends BaseActivity{
    RecyclerView recyclerView;
    SharedValue shared;
    ExtendedFloatingActionButton fab;
    LinearLayout btn_back;
    EditText search;
    ServiceRequestAdapter requestAdapter;
    /**
     * The same list object the adapter holds as both its shown and its full list, until a filter
     * result replaces the shown one.
     */
    List<HVI_ServiceRequest> mlist;
    TextView emptyText;
    /**
     * Set up by progressStuff with an uploading message.
     */
    private ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr_list);

        shared = new SharedValue(this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);

        recyclerView = findViewById(R.id.reportListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        emptyText = findViewById(R.id.empty);

        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ServiceRequestActivity.this, CreateServiceRequest.class);
                // Source "insert" is sent with no sr_id, unlike the edit path below, which sends
                // "update" plus the row id.
                i.putExtra("source","insert");
                // Request code 201 is used for every launch here; onActivityResult ignores it and
                // reloads anyway.
                startActivityForResult(i, 201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Filtering searches the full list. When text is removed (count < before), the shown list
        // is also pointed back at the full list before the filter result arrives.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(count < before) {
                    requestAdapter.resetData();
                }
                requestAdapter.getFilter().filter(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        progressStuff();
        initListView();
    }

    public void initListView(){
        // Blocks on a local read of this user's non-archived rows with status "1". A read error
        // gives an empty list, so the empty text shows instead of a crash.
        mlist = new ServiceRequestDB(ServiceRequestActivity.this).getOpenOrderList();
        // A fresh adapter on each load drops any filter state and the old click listener, so
        // setListViewListener must run again, as it does below.
        requestAdapter = new ServiceRequestAdapter(ServiceRequestActivity.this, mlist);
        recyclerView.setAdapter(requestAdapter);

        // Visibility is set only when the list loads, from the unfiltered count.
        if(mlist.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }else{
            emptyText.setVisibility(View.GONE);
        }
        // This works after setAdapter because the adapter holds this same list, not a copy.
        sortByDate();
        setListViewListener();
    }

    private void setListViewListener() {
        requestAdapter.setClickListener(new ServiceRequestAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The role is read on each tap, so a change to the stored "admin" value applies
                // from the next menu on.
                SharedValue shared = new SharedValue(ServiceRequestActivity.this);
                String admin = shared.getValue("admin", "");

                PopupMenu dropDownMenu = new PopupMenu(ServiceRequestActivity.this, view);
                try {
                    // setOptionalIconsVisible is reached by reflection, with setAccessible, so
                    // item icons show in the popup. If the call fails, the exception is only
                    // printed and the menu shows without icons.
                    Method method = dropDownMenu.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(dropDownMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dropDownMenu.getMenuInflater().inflate(R.menu.action_menu, dropDownMenu.getMenu());
                dropDownMenu.show();
                Menu menu = dropDownMenu.getMenu();
                MenuItem createSO = menu.findItem(R.id.create_so);
                MenuItem editMenu = menu.findItem(R.id.edit);
                MenuItem deleteMenu = menu.findItem(R.id.delete);

                // Only the role "employee", in any case, loses the delete item. Any other value,
                // including the "" default, keeps it.
                if(admin.equalsIgnoreCase("employee")){
                    deleteMenu.setVisible(false);
                }

                // The create-order item is made visible only for a row whose status is "1".
                if(requestAdapter.getItem(position).getStatus().equals("1")){
                    createSO.setVisible(true);
                }

                dropDownMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Row data is read by the position captured when the popup opened, from
                        // the adapter's currently shown list, which may be a filter result.
                        final String row_id= requestAdapter.getItem(position).getmId();
                        final String request_number= requestAdapter.getItem(position).getRequest_number();
                        final String description= requestAdapter.getItem(position).getDescription();

                        // Items are told apart by their getOrder() values, not their ids: 0 starts
                        // a service order, 1 edits, 2 deletes.
                        if (item.getOrder() == 0) {
                            Intent u = new Intent(ServiceRequestActivity.this, CreateSO.class);
                            u.putExtra("source","request");
                            u.putExtra("sr_id", row_id);
                            u.putExtra("sr_number", request_number);
                            u.putExtra("description",description);
                            startActivityForResult(u,201);

                        }else if (item.getOrder() == 1) {
                            Intent u = new Intent(ServiceRequestActivity.this, CreateServiceRequest.class);
                            u.putExtra("source", "update");
                            u.putExtra("sr_id", row_id);
                            startActivityForResult(u,201);

                        }else if (item.getOrder() == 2){
                            new MaterialAlertDialogBuilder(ServiceRequestActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row is removed from the adapter (shown and full
                                            // list) before the store delete. The toast always
                                            // appears, because delete() only logs failures.
                                            requestAdapter.removeItem(position);
                                            new ServiceRequestDB(ServiceRequestActivity.this).delete(row_id);
                                            Toast.makeText(ServiceRequestActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) { }
                                    }).show();
                        }
                        // Returns true for every item, so the click counts as handled even when no
                        // branch matched.
                        return true;
                    }
                });
            }
        });
    }

    private void sortByDate() {
        try {
            // Sorts newest first, because d2.compareTo(d1) reverses the natural order. Each
            // comparison builds a new formatter and parses both strings with the pattern
            // dd-MMM-yyyy hh:mm a, using English month names and AM/PM.
            Collections.sort(mlist,
                    new Comparator<HVI_ServiceRequest>() {
                        @Override
                        public int compare(HVI_ServiceRequest arg0, HVI_ServiceRequest arg1) {

                            String date1 = arg0.getCreated_date();
                            String date2 = arg1.getCreated_date();

                            try {
                                DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                                Date d1 = sdf.parse(date1);
                                Date d2 = sdf.parse(date2);
                                return d2.compareTo(d1);

                            } catch (ParseException e) {
                                // If either string fails to parse, the two are compared as plain
                                // text, still descending. That text order need not match time
                                // order, since the day comes first in the pattern.
                                return date2.compareTo(date1);
                            }
                        }
                    });
        }catch (Exception ignored){ }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code and result, including a cancel, and reloads from the local
        // store before passing on to super.
        initListView();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void progressStuff() {
        // The dialog is not cancelable, so back does not dismiss it. Its message is the uploading
        // string followed by four dots, and it uses a custom indeterminate drawable.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.uploading)+"....");
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
