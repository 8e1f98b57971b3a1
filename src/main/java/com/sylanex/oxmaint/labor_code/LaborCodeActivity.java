/*
 * Manages labor codes: lists them from LaborCodeDB, filters them by search text, and adds, edits
 * or deletes them through a row popup menu and an entry dialog. onCreate calls initListView once
 * to load and bind the list. After that, each change is written to the database and mirrored into
 * the existing adapter through addItem, updateItem or removeItem, with no reload. addUpdateLabor
 * serves both the floating button (add) and the row menu (edit), switched by its source argument,
 * and the employee role read from SharedValue hides deletion.
 */
package com.sylanex.oxmaint.labor_code;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LaborCodeActivity extends BaseActivity {

    RecyclerView recyclerView;
    LaborCodeAdapter laborCodeAdapter;
    LinearLayout btn_back;
    ExtendedFloatingActionButton fab;
    /**
     * Loaded once by initListView and sorted in place by sortByName.
     */
    List<HVI_Labor> mlist;
    TextView emptyText;
    SharedValue shared;
    EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labor_code_list);

        shared = new SharedValue(LaborCodeActivity.this);
        btn_back = findViewById(R.id.btn_back);
        search = findViewById(R.id.search);
        recyclerView = findViewById(R.id.reportListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(LaborCodeActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        emptyText = findViewById(R.id.empty);
        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source 1 means add; in that mode the position argument is not read.
                addUpdateLabor(1,1);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A deletion (a backspace gives before=1, count=0) calls resetData before
                // refiltering; typed characters go straight to the filter.
                if (count < before) {
                    laborCodeAdapter.resetData();
                }

                laborCodeAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initListView();

    }

    /**
     * Loads all labor codes, binds a new adapter, sets the empty message, sorts and attaches the
     * row click listener; the listener must be reattached whenever the adapter is replaced.
     */
    public void initListView() {

        mlist = new LaborCodeDB(LaborCodeActivity.this).getLaborCodeList();
        laborCodeAdapter = new LaborCodeAdapter(LaborCodeActivity.this, mlist);
        recyclerView.setAdapter(laborCodeAdapter);

        if (mlist.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        // Sorting runs after the adapter has been given this same list object.
        sortByName();
        setListViewListener();
    }

    private void setListViewListener() {

        laborCodeAdapter.setClickListener(new LaborCodeAdapter.ItemClickListener() {

            @Override
            public void onClick(View view, int position) {

                SharedValue sharedValue = new SharedValue(LaborCodeActivity.this);
                // The role is read on each click; "employee" in any letter case hides delete.
                String role = sharedValue.getValue("admin", "");

                PopupMenu popupMenu = new PopupMenu(LaborCodeActivity.this, view);
                // Force the popup menu to show item icons
                try {
                    // The method is looked up by reflection; if that fails, the exception is
                    // printed and the menu opens without icons.
                    Method setForceIcons = popupMenu.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    setForceIcons.setAccessible(true);
                    setForceIcons.invoke(popupMenu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupMenu.getMenuInflater().inflate(R.menu.team_action_menu, popupMenu.getMenu());
                popupMenu.show();
                Menu menu = popupMenu.getMenu();
                menu.findItem(R.id.item1);
                MenuItem edit = menu.findItem(R.id.item2);
                MenuItem attach = menu.findItem(R.id.item3);
                MenuItem email = menu.findItem(R.id.item4);
                MenuItem delete = menu.findItem(R.id.item5);

                // Of the five items looked up, item2, item3 and item4 are always hidden, so only
                // item1 and item5 can appear.
                edit.setVisible(false);
                attach.setVisible(false);
                email.setVisible(false);

                if(role.equalsIgnoreCase("employee")){
                    delete.setVisible(false);
                }
               popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // row_id is read when an item is clicked, using the position captured when
                        // the popup opened.
                        final String row_id = laborCodeAdapter.getItem(position).getmId();

                        // Dispatch uses the items' order values from the menu resource: 1 opens
                        // the update dialog and 5 asks to delete. Other values are consumed with
                        // no action.
                        if (item.getOrder() == 1) {

                           addUpdateLabor(2,position);

                        } else if (item.getOrder() == 5) {

                            new MaterialAlertDialogBuilder(LaborCodeActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_remove)
                                    .setIcon(R.drawable.ic_failed_alert)
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The adapter row is removed first, the empty message
                                            // is shown if none remain, and then the record is
                                            // deleted by id.
                                            laborCodeAdapter.removeItem(position);
                                            if (laborCodeAdapter.getItemCount() == 0) emptyText.setVisibility(View.VISIBLE);
                                            LaborCodeDB db = new LaborCodeDB(LaborCodeActivity.this);
                                            db.delete(row_id);

                                            Toast.makeText(LaborCodeActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();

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
     * Shows the entry dialog for adding (source 1) or for updating the item at position (source
     * 2). In update mode the fields are prefilled and the code field is disabled, so only rate and
     * description can change. Saving validates the input, builds a new HVI_Labor, writes it to
     * LaborCodeDB and mirrors it into the adapter.
     */
    private void addUpdateLabor(int source, int position) {
        final MaterialAlertDialogBuilder builder = new  MaterialAlertDialogBuilder(LaborCodeActivity.this);
        // Because the dialog is not cancelable, it closes only through Close or a successful Save.
        builder.setCancelable(false);
        View v = getLayoutInflater().inflate(R.layout.labor_code_entry_dialog, null);
        builder.setView(v);

        TextView dialogTitle = v.findViewById(R.id.dialogTitle);

        final TextInputLayout til1 = v.findViewById(R.id.til1);
        final TextInputLayout til2 = v.findViewById(R.id.til2);

        final TextInputEditText et1  = v.findViewById(R.id.et1);
        final TextInputEditText et2  = v.findViewById(R.id.et2);
        final TextInputEditText et3  = v.findViewById(R.id.et3);


        if(source==2){
            dialogTitle.setText(R.string.update_labor_code);
            et1.setEnabled(false);
            et1.setText(laborCodeAdapter.getItem(position).getLabor_code());
            et2.setText(laborCodeAdapter.getItem(position).getLabor_rate());
            et3.setText(laborCodeAdapter.getItem(position).getDescription());
        }


        // Passing a null listener here and replacing it after show() stops the default
        // auto-dismiss from closing the dialog when validation fails.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the keyboard hidden for the activity once the dialog goes away; Save does
                // the same.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton is used after show(), so the button is looked up on the shown dialog before
        // this listener replaces the default.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String code = et1.getText().toString().trim();
                String rate = et2.getText().toString().trim();
                String desc = et3.getText().toString().trim();

                // Code and rate are required and checked in that order, stopping at the first
                // empty one; the description may be empty.
                if (!validation(code,et1, til1))
                    return;

                if (!validation(rate,et2, til2))
                    return;

                SharedValue value = new SharedValue(LaborCodeActivity.this);
                // The email is read with a null default, so the model may carry a null
                // master_email.
                String  master_email = value. getValue("userEmail",null);
                Log.i("LaborCode",""+master_email);

                HVI_Labor model = new HVI_Labor();
                model.setMaster_email(master_email);
                model.setLabor_code(code);
                model.setLabor_rate(rate);
                model.setDescription(desc);
                LaborCodeDB db = new LaborCodeDB(LaborCodeActivity.this);

                // Add inserts the record and appends the model to the adapter without re-sorting.
                if(source == 1){
                    db.insert(model);
                    laborCodeAdapter.addItem(model);
                    emptyText.setVisibility(View.GONE);
                }else {
                    // Update copies the existing id onto the new model, so the record is replaced
                    // in the database and at the same adapter position.
                    String mId = laborCodeAdapter.getItem(position).getmId();
                    model.setmId(mId);
                    db.update(model);
                    laborCodeAdapter.updateItem(position,model);
                }
                alertDialog.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }

    /**
     * Returns false for empty or whitespace-only text (for example "  " trims to empty), showing
     * the required error and moving focus to the field; otherwise it clears any earlier error and
     * returns true.
     */
    private boolean validation(String s, EditText et, TextInputLayout til) {
        if (s.trim().isEmpty()) {
            til.setError(getString(R.string.required));
            et.requestFocus();
            return false;
        } else {
            til.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Sorts by labor code in descending, case-insensitive order because the operands are swapped:
     * comparing "apple" with "Banana" puts "Banana" first. A null labor code would throw here,
     * since nothing catches it.
     */
    private void sortByName() {
        Collections.sort(mlist, new Comparator<HVI_Labor>() {
            public int compare(HVI_Labor labor1, HVI_Labor labor2) {

                String code1 = labor1.getLabor_code();
                String code2 = labor2.getLabor_code();

                return code2.compareToIgnoreCase(code1);

            }
        });
    }
}
