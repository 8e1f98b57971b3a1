/*
 * Shows the stored tools newest first, with a search box, an add button and a popup on each row
 * for editing or deleting. initListView reloads ToolsDB into a new ToolAdapter; it runs on create
 * and again on every return from a child screen, so adds and edits appear once AddUpdateTools
 * finishes. Typing in the search box drives the adapter's filter. The popup actions use the tapped
 * position in the adapter's shown list to find the row id.
 */
package com.sylanex.oxmaint.tools.inventory;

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
import com.sylanex.oxmaint.database.ToolsDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ToolsList extends BaseActivity{
    RecyclerView mListView;
    List<HVI_Tools>mlist;
    ToolAdapter toolAdapter;
    SharedValue shared;
    ExtendedFloatingActionButton fab;
    TextView emptyText,title;
    LinearLayout btn_back;
    EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_history_list);

        shared          = new SharedValue(this);
        btn_back        = findViewById(R.id.btn_back);
        search          = findViewById(R.id.search);

        title           = findViewById(R.id.title);
        title.setText("Tools Inventory");

        mListView       = findViewById(R.id.mListView);
        RecyclerView.LayoutManager rvAllSiteLayoutManager = new LinearLayoutManager(ToolsList.this);
        mListView.setLayoutManager(rvAllSiteLayoutManager);

        emptyText        = findViewById(R.id.empty);
        fab              = findViewById(R.id.fab);

        fab.setText("Add Tool");
        fab.setIcon(getResources().getDrawable(R.drawable.add));
        // Opens the form in add mode; the reload in onActivityResult runs for any request code,
        // including 201.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ToolsList.this,AddUpdateTools.class);
                intent.putExtra("source","add");
                startActivityForResult(intent,201);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer characters now than before means text was removed; the shown list is
                // pointed back at the full list, which the filter searches whatever the query.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    toolAdapter.resetData();
                }
                // Runs on every change, including added characters, so each keystroke filters the
                // full list again.
                toolAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        initListView(1);
    }
    /**
     * Reloads from ToolsDB on every call and replaces the adapter, so any filtered view is
     * dropped; the request argument is not read. sortByDate sorts mlist in place after setAdapter,
     * and because the adapter holds that same list object, its rows follow the sorted order.
     */
    public void initListView(int request){
        ToolsDB db      = new ToolsDB(this);
        mlist           = db.getToolsList();
        toolAdapter     = new ToolAdapter(ToolsList.this,mlist);
        mListView.setAdapter(toolAdapter);

        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        sortByDate();

        toolAdapter.setClickListener(new ToolAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                SharedValue sharedValue = new SharedValue(ToolsList.this);
                // Role flag from SharedValue; a missing value reads as empty and is treated like
                // any role other than employee.
                String admin            = sharedValue.getValue("admin","");

                PopupMenu popup = new PopupMenu(ToolsList.this, view);
                // Reflection on the menu's setOptionalIconsVisible; if the call fails, the
                // exception is printed and the popup still opens.
                try {
                    // Show icons in the popup menu
                    Method setOptionalIconsVisible = popup.getMenu().getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    setOptionalIconsVisible.setAccessible(true);
                    setOptionalIconsVisible.invoke(popup.getMenu(), true);
                }catch (Exception e){
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.tool_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item2 = menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3);

                // item1 is always hidden; item3 is hidden for the employee role.
                item1.setVisible(false);
                if (admin.equalsIgnoreCase("employee")){
                    item3.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Looked up when an action is chosen, from the adapter's shown list, using
                        // the position captured when the row was tapped.
                        String row_id =  toolAdapter.getItem(position).getmId();

                        // Actions are told apart by each item's order value from the menu
                        // resource: 2 opens the edit form for this row, and 3 asks for
                        // confirmation before deleting.
                        if (item.getOrder() == 2) {
                            Intent intent = new Intent(ToolsList.this,AddUpdateTools.class);
                            intent.putExtra("source","update");
                            intent.putExtra("row_id",row_id);
                            startActivityForResult(intent,209);

                        } else if (item.getOrder() == 3) {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ToolsList.this);
                            builder.setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //Delete option...
                                            toolAdapter.removeItem(position);
                                            // The row leaves the adapter first and then the
                                            // database, keyed by the id read when the action was
                                            // chosen.
                                            new ToolsDB(ToolsList.this).delete(row_id);
                                            Toast.makeText(ToolsList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            //Not delete option...
                                        }
                                    }).show();

                        }
                        return true;
                    }
                });

            }
        });
    }

    /**
     * Newest first: each created_date is parsed with an English day-month-year, 12-hour pattern,
     * and the later date sorts ahead. If either value fails to parse, the raw strings are compared
     * in reverse order instead. A new SimpleDateFormat is built for every comparison.
     */
    private void sortByDate(){
        Collections.sort(mlist, new Comparator<HVI_Tools>() {
            @Override
            public int compare(HVI_Tools obj1, HVI_Tools obj2) {
                // ## Descending order (newest first)
                String dateStr1 = obj1.getCreated_date();
                String dateStr2 = obj2.getCreated_date();
                try {
                    DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date date1 = f.parse(dateStr1);
                    Date date2 = f.parse(dateStr2);
                    return date2.compareTo(date1);
                } catch (Exception ex) {
                    return dateStr2.compareTo(dateStr1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Reloads whatever the request or result code, including a cancelled edit, before passing
        // the call on.
        initListView(1);
        super.onActivityResult(request, result, data);
    }

}
