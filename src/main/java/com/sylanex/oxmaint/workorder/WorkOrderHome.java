/*
 * Builds the work order list screen by placing a Fragment_Open_Wo in the container and wiring each
 * control to it or to another screen. Each search box change is forwarded to the fragment's
 * searchList. A sort dialog choice calls its initListView. The floating button starts
 * CreateWorkOrder for a result, and every returning result reloads the list with sort 1. The
 * fragment field is set once in onCreate and every listener reads it, so they all rely on that
 * step having run first.
 */
package com.sylanex.oxmaint.workorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;

/**
 * Work order list screen (twin of service_order/SOHome) hosting Fragment_Open_Wo, which reads this
 * screen's extras "sync_data" and "source". Search text and the sort choice go to the fragment.
 */
public class WorkOrderHome extends BaseActivity {

    EditText search;
    ImageView imgSort;
    Fragment_Open_Wo fragment_open_wo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_home);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);

        // commitNow runs the replace synchronously instead of queuing it, so the fragment is
        // attached before any listener below can call into it.
        fragment_open_wo = new Fragment_Open_Wo();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.wo_container, fragment_open_wo).commitNow();

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorkOrderHome.this, CreateWorkOrder.class);
                intent.putExtra("source", "insert");
                // Request code 201 is never checked; onActivityResult reloads the list whatever
                // code comes back.
                startActivityForResult(intent, 201);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The count (i2) is passed before the before-length (i1), as in SOHome.
                fragment_open_wo.searchList(charSequence, i2, i1);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingDialog();
            }
        });

        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void sortingDialog() {
        MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(WorkOrderHome.this);
        // With cancel turned off, a tap outside or the back key leaves the dialog open, so it ends
        // only by picking an entry or pressing Close.
        mBuilder.setCancelable(false);
        String[] resource = getResources().getStringArray(R.array.sortingWO);
        ArrayAdapter<String> sortingAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, resource);
        mBuilder.setAdapter(sortingAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                // Entry i is sort i+1: 1 date, 2 work order number, 3 vehicle.
                fragment_open_wo.initListView(i + 1);
                dialogInterface.dismiss();
            }
        });
        mBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the Close path hides the soft keyboard; picking a sort entry leaves the
                // input mode as it was.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }
        });
        mBuilder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code, a cancel included, and always reloads with sort
        // 1, so a sort chosen earlier is replaced after coming back from any screen started for a
        // result.
        fragment_open_wo.initListView(1);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
