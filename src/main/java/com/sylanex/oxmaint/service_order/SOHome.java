/*
 * Hosts two tabbed pages of service orders, open and completed, in a ViewPager2. The activity
 * forwards the search text, the chosen sort and any return from another screen to whichever of the
 * two page fragments exists. The floating button starts CreateSO to insert a new order. Any result
 * that comes back reloads both pages.
 */
package com.sylanex.oxmaint.service_order;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;

public class SOHome extends BaseActivity {

    EditText search;
    ImageView imgSort;
    SharedValue shared;
    /**
     * These are set in createFragment, or in onCreate from the pages a rotation or restore brings
     * back without createFragment, so each one is null until that page exists. Every use checks
     * for null.
     */
    Fragment_Open_SO fragment_open_so;
    Fragment_Completed_SO fragment_completed_so;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_home);
        shared = new SharedValue(SOHome.this);
        search = findViewById(R.id.search);
        imgSort = findViewById(R.id.imgSort);
        TabLayout tab = findViewById(R.id.tabs);
        ViewPager2 pager = findViewById(R.id.viewpager);
        pager.setAdapter(new ViewPagerFragmentAdapter(SOHome.this));
        // Restored pages keep the pager's tags, "f" + position.
        fragment_open_so = (Fragment_Open_SO) getSupportFragmentManager().findFragmentByTag("f0");
        fragment_completed_so = (Fragment_Completed_SO) getSupportFragmentManager().findFragmentByTag("f1");
        // Tab 0 is labelled open and tab 1 completed, which matches the fragment that
        // createFragment returns for each position.
        new TabLayoutMediator(tab, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                if(position == 0){
                    tab.setText(R.string.open);
                }else if(position == 1){
                    tab.setText(R.string.completed);
                }
            }
        }).attach();

        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SOHome.this, CreateSO.class);
                // The "source" extra set to "insert" is what this screen sends to CreateSO for a
                // new order.
                intent.putExtra("source","insert");
                startActivityForResult(intent , 201);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // TextWatcher passes (text, start, before, count), so each page receives the text,
                // then the count of new characters, then the count replaced. Both pages are
                // searched on every keystroke, including the page not shown.
                if(fragment_open_so != null)
                    fragment_open_so.searchList(charSequence,i2,i1);

                if(fragment_completed_so != null)
                    fragment_completed_so.searchList(charSequence,i2,i1);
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

    private void sortingDialog(){
        MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(SOHome.this);
        // The dialog can only be closed by picking an entry or by the close button.
        mBuilder.setCancelable(false);
        String[] resource = getResources().getStringArray(R.array.sortingSO);
        ArrayAdapter<String>sortingAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, resource);
        mBuilder.setAdapter(sortingAdapter,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {

                if(fragment_open_so != null)
                    fragment_open_so.initListView(i+1);
                if(fragment_completed_so != null)
                    fragment_completed_so.initListView(i+1);
                dialogInterface.dismiss();
            }
        });
        mBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Keeps the keyboard hidden once the dialog closes.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogInterface.dismiss();
            }

        });
        mBuilder.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code, and reloading with 1 replaces any sort chosen in
        // the dialog.
        if(fragment_open_so != null)
            fragment_open_so.initListView(1);
        if(fragment_completed_so != null)
            fragment_completed_so.initListView(1);
        super.onActivityResult(requestCode,resultCode,data);
    }

    private class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        ViewPagerFragmentAdapter(FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            // The pager asks only for positions below getItemCount, so only 0 and 1 occur. Each
            // case stores the new page in its field, which the search and sort calls rely on.
            switch (position) {
                case 0:
                    fragment_open_so = new Fragment_Open_SO();
                    return fragment_open_so;
                case 1:
                    fragment_completed_so = new Fragment_Completed_SO(SOHome.this);
                    return fragment_completed_so;
            }
            // Returns a page that no field refers to.
            return new Fragment_Open_SO();
        }

        @Override
        public int getItemCount() {
            // Must stay equal to the number of cases in createFragment and tab labels in
            // onConfigureTab.
            return 2;
        }
    }
}
