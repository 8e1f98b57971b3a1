/*
 * Screen that lists tool check-out history from the local database, newest first, and lets the
 * user search, check out a new tool, or act on a row. initListView reads ToolsHistoryDB, builds a
 * fresh ToolsHistoryAdapter over that list, and sorts the list in place. Every return from
 * Check_in_Check_out reaches onActivityResult, which rebuilds the list from the database whatever
 * the request or result code. Row actions come from a popup menu on each row's action icon:
 * check-in, update, or delete after a confirmation dialog, with the last option hidden for users
 * whose stored "admin" value is "employee".
 */
package com.sylanex.oxmaint.tools;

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
import com.sylanex.oxmaint.database.ToolsHistoryDB;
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

public class ToolsHistoryList extends BaseActivity{

    LinearLayout btn_back;
    RecyclerView mListView;
    /**
     * The same list object the adapter shows, so sortByDate reorders the visible rows without any
     * notify call.
     */
    List<HVI_Tools_History> mlist;
    private ProgressDialog progress_dialog;
    TextView emptyText;

    SharedValue shared;
    ToolsHistoryAdapter toolsHistoryAdapter;
    EditText search;
    ExtendedFloatingActionButton fab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_history_list);
        shared = new SharedValue(ToolsHistoryList.this);

        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        mListView = findViewById(R.id.mListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(linearLayoutManager);
        emptyText = findViewById(R.id.empty);
        fab = findViewById(R.id.fab);

        // The result comes back through onActivityResult, which reloads the list no matter which
        // request code was used.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check out new tool
                Intent intent = new Intent(ToolsHistoryList.this, Check_in_Check_out.class);
                intent.putExtra("source","check_out");
                startActivityForResult(intent,201);

            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // The watcher reads toolsHistoryAdapter only when text changes, and by then initListView
        // has created the adapter.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // In onTextChanged, i1 is the number of characters replaced and i2 the number
                // inserted, so i2 < i1 means text was deleted. The full list is restored first;
                // the filter searches the full list either way.
                if (i2 < i1) {
                    toolsHistoryAdapter.resetData();
                }
                toolsHistoryAdapter.getFilter().filter(charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Builds the first list only after the views and listeners above are set up.
        initListView(1);
    }


    public void initListView(int src) {

        // Each call reloads from the database and creates a new adapter, so rows start unfiltered,
        // whatever is left in the search field.
        mlist = new ToolsHistoryDB(ToolsHistoryList.this).getToolsHistoryList();

        toolsHistoryAdapter = new ToolsHistoryAdapter(ToolsHistoryList.this, mlist);
        mListView.setAdapter(toolsHistoryAdapter);


        // Shows the empty message when the database returns no rows.
        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // Runs after setAdapter, but sorts the very list the adapter holds, so the first layout
        // shows it in sorted order.
        sortByDate(); // sort by created date

        toolsHistoryAdapter.setClickListener(new ToolsHistoryAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Read fresh on each tap, so a changed role takes effect without reopening the
                // screen.
                String admin = new SharedValue(ToolsHistoryList.this).getValue("admin", "");
                PopupMenu popup = new PopupMenu(ToolsHistoryList.this, view);

                //to show icons in popup menu
                try {
                    // setOptionalIconsVisible is not public on the menu class, so reflection is
                    // used to make menu icons show. If the call fails, the error is logged and the
                    // menu opens without icons.
                    Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(popup.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popup.getMenuInflater().inflate(R.menu.tool_action_menu, popup.getMenu());
                popup.show();

                Menu menu = popup.getMenu();
                MenuItem item1 = menu.findItem(R.id.item1);
                MenuItem item2 = menu.findItem(R.id.item2);
                MenuItem item3 = menu.findItem(R.id.item3);

                // Hides the third menu item for employees. The click handler below picks actions
                // by order, so a hidden item simply cannot be chosen.
                if(admin.equalsIgnoreCase("employee")){
                    item3.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // The position was captured when the icon was tapped and indexes the
                        // displayed list, so the id belongs to the filtered row the user saw.
                        String row_id = toolsHistoryAdapter.getItem(position).getmId();

                        // Actions are told apart by the order attribute set in the menu resource,
                        // not by item id.
                        if (item.getOrder() == 1) {
                            // Check-In
                            Intent checkin = new Intent(ToolsHistoryList.this,Check_in_Check_out.class);
                            checkin.putExtra("source","check_in");
                            checkin.putExtra("row_id",row_id);
                            // Check-in and update share request code 209, and onActivityResult
                            // treats all codes the same way.
                            startActivityForResult(checkin,209);

                        } else if (item.getOrder() == 2) {
                            // Update
                            Intent checkin = new Intent(ToolsHistoryList.this,Check_in_Check_out.class);
                            checkin.putExtra("source","update");
                            checkin.putExtra("row_id",row_id);
                            startActivityForResult(checkin,209);

                        } else if (item.getOrder() == 3) {
                            // Delete
                            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(ToolsHistoryList.this);
                            dialog.setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Removes the row from the adapter first so it
                                            // vanishes at once, then deletes the stored record by
                                            // its id.
                                            toolsHistoryAdapter.removeItem(position);
                                            // update local db as well
                                            new ToolsHistoryDB(ToolsHistoryList.this).delete(row_id);
                                            Toast.makeText(ToolsHistoryList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }

                        return true;
                    }
                });

            }
        });
    }


    private void sortByDate() {
        // Sorts newest first. For two dates that parse, d2.compareTo(d1) puts the later one ahead;
        // if either fails, the raw strings are compared in reverse.
        Collections.sort(mlist, new Comparator<HVI_Tools_History>() {
            @Override
            public int compare(HVI_Tools_History m1, HVI_Tools_History m2) {

                String date1 = m1.getCreated_date();
                String date2 = m2.getCreated_date();

                try {
                    // A new formatter is built for each comparison. The English locale is fixed so
                    // the month abbreviation in "MMM" parses on devices set to any language.
                    DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    Date d1 = formatter.parse(date1);
                    Date d2 = formatter.parse(date2);
                    // reverse the comparison from d1 vs d2 to d2 vs d1.
                    return d2.compareTo(d1);
                } catch (Exception e) {
                    return date2.compareTo(date1);
                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs for every result, including a cancelled one, so the list always matches the
        // database after Check_in_Check_out closes.
        initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
