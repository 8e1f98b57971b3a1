/*
 * Shows the stored fuel log entries in a list the user can sort and search, and opens the entry
 * screen to add records. onCreate loads the records from FuelDB into a FuelAdapter and restores
 * the saved sort choice into a spinner whose selection runs one of the comparator-based sorts.
 * Item clicks either return the chosen record's id to the caller or open a context menu. Coming
 * back from the entry screen with request code 201 reloads the list into a fresh adapter sorted by
 * date. The options menu hands the search view's text field to filter, which passes every edit to
 * the adapter's filter.
 */
package com.sylanex.oxmaint.fuel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.FuelDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FuelList extends BaseActivity {

    String userEmail;
    List<HVI_Fuel_Log> mlist;
    ListView fuelListView;
    Spinner sp_sorting;
    FuelAdapter fuelAdapter;
    private boolean mSearchCheck;
    EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fuel_list);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        SharedPreferences sharedPref = getSharedPreferences("OXmaint", Context.MODE_PRIVATE);
        userEmail = sharedPref.getString("userEmail", null);

        FloatingActionButton fabActionButton = findViewById(R.id.fab);
        fabActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(FuelList.this, FuelEntry.class);
                myIntent.putExtra("update", "Add");
                // Request code 201 is the code onActivityResult checks before reloading the list.
                startActivityForResult(myIntent, 201);
            }
        });

        fuelListView = findViewById(R.id.fuelListView);

        FuelDB db = new FuelDB(this);
        mlist = db.getFuelList();

        // With no records, the empty-state text is shown and registered as the list's empty view;
        // otherwise it is hidden.
        if (mlist.size() == 0) {
            TextView empty = findViewById(R.id.empty);
            empty.setVisibility(View.VISIBLE);
            fuelListView.setEmptyView(empty);
        } else {
            TextView empty = findViewById(R.id.empty);
            empty.setVisibility(View.GONE);
        }

        fuelAdapter = new FuelAdapter(FuelList.this, mlist);

        fuelListView.setAdapter(fuelAdapter);
        registerForContextMenu(fuelListView);

        fuelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // If the caller launched this screen with the extra select set to select, the
                // tapped record's id goes back under the key id with result code 302 and the
                // screen closes. Any other launch opens the row's context menu instead.
                String select = getIntent().getStringExtra("select");
                if (select != null && select.equals("select")) {
                    String fuelId = fuelAdapter.getItem(position).getmId();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id", fuelId);
                    setResult(302, returnIntent);
                    finish();
                } else {
                    openContextMenu(v);
                }

            }
        });

        sp_sorting = findViewById(R.id.sp_sorting);
        SharedValue sv = new SharedValue(this);
        // The saved sort choice is read under the key sort8 as a string index, defaulting to 0,
        // and must parse as an integer.
        sp_sorting.setSelection(Integer.parseInt(sv.getValue("sort8", "0")));

        sp_sorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Spinner positions map 0 to date, 1 to vehicle number, 2 to vehicle name, 3 to
                // quantity and 4 to cost; any other position leaves the order unchanged.
                if (pos == 0) {
                    sortByDate();
                } else if (pos == 1) {
                    sortByNumber();
                } else if (pos == 2) {
                    sortByName();
                } else if (pos == 3) {
                    sortByQuantity();
                } else if (pos == 4) {
                    sortByCost();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void sortByNumber() {
        fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log x, HVI_Fuel_Log y) {
                // Natural, case-insensitive order, so the vehicle number TR-9 sorts before TR-10.
                return naturalCompare(x.getVehicle_number(), y.getVehicle_number(), true);
            }
        });
    }
    private void sortByName() {
        fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log x, HVI_Fuel_Log y) {
                return naturalCompare(x.getVehicle_name(), y.getVehicle_name(), true);
            }
        });
    }
    private void sortByQuantity() {
        fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log x, HVI_Fuel_Log y) {
                // Quantities are parsed as floats and ordered ascending by value, so 9.5 sorts
                // before 12. Both values must parse, or Float.parseFloat throws
                // NumberFormatException.
                return Float.compare(Float.parseFloat(x.getFuel_qty()), Float.parseFloat(y.getFuel_qty()));
            }
        });
    }
    private void sortByCost() {
        fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
            @Override
            public int compare(HVI_Fuel_Log x, HVI_Fuel_Log y) {
                // The same ascending numeric comparison as for quantity, applied to cost.
                return Float.compare(Float.parseFloat(x.getFuel_cost()), Float.parseFloat(y.getFuel_cost()));
            }
        });
    }
    private void sortByDate() {
        // Any exception thrown while sorting is caught here and the method returns without
        // reporting it.
        try {
            fuelAdapter.sort(new Comparator<HVI_Fuel_Log>() {
                @Override
                public int compare(HVI_Fuel_Log x, HVI_Fuel_Log y) {
                    String xDateText = x.getFuel_date();
                    String yDateText = y.getFuel_date();

                    // Dates are padded to the full pattern dd-MMM-yyyy hh:mm a before parsing. An
                    // 11-character dd-MMM-yyyy value gets the time 01:00 PM, and a 17-character
                    // value with hh:mm gets PM. A 10-character value with a one-digit day gets a
                    // leading zero and 01:00 PM. Values of any other length are parsed as they
                    // are.
                    if (xDateText.length() == 11) {
                        xDateText = xDateText + " 01:00 PM";
                    } else if (xDateText.length() == 17) {
                        xDateText = xDateText + " PM";
                    } else if (xDateText.length() == 10) {
                        xDateText = "0" + xDateText + " 01:00 PM";
                    }

                    if (yDateText.length() == 11) {
                        yDateText = yDateText + " 01:00 PM";
                    } else if (yDateText.length() == 17) {
                        yDateText = yDateText + " PM";
                    } else if (yDateText.length() == 10) {
                        yDateText = "0" + yDateText + " 01:00 PM";
                    }

                    try {
                        DateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                        Date xDate = f.parse(xDateText);
                        Date yDate = f.parse(yDateText);
                        // Comparing y against x puts the newest date first.
                        return yDate.compareTo(xDate);
                    } catch (ParseException e) {
                        // If either text fails to parse, the padded texts are compared as strings,
                        // still in reverse order.
                        return yDateText.compareTo(xDateText);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Compares two strings in natural order, i.e. runs of digits within the
     * strings are compared by their numeric value instead of alphabetically.
     * For example, in natural order "abc2def" sorts before "abc100def",
     * whereas an alphabetic sort would yield the opposite order.
     *
     * @param a A String to compare
     * @param b The other String to compare
     * @param ignoreCase Whether the comparison should ignore case
     * @return a negative number, zero, or a positive number, according to the
     * comparison result
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {

        // Lowercasing both strings first makes letters compare without regard to case; digits are
        // unchanged.
        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minLength = Math.min(aLength, bLength);
        // inNumber is true once both strings held digits at the same position, which means a run
        // of digits is being compared.
        boolean inNumber = false;
        // first difference between digits of the current number run
        int numberDiff = 0;

        for (int i = 0; i < minLength; i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            boolean aDigit = ca >= '0' && ca <= '9';
            boolean bDigit = cb >= '0' && cb <= '9';

            // Inside a digit run the first differing digit is remembered but not returned yet,
            // because the longer run wins whatever its leading digits are.
            if (inNumber) {
                if (aDigit && bDigit) {
                    if (numberDiff == 0) {
                        numberDiff = ca - cb;
                    }
                } else {
                    // the longer number is the bigger one
                    if (aDigit) {
                        // If one run continues while the other ends, the continuing run has more
                        // digits and so the larger number. For abc2def against abc100def, position
                        // 4 holds d against 0, which gives -1.
                        return 1;
                    }
                    if (bDigit) {
                        return -1;
                    }
                    // Both runs ended at the same length, so the first differing digit decides; if
                    // the runs are equal, the current characters are compared next.
                    if (numberDiff != 0) {
                        return numberDiff;
                    }
                    if (ca != cb) {
                        return ca - cb;
                    }
                    inNumber = false;
                }
            } else if (aDigit && bDigit) {
                // Two digits at the same position start a run, and their difference is kept as the
                // tie-breaker in case the runs turn out to be equally long.
                if (numberDiff == 0) {
                    numberDiff = ca - cb;
                }
                inNumber = true;
            } else if (ca != cb) {
                return ca - cb;
            }
        }

        // The shorter string ended inside a digit run. If the longer string's next character is a
        // digit, its number is longer and larger, so a1 ranks below a10. Otherwise the remembered
        // digit difference decides, so a10 against a12 returns -2.
        if (inNumber) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') {
                return 1;
            }
            if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') {
                return -1;
            }
            return numberDiff;
        }
        // With no digit run pending, the shared prefix was equal, so the shorter string comes
        // first.
        return aLength - bLength;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.action);
        SharedValue sv = new SharedValue(this);
        // The delete item is added only when the stored admin value equals admin, ignoring case;
        // any other user gets a menu with only the header.
        String admin = sv.getValue("admin", "");
        if (admin.equalsIgnoreCase("admin")) {
            menu.add(0, v.getId(), 1, R.string.delete);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;

        // Menu items are told apart by comparing their titles with localized strings, so any
        // change to a title must also be made here.
        if (item.getTitle().toString().equals(getString(R.string.update))) {

            String id = fuelAdapter.getItem(position).getmId();

            Intent myIntent = new Intent(FuelList.this, FuelEntry.class);
            myIntent.putExtra("update", "update");
            myIntent.putExtra("id", id);
            startActivityForResult(myIntent, 201);

        } else if (item.getTitle().toString().equals(getString(R.string.delete))) {

            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(FuelList.this);
            alertDialogBuilder.setTitle(R.string.delete);
            alertDialogBuilder.setMessage(R.string.delete_confirm);
            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    FuelDB db = new FuelDB(FuelList.this);
                    // The record is removed from the database first and then from the adapter,
                    // both by the position captured when the menu opened.
                    db.delete(fuelAdapter.getItem(position).getmId());

                    fuelAdapter.remove(fuelAdapter.getItem(position));
                    fuelAdapter.notifyDataSetChanged();
                    Toast.makeText(FuelList.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();

        } else {
            // Returning false leaves an unrecognized item for other handlers.
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A fresh adapter is built over the reloaded list, so any search filter is dropped and the
        // list is ordered by date whatever the spinner shows.
        if (requestCode == 201) {
            FuelDB db = new FuelDB(this);
            mlist = db.getFuelList();
            fuelAdapter = new FuelAdapter(FuelList.this, mlist);
            fuelListView.setAdapter(fuelAdapter);
            fuelAdapter.notifyDataSetChanged();
            supportInvalidateOptionsMenu();
            sortByDate();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        item.setVisible(true);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search));
        // The search view's inner text field is stored in search before filter runs, because
        // filter attaches its listener to that field.
        search = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        EditText et = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        et.setHintTextColor(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        filter();
        mSearchCheck = false;

        return true;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            if (mSearchCheck == false) {

            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The activity finishes before the back handling runs.
                this.finish();
                onBackPressed();
                return true;
            case R.id.menu_search:
                // Sets the flag, then falls through to default so that the superclass still
                // handles the item.
                mSearchCheck = true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void filter() {

        registerForContextMenu(fuelListView);
        fuelListView.setTextFilterEnabled(true);

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // When an edit removes more characters than it inserts, the displayed list is
                // reset to the full list first, because filtering only narrows the rows currently
                // shown. For example, going from AB to A gives count 0 and before 1.
                if (count < before) {
                    // We're deleting char so we need to reset the adapter data
                    fuelAdapter.resetData();
                }

                // The adapter field is read on each call, so filtering follows the adapter that
                // onActivityResult swaps in.
                fuelAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
