/*
 * Binds HVI_Tools_History records to the rows of a RecyclerView and narrows them by search text.
 * Two list references are kept: one for the rows on screen and one for the full set, and both
 * point at the same list object until a filter publishes a new one. performFiltering always scans
 * the full set on a worker thread, and publishResults swaps the displayed reference and redraws.
 * Positions passed to getItem, removeItem and the click callback all index the displayed list, so
 * they refer to filtered rows while a search is active.
 */
package com.sylanex.oxmaint.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.oxmaint.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsHistoryAdapter extends RecyclerView.Adapter<ToolsHistoryAdapter.MyViewHolder> implements Filterable {

    /**
     * The list the rows are drawn from, and the one getItemCount, getItem and onBindViewHolder
     * read.
     */
    private List<HVI_Tools_History> toolsHistoryList;
    /**
     * Despite its name, this is the full, unfiltered list that every search runs against and that
     * resetData restores.
     */
    private List<HVI_Tools_History> toolsHistoryListFilter;
    private ItemClickListener clickListener;
    private Filter oFilter;
    private Context mContext;

    /**
     * Both references start as the caller's own list object, so in-place changes the caller makes,
     * such as ToolsHistoryList sorting it, show up in the rows.
     */
    public ToolsHistoryAdapter(Context context, List<HVI_Tools_History> _toolsHistoryList) {
       this.toolsHistoryList = _toolsHistoryList;
       this.toolsHistoryListFilter = _toolsHistoryList;
       this.mContext = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5;
        Chip chip_action;
        ImageView action;

        MyViewHolder(View itemView) {
            super(itemView);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            tv4 = (TextView) itemView.findViewById(R.id.tv4);
            tv5 = (TextView) itemView.findViewById(R.id.tv5);
            chip_action = itemView.findViewById(R.id.chip_action);
            action = (ImageView) itemView.findViewById(R.id.action);
            // The listener is looked up on each click, so setClickListener can run after the
            // holders exist. getAdapterPosition gives the row's current position in the displayed
            // list at the moment of the click.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tools_history_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        HVI_Tools_History item = toolsHistoryList.get(position);
        // Concatenating with "" turns a null value into the text "null". For example, a missing
        // quantity shows as "null", not as an empty field.
        holder.tv1.setText(item.getSerial_number() +" - "+ item.getTool_name()+"");
        holder.tv2.setText(item.getQuantity()+"");
        holder.tv3.setText(" - "+item.getCheck_out_time()+"");

        if (item.getCheck_in_time()==null){
            holder.tv4.setText(" -");
        }else{
            holder.tv4.setText(" - "+item.getCheck_in_time()+"");
        }

        if (item.getSite()==null){
            holder.tv5.setText(" -");
        }else{
            holder.tv5.setText(" - "+item.getSite()+"");
        }

        // Only the exact string "1" selects the red Checked-Out chip; every other value gets the
        // green Checked-In chip.
        if (item.getStatus().equals("1")){

            holder.chip_action.setText("Checked-Out");
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_lite)));
        }else{
            holder.chip_action.setText("Checked-In");
            holder.chip_action.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        }

    }

    @Override
    public int getItemCount() {
            return toolsHistoryList.size();
    }

    /**
     * Removes from the displayed list and from the full one, so clearing a search does not bring
     * the row back. notifyItemRemoved keeps the other rows in place and animates the gap.
     */
    public void removeItem(int position) {
        toolsHistoryListFilter.remove(toolsHistoryList.remove(position));
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
    }

    /**
     * Appends to the displayed list only. Before any filter has run, that is the same object as
     * the full list, and notifyDataSetChanged redraws every row.
     */
    public void addItem(HVI_Tools_History item) {
        toolsHistoryList.add(item);
        notifyDataSetChanged();
    }

    /**
     * The position counts within the displayed list, so during a search it picks the n-th matching
     * row, not the n-th record overall.
     */
    public HVI_Tools_History getItem(int pos) {
        return toolsHistoryList.get(pos);
    }


    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Points the displayed list back at the full list; the filter itself always searches the full
     * list.
     */
    public void resetData() {
        toolsHistoryList = toolsHistoryListFilter;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every search.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }

        return oFilter;
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // This runs on a worker thread over the full list. The query and the fields are
            // upper-cased before matching. A row matches if its serial number, tool name,
            // check-out time or customer contains the text, in any case.
            if (constraint != null && constraint.length() != 0) {
                List<HVI_Tools_History> filterList = new ArrayList<>();

                for (HVI_Tools_History p : toolsHistoryListFilter) {
                    // Each check upper-cases both sides, so a query of "dr" matches a tool name of
                    // "Drill". The else-if chain adds a row at most once, even when several fields
                    // match.
                    if (p.getSerial_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    }else if (p.getTool_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    }else if (p.getCheck_out_time().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    }else if (p.getCustomer()!=null && p.getCustomer().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            } else {

                // An empty or null query returns the full list object itself, not a copy. After
                // that, both references point at the same list again.
                results.values = toolsHistoryListFilter;
                results.count = toolsHistoryListFilter.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the main thread. Both branches replace the displayed list and redraw; the
            // cast is unchecked because FilterResults.values is typed as Object.
            if (results.count == 0) {

                toolsHistoryList = (List<HVI_Tools_History>) results.values;
                notifyDataSetChanged();

            } else {

                toolsHistoryList = (List<HVI_Tools_History>) results.values;
                notifyDataSetChanged();

            }
        }
    }

}
