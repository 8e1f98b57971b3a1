/*
 * RecyclerView adapter that binds service request rows and filters them by text. getFilter runs
 * performFiltering on Filter's worker thread, and publishResults then swaps the shown list on the
 * UI thread. Taps on a row's action icon are passed through ItemClickListener with the holder's
 * current adapter position. getItem, removeItem and updateItem all index into the shown list, so
 * their positions refer to what is on screen.
 */
package com.sylanex.oxmaint.service_request;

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

/**
 * Keeps two lists. allRequests is the full list given at construction, and it is what is
 * searched. requestList is what is shown, and it is replaced by each filter result.
 */
public class ServiceRequestAdapter extends RecyclerView.Adapter<ServiceRequestAdapter.MyViewHolder> implements Filterable {
    private List<HVI_ServiceRequest> requestList, allRequests;
    private ItemClickListener clickListener;
    private Filter oFilter;
    private Context mContext;

    public ServiceRequestAdapter(Context context, List<HVI_ServiceRequest> requestList) {
        this.requestList = requestList;
        this.allRequests = requestList;
        mContext = context;
    }

    public HVI_ServiceRequest getItem(int position) {
        return requestList.get(position);
    }

    public void removeItem(int position) {
        // Removes the row from the shown list first, then uses the returned object to remove it
        // from the full list too. Before any filter, both fields are one list, so the second call
        // removes nothing more unless an equal element remains.
        allRequests.remove(requestList.remove(position));
        // Only that row is animated out; the rows after it shift up by one position.
        notifyItemRemoved(position);
    }

    public void addItem(HVI_ServiceRequest ob) { //adds a row to the list
        // Goes into the shown list only, which is also allRequests until a filter result replaces
        // requestList.
        requestList.add(ob);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_ServiceRequest ob) { //replaces the row at the given position
        requestList.set(position, ob);
        // The payload is not read anywhere here; the plain onBindViewHolder rebinds the whole row.
        notifyItemChanged(position, ob);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sr_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HVI_ServiceRequest model = requestList.get(position);
        holder.bind(model);
    }

    @Override
    public int getItemCount() {
        return requestList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5;
        ImageView action;
        Chip chip_status;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            chip_status = view.findViewById(R.id.chip_status);
            action = view.findViewById(R.id.action);

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() can be NO_POSITION (-1) while the layout is changing;
                    // such a tap is ignored.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) clickListener.onClick(view, getAdapterPosition());
                }
            });
        }

        void bind(HVI_ServiceRequest ob) {
            tv1.setText(ob.getRequest_number());
            tv2.setText(ob.getDescription());
            tv3.setText(ob.getCreated_by());
            tv4.setText(ob.getCreated_date());

            // Holders are reused, so tv5 is cleared for rows without a service order number.
            // Otherwise a previous row's number would stay.
            if(ob.getSo_number() != null) {
                tv5.setText(ob.getSo_number());
            }else {
                tv5.setText("");
            }

            String status = ob.getStatus();

            // Status codes: "1" is open (grey), "2" is in progress (green), "3" is complete
            // (blue). Any other value leaves the chip text and colour from the row this holder
            // showed before.
            if(status.equals("1")){
                chip_status.setText(R.string.open);
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_lite)));
            }else if(status.equals("2")){
                chip_status.setText(R.string.in_progress);
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
            }else if(status.equals("3")){
                chip_status.setText(R.string.complete);
                chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
            }
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void resetData() {
        // Does not notify; the filter call that follows in the activity publishes the result and
        // redraws.
        requestList = allRequests;
    }

    @Override
    public Filter getFilter() {
        // One Filter is created lazily and reused for every search.
        if (oFilter == null) {
            oFilter = new searchFilter();
        }
        return oFilter;
    }

    private class searchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            final List<HVI_ServiceRequest> results;
            // Matching compares upper-cased text. For example, "pump" keeps a row whose
            // description is "Pump leak". The else-if chain adds a row that matches several fields
            // only once.
            if (constraint != null && constraint.length() != 0) {
                results = new ArrayList<>();
                for (final HVI_ServiceRequest g : allRequests) {
                    if (g.getRequest_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(g);
                    }else if(g.getDescription().toUpperCase().contains(constraint.toString().toUpperCase())){
                        results.add(g);
                    }else if(g.getCreated_by().toUpperCase().contains(constraint.toString().toUpperCase())){
                        results.add(g);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                // An empty or null constraint returns allRequests itself, not a copy, so
                // afterwards the shown and full lists are the same object again.
                results = allRequests;
                oReturn.values = results;
                oReturn.count = allRequests.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches do the same thing: replace the shown list and redraw every row. An
            // empty result just shows no rows.
            if (results.count == 0) {
                requestList = (List<HVI_ServiceRequest>) results.values;
                notifyDataSetChanged();
            } else {
                requestList = (List<HVI_ServiceRequest>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
