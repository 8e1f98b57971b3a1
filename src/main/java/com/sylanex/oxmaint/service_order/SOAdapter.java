/*
 * Shows service orders as rows in a RecyclerView and narrows them with a text search. woModelList
 * holds the rows on screen, and woModelListFilter holds the full list that every search scans.
 * publishResults swaps woModelList for each search result, so the positions passed to getItem,
 * updateItem and removeItem count only the rows on screen. The source value decides how the date
 * line is shown and which of the two listeners a row tap reaches. Every tap hands the holder's
 * adapter position to a listener that the caller registers.
 */
package com.sylanex.oxmaint.service_order;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.oxmaint.R;

import java.util.ArrayList;
import java.util.List;

public class SOAdapter extends RecyclerView.Adapter<SOAdapter.MyViewHolder> implements Filterable {
    private List<HVI_ServiceOrder> woModelList , woModelListFilter;
    private Context mContext;
    private String[] status , priority;
    private int[] status_color;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Filter oFilter;
    /**
     * Compared only with 2 and 3, in binding and in MyViewHolder; any other value shows the due
     * date and sends row taps to statusClickListener.
     */
    private int source;

    public SOAdapter(Context mContext, List<HVI_ServiceOrder> woModelList , int source) {
        this.woModelList = woModelList;
        // Both fields start as the same list object. After a non-empty search, woModelList is a
        // new list, and removeItem takes the row out of the full list as well.
        this.woModelListFilter = woModelList;
        this.mContext = mContext;
        this.source = source;
        this.status = mContext.getResources().getStringArray(R.array.wo_status);
        this.status_color = mContext.getResources().getIntArray(R.array.colorArray_lite);
        this.priority = mContext.getResources().getStringArray(R.array.priority);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.so_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Reads from woModelList, so after a search the position counts only the rows that
        // matched.
        HVI_ServiceOrder model = woModelList.get(position);
        // A null name or address is printed as the text "null" by string concatenation.
        holder.tv_client.setText(model.getCustomer_name()+" - "+model.getCustomer_address());
        holder.tv_assign.setText(model.getAssigned_name());
        holder.tv_title.setText(model.getSo_title());
        holder.tv_wo_number.setText(model.getSo_number());
        String due = model.getDue_date();
        // source is fixed for each adapter, so a date view hidden for source 2 never needs to be
        // made visible again when a holder is recycled.
        if(source == 2)
            holder.tv_date.setVisibility(View.GONE);
        else if(source == 3){
            holder.tv_date.setText(mContext.getString(R.string.completed)+" "+mContext.getString(R.string.on)+" "+model.getCompletion_date());
        }else
            holder.tv_date.setText(mContext.getString(R.string.due_by)+" "+due);
        //set priority
        String priority_id = model.getSo_priority();
        // The priority is compared with the localized strings, so a stored value in another
        // language matches none of them; it is then shown as stored, in the title's colour. A
        // null priority throws here.
        if(priority_id.equals(mContext.getString(R.string.low))){
            holder.chip_priority.setText(mContext.getString(R.string.low));
            holder.chip_priority.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        }else if(priority_id.equals(mContext.getString(R.string.medium))){
            holder.chip_priority.setText(mContext.getString(R.string.medium));
            holder.chip_priority.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.yellow_lite)));
        }else if(priority_id.equals(mContext.getString(R.string.high))){
            holder.chip_priority.setText(mContext.getString(R.string.high));
            holder.chip_priority.setTextColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red)));
        }else{
            holder.chip_priority.setText(priority_id);
            holder.chip_priority.setTextColor(holder.tv_title.getTextColors());
        }
        // A null status throws here.
        String status_id = model.getSo_status();

        //SO Status : 1 = Open , 2 = In Progress , 3 = Completed;
        if(status_id.equals("1")){
            holder.chip_status.setText(R.string.open);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_lite)));
        }
        else if(status_id.equals("2")) {
            holder.chip_status.setText(R.string.in_progress);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        }
        else if(status_id.equals("3")) {
            holder.chip_status.setText(R.string.complete);
            holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the rows on screen, so the count follows the last search.
        return woModelList.size();
    }

    /**
     * An inner class, so it reads source, mContext and the two listener fields of the adapter.
     * Listeners are read at click time, so a listener set after the rows are built still gets the
     * clicks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_client,tv_date,tv_assign,tv_title,tv_wo_number,chip_priority;
        Chip chip_status;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv_client = view.findViewById(R.id.tv_client);
            tv_date = view.findViewById(R.id.tv_date);
            tv_assign = view.findViewById(R.id.tv_assign);
            tv_title = view.findViewById(R.id.tv_title);
            tv_wo_number = view.findViewById(R.id.tv_wo_number);
            chip_status = view.findViewById(R.id.chip_status);
            chip_priority = view.findViewById(R.id.chip_priority);
            action = view.findViewById(R.id.action);

            // With source 2, the row and the action icon both report to clickListener, and the
            // icon becomes a checkbox. Otherwise a row tap goes to statusClickListener and only
            // the icon goes to clickListener.
            if(source == 2){

                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkbox_select));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout
                        // is pending, and the listener receives that value as it is.
                        if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                    }
                });
            }else{
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (statusClickListener != null) statusClickListener.onClick(view, getAdapterPosition());
                    }
                });
            }
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null) clickListener.onClick(view,getAdapterPosition());
                }
            });

        }
    }

    /**
     * Removes by position from the rows on screen, then removes the same object from the full list
     * when a search has made the two lists different objects. The identity test keeps a single
     * shared list from losing two rows. Example: a search shows 2 of 10 rows; removeItem(1) drops
     * the second row shown and leaves 9 in the full list.
     */
    public void removeItem(int position) {
        HVI_ServiceOrder removed = woModelList.remove(position);
        if (woModelListFilter != woModelList) woModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    /**
     * Appends to the list on screen; when no search has replaced it, that is also the full list.
     * notifyDataSetChanged rebinds every row.
     */
    public void addItem(HVI_ServiceOrder woModel) {
        woModelList.add(woModel);
        notifyDataSetChanged();
    }


    /**
     * Replaces the entry only in the list on screen. w goes as the change payload, but only the
     * two-argument onBindViewHolder is overridden, so the row is bound in full.
     */
    public void updateItem(int pos, HVI_ServiceOrder w) {
        woModelList.set(pos,w);
        notifyItemChanged(pos,w);
    }

    public HVI_ServiceOrder getItem(int position){
        return woModelList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
    public void setStatusClickListener(StatusClickListener statusClickListener){
        this.statusClickListener = statusClickListener;
    }

    /**
     * Points back at the full list without any notify call, so the caller must trigger a redraw.
     */
    public void resetData() {
        woModelList = woModelListFilter;
    }


    @Override
    public Filter getFilter() {
        // Built once and then reused for every query.
        if(oFilter == null) {
            oFilter = new seaerchFilter();
        }

        return oFilter;
    }

    private class seaerchFilter extends Filter{
        /**
         * Filter runs this method on a worker thread and publishResults on the main thread, so the
         * adapter's list changes only in publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence s) {

            FilterResults result = new FilterResults();
            // A null or empty query returns the full list object itself, not a copy.
            if(s != null && s.length() != 0){
                List<HVI_ServiceOrder> filterList = new ArrayList<HVI_ServiceOrder>();
                // Every query searches the full list, not the rows the last query left.
                for(HVI_ServiceOrder p : woModelListFilter){
                    // Each field is compared in upper case, so "hi" matches priority "High".
                    // Number, priority and title are not null-checked and throw when null. The
                    // else-if chain adds a row once even when several fields match.
                    if (p.getSo_number().toUpperCase().contains(s.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                    else if (p.getSo_priority().toUpperCase().contains(s.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                    else if (p.getSo_title().toUpperCase().contains(s.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                    else if (p.getAssigned_id() != null && p.getAssigned_id().toUpperCase().contains(s.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                    else if (p.getAssigned_name() != null && p.getAssigned_name().toUpperCase().contains(s.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                    else if (p.getDescription() != null && p.getDescription().toUpperCase().contains(s.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                    else if (p.getCustomer_name() != null && p.getCustomer_name().toUpperCase().contains(s.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                    else if (p.getCustomer_address() != null && p.getCustomer_address().toUpperCase().contains(s.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                }
                result.values = filterList;
                result.count = filterList.size();
            }
            else{
                result.values = woModelListFilter;
                result.count = woModelListFilter.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches assign and redraw, so zero matches show an empty list instead of
            // keeping the earlier rows.
            if(results.count == 0){

                woModelList = (List<HVI_ServiceOrder>)results.values;
                notifyDataSetChanged();
            }
            else{
                woModelList = (List<HVI_ServiceOrder>)results.values;
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Both interfaces receive the adapter position taken at click time, which counts only the rows
     * on screen.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }
    public interface StatusClickListener {
        void onClick(View view, int position);
    }
}
