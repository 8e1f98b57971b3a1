/*
 * Binds service requests to kiosk_row views in a RecyclerView and supports search through
 * Filterable. It keeps two references: teamModelList is what is shown and indexed by position, and
 * teamModelListFilter is the full list that searches run over. Both start as the same list object,
 * and a search swaps the shown reference for a new list of matches. Clicks on a row's action icon
 * reach the listener set through setClickListener with the adapter position, which refers to the
 * shown list.
 */
package com.sylanex.oxmaint.kiosk;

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
import com.sylanex.oxmaint.service_request.HVI_ServiceRequest;

import java.util.ArrayList;
import java.util.List;

public class KioskAdapter extends RecyclerView.Adapter<KioskAdapter.MyViewHolder> implements Filterable{

    /**
     * The shown rows; getItem, removeItem, updateItem and binding all index this list.
     */
    private List<HVI_ServiceRequest> teamModelList;
    /**
     * Full list that searches run over; before any search it is the same object as teamModelList,
     * so a change through one shows in the other.
     */
    private List<HVI_ServiceRequest> teamModelListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter oFilter;
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public KioskAdapter(Context context, List<HVI_ServiceRequest> pModelList) {
        this.teamModelList = pModelList;
        // Both fields point at the caller's list, so the adapter shares that list rather than
        // holding its own.
        this.teamModelListFilter = pModelList;
        this.mContext = context;
    }

    public HVI_ServiceRequest getItem(int id) {
        return teamModelList.get(id);
    }

    /**
     * Positions refer to the shown list, which after a search holds only the matches. The request
     * also leaves the full list, so clearing the search does not bring it back.
     */
    public void removeItem(int position) {
        teamModelListFilter.remove(teamModelList.remove(position));
        notifyItemRemoved(position);
    }

    public void addItem(HVI_ServiceRequest model) {
        // Adds to the shown list only. While a search is showing, the new request is not in the
        // full list, so it drops out when the search is cleared.
        teamModelList.add(model);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_ServiceRequest model){
        // Replaces the entry in the shown list, which is the full list before a search and only
        // the match list after one; the model goes to notifyItemChanged as the payload.
        teamModelList.set(position,model);
        notifyItemChanged(position,model);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kiosk_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HVI_ServiceRequest model = teamModelList.get(position);
        holder.bind(model);
    }

    @Override
    public int getItemCount() {
        return teamModelList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1,tv2,tv3,tv4;
        ImageView action;
        Chip chip_status;

        MyViewHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
            chip_status = itemView.findViewById(R.id.chip_status);
            action = itemView.findViewById(R.id.action);

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout
                    // change is pending, and that value is passed on unchanged.
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });
        }

        void bind(HVI_ServiceRequest model) {
            tv1.setText(model.getRequest_number());
            tv2.setText(model.getDescription());
            tv3.setText(model.getCreated_by());

            // Status "1" is open, "2" is in progress and "3" is complete. Only "1" and "3" fill
            // the date line; "2" clears it, as the row may show an earlier request's date.
            String status = model.getStatus();
            // A status other than these three leaves the chip and the date line as they were from
            // the row's previous use.
            if(status.equals("1")){
                chip_status.setText(R.string.open);
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
                tv4.setText(mContext.getString(R.string.created_date) +" "+ model.getCreated_date());
            }else if(status.equals("2")){
                chip_status.setText(R.string.in_progress);
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
                tv4.setText("");
            }else if(status.equals("3")){
                chip_status.setText(R.string.complete);
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
                tv4.setText(mContext.getString(R.string.completion_date) +" "+ model.getCompleted_date());
            }
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void resetData() {
        // Points the shown list back at the full list without notifying the RecyclerView, so rows
        // on screen change only at the next notify call.
        teamModelList = teamModelListFilter;
    }
    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new searchFilter();
        }
        return oFilter;
    }
    private class searchFilter extends Filter {

        /**
         * Case-insensitive substring match on request number, then description, then creator. The
         * else-if chain adds each row at most once. It searches the full list, so a changed or
         * shorter search finds every match. An empty or null constraint returns the full list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                List<HVI_ServiceRequest> tempList = new ArrayList<>();
                // match on request number, description or creator
                for (HVI_ServiceRequest user : teamModelListFilter) {
                    // Both sides are uppercased for each comparison, so "sr10" matches "SR1001" on
                    // the request number.
                    if (user.getRequest_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(user);
                    }
                    else if (user.getDescription().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(user);
                    }
                    else if (user.getCreated_by().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(user);
                    }
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                // Returns the full list object itself, so the shown list becomes the same
                // reference again.
                filterResults.values = teamModelListFilter;
                filterResults.count = teamModelListFilter.size();
            }
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Whatever the count, the shown list becomes the result and every row is redrawn, so
            // zero matches show an empty list. The filtering above runs on a worker thread and
            // this method runs on the UI thread, so the swap happens on the UI thread.
            if (results.count == 0) {
                teamModelList = (List<HVI_ServiceRequest>) results.values;
                notifyDataSetChanged();
            } else {
                teamModelList = (List<HVI_ServiceRequest>) results.values;
                notifyDataSetChanged();
            }
        }
    }



}
