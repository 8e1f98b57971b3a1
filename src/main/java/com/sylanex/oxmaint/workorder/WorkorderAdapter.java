/*
 * Shows work orders as wo_row items, turns stored priority and status codes into labelled,
 * coloured chips, and filters rows by a search string. woModelList is the list being shown, and
 * binding, counting, getItem and removeItem all index it. woModelListFilter keeps the list passed
 * to the constructor. A filter run searches woModelList, so a second query narrows the previous
 * result unless resetData first points back at the full list. An empty query restores the full
 * list, and publishResults swaps in the result and redraws every row.
 */
package com.sylanex.oxmaint.workorder;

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

/**
 * Work order rows with a search filter (twin of service_order/SOAdapter). mode 1 is the full list
 * row (a row tap goes to the status listener); mode 2 is the picker (a row tap goes to the click
 * listener, the date line is hidden).
 */
public class WorkorderAdapter extends RecyclerView.Adapter<WorkorderAdapter.MyViewHolder> implements Filterable {
    /**
     * Both start as the same list object, so until a filter result replaces woModelList, changes
     * through one are seen through the other.
     */
    private List<HVI_Workorder> woModelList, woModelListFilter;
    private Context mContext;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private Filter oFilter;
    private int mode;

    public WorkorderAdapter(Context mContext, List<HVI_Workorder> woModelList, int mode) {
        this.woModelList = woModelList;
        this.woModelListFilter = woModelList;
        this.mContext = mContext;
        this.mode = mode;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wo_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Positions refer to the shown list, which after a search is the filtered result rather
        // than the full list.
        HVI_Workorder model = woModelList.get(position);
        holder.tv_wo_number.setText(model.getWo_number());
        holder.tv_title.setText(model.getWo_title());
        holder.tv_vehicle.setText(model.getVehicle_number());
        holder.tv_assign.setText(model.getAssigned_name());
        if (mode == 2)
            holder.tv_date.setVisibility(View.GONE);
        else
            holder.tv_date.setText(mContext.getString(R.string.due_by) + " " + model.getDue_date());

        // Priority codes: 1 low, 2 medium, 3 high.
        String priority_id = model.getWo_priority();
        // Comparing from the literal side handles a null code; any code other than 1, 2 or 3
        // leaves the priority text empty.
        if ("1".equals(priority_id)) {
            holder.chip_priority.setText(R.string.low);
            holder.chip_priority.setTextColor(mContext.getResources().getColor(R.color.green_lite));
        } else if ("2".equals(priority_id)) {
            holder.chip_priority.setText(R.string.medium);
            holder.chip_priority.setTextColor(mContext.getResources().getColor(R.color.yellow_lite));
        } else if ("3".equals(priority_id)) {
            holder.chip_priority.setText(R.string.high);
            holder.chip_priority.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            holder.chip_priority.setText("");
        }

        // Status codes: 0/8 requested, 1 open, 2 in progress, 3 on hold, 4 completed, 7 closed.
        String status_id = model.getWo_status();
        // The defaults cover status 1 and also any unlisted or null code, which therefore shows as
        // open in grey.
        int text = R.string.open, color = R.color.grey_lite;
        if ("0".equals(status_id) || "8".equals(status_id)) {
            text = R.string.wo_request;
            color = R.color.yellow_lite;
        } else if ("2".equals(status_id)) {
            text = R.string.in_progress;
            color = R.color.green_lite;
        } else if ("3".equals(status_id)) {
            text = R.string.wo_on_hold;
            color = R.color.red_lite;
        } else if ("4".equals(status_id)) {
            text = R.string.completed;
            color = R.color.blue_lite;
        } else if ("7".equals(status_id)) {
            text = R.string.wo_closed;
            color = R.color.grey_10;
        }
        holder.chip_status.setText(text);
        // ColorStateList.valueOf applies the one colour to every chip state, pressed and checked
        // included.
        holder.chip_status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(color)));
    }

    @Override
    public int getItemCount() {
        return woModelList.size();
    }

    /**
     * Being an inner class lets it read the adapter's mode and listener fields; listeners are
     * attached once per holder and read those fields at click time, so listeners set later still
     * take effect.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_wo_number, tv_title, tv_vehicle, tv_assign, tv_date, chip_priority;
        Chip chip_status;
        ImageView action;

        MyViewHolder(View view) {
            super(view);
            tv_wo_number = view.findViewById(R.id.tv_wo_number);
            tv_title = view.findViewById(R.id.tv_title);
            tv_vehicle = view.findViewById(R.id.tv_vehicle);
            tv_assign = view.findViewById(R.id.tv_assign);
            tv_date = view.findViewById(R.id.tv_date);
            chip_status = view.findViewById(R.id.chip_status);
            chip_priority = view.findViewById(R.id.chip_priority);
            action = view.findViewById(R.id.action);

            if (mode == 2) {
                action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_checkbox_select));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is passed as is, which is -1 (RecyclerView.NO_POSITION)
                        // while the item is being removed or a layout is pending.
                        if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (statusClickListener != null) statusClickListener.onClick(view, getAdapterPosition());
                    }
                });
            }
            // In both modes a tap on the action icon goes to the click listener; only the row tap
            // differs by mode.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Removes from whichever list is shown; with no filter applied that is the same object as the
     * full list, so the full list loses the item too.
     */
    public void removeItem(int position) {
        woModelList.remove(position);
        notifyItemRemoved(position);
    }

    public HVI_Workorder getItem(int position) {
        return woModelList.get(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    /**
     * Points the shown list back at the full list without notifying; a filter run follows.
     */
    public void resetData() {
        woModelList = woModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every search goes through the same filter instance.
        if (oFilter == null) {
            oFilter = new searchFilter();
        }
        return oFilter;
    }

    private class searchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence s) {
            FilterResults result = new FilterResults();
            if (s != null && s.length() != 0) {
                // Upper-casing both the query and each field makes matching case-insensitive; "ab"
                // matches a title "Tab 12" as "AB" inside "TAB 12".
                String q = s.toString().toUpperCase();
                List<HVI_Workorder> filterList = new ArrayList<HVI_Workorder>();
                for (HVI_Workorder p : woModelList) {
                    if (contains(p.getWo_number(), q) || contains(p.getWo_title(), q)
                            || contains(p.getVehicle_number(), q) || contains(p.getAssigned_name(), q)) {
                        filterList.add(p);
                    }
                }
                result.values = filterList;
                result.count = filterList.size();
            } else {
                // A null or empty query returns the full list with its size, undoing any earlier
                // narrowing.
                result.values = woModelListFilter;
                result.count = woModelListFilter.size();
            }
            return result;
        }

        private boolean contains(String field, String q) {
            // A null field never matches.
            return field != null && field.toUpperCase().contains(q);
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; the unchecked cast relies on performFiltering always
            // storing a List of HVI_Workorder in values.
            woModelList = (List<HVI_Workorder>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the row tap in mode 2 and the action icon tap in both modes.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Receives the row tap in mode 1 only.
     */
    public interface StatusClickListener {
        void onClick(View view, int position);
    }
}
