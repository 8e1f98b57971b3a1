/*
 * Binds a list of fuel log records to rows of a list view and narrows them with a typed search.
 * The adapter keeps two list references: partsListOrg holds the list passed in, and partsList
 * holds the rows currently shown. getCount, getItem and getView all read partsList. The nested
 * filter builds a new list from partsList and publishResults swaps it in, so a later search
 * narrows only the rows already shown unless resetData first points partsList back at the full
 * list. Rows reuse their inflated views through a holder stored in each view's tag.
 */
package com.sylanex.oxmaint.fuel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylanex.oxmaint.R;

import java.util.ArrayList;
import java.util.List;

public class FuelAdapter extends ArrayAdapter<HVI_Fuel_Log> implements Filterable {

    /**
     * Rows currently displayed; each filter result replaces this list and resetData restores it.
     */
    private List<HVI_Fuel_Log> partsList;
    /**
     * The full list from the constructor, returned unchanged when the search is empty.
     */
    private List<HVI_Fuel_Log> partsListOrg;
    private Filter PartsFilter;
    Context mContext;
    String mSelect = "";

    public FuelAdapter(Context context, List<HVI_Fuel_Log> objects) {
        super(context, R.layout.fuel_row, objects);
        this.partsListOrg = objects;
        this.partsList = objects;
        mContext = context;
    }

    public FuelAdapter(Context context, List<HVI_Fuel_Log> objects, String mView) {
        super(context, R.layout.fuel_row, objects);
        this.partsListOrg = objects;
        this.partsList = objects;
        mContext = context;
        mSelect = mView;
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups; it is
     * stored as the row view's tag.
     */
    public class Holder {

        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        TextView tv7;
        ImageView attachment;
        int position;
    }

    public int getCount() {
        return partsList.size();
    }

    public HVI_Fuel_Log getItem(int position) {
        return partsList.get(position);
    }

    public long getItemId(int position) {
        // The id is the record's hashCode, so two records with equal hash codes share an id.
        return partsList.get(position).hashCode();
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder = new Holder();

        // Only a newly inflated row has its views looked up; a recycled row carries its holder in
        // the tag set below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fuel_row, null);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
            holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
            holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
            holder.tv7 = (TextView) convertView.findViewById(R.id.tv7);
            holder.attachment = (ImageView) convertView.findViewById(R.id.attachment);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final HVI_Fuel_Log item = getItem(position);
        // Concatenating with an empty string turns a null field into the text null instead of
        // throwing.
        holder.tv1.setText(item.getVehicle_number() + "");
        holder.tv2.setText(item.getVehicle_name() + "");
        holder.tv3.setText(item.getMeter_reading() + "");
        holder.tv4.setText(item.getFuel_qty() + " " + item.getFuel_unit());
        holder.tv5.setText(item.getFuel_cost() + "");
        holder.tv6.setText(item.getNote() + "");
        holder.tv7.setText(item.getFuel_date() + "");
        // The attachment icon shows only when the image value is longer than 12 characters. A null
        // or shorter value hides it with GONE, so the row does not keep space for it.
        if(item.getImage() != null && item.getImage().length()>12){
            holder.attachment.setVisibility(View.VISIBLE);
        }else{
            holder.attachment.setVisibility(View.GONE);
        }
        holder.position = position;

        return convertView;
    }

    /**
     * Points the displayed list back at the full list without notifying; the next filter call
     * recomputes and publishes the rows.
     */
    public void resetData() {
        partsList = partsListOrg;
    }

    /*
     * We create our filter
     */

    @Override
    public Filter getFilter() {
        // The filter is created on first use, and the same instance serves every later search.
        if (PartsFilter == null) {
            PartsFilter = new partsFilter();
        }
        return PartsFilter;
    }

    private class partsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query skips matching and returns the full original list.
            if (constraint != null && constraint.length() != 0) {

                List<HVI_Fuel_Log> filterList = new ArrayList<HVI_Fuel_Log>();
                // Matches by case-insensitive substring against vehicle number, name, quantity,
                // cost and bunker id, and adds a record once, at its first matching field. Only
                // bunker id is null-checked, so the other four fields must be non-null. For
                // example, the query ab matches vehicle number XAB-12.
                for (HVI_Fuel_Log p : partsList) {

                    if (p.getVehicle_number().toUpperCase().contains(
                            constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    } else if (p.getVehicle_name().toUpperCase().contains(
                            constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    } else if (p.getFuel_qty().toUpperCase().contains(
                            constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    } else if (p.getFuel_cost().toUpperCase().contains(
                            constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    }else if (p.getBunker_id()!= null && p.getBunker_id().toUpperCase().contains(
                            constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                }

                results.values = filterList;
                results.count = filterList.size();

            } else {
                results.values = partsListOrg;
                results.count = partsListOrg.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,FilterResults results) {

            // In both branches the result list becomes the displayed list and the view is
            // refreshed, so an empty result shows no rows.
            if (results.count == 0) {
                partsList = (List<HVI_Fuel_Log>) results.values;
                notifyDataSetChanged();
            } else {
                partsList = (List<HVI_Fuel_Log>) results.values;
                notifyDataSetChanged();

            }
        }
    }


}
