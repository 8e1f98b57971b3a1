/*
 * Shows labor codes in a RecyclerView and narrows them with a text search. laborList is the list
 * every position refers to (binding, getItem, removal and updates), and publishResults replaces it
 * with each search result, while laborListFilter keeps the list given to the constructor. Until a
 * result is published both fields are the same list object, so edits also change the kept full
 * list; resetData points laborList back to it.
 */
package com.sylanex.oxmaint.labor_code;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.oxmaint.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable adapter for the labor code list. laborList is what is shown, and laborListFilter
 * keeps the list passed in so the full view can be restored.
 */
public class LaborCodeAdapter extends RecyclerView.Adapter<LaborCodeAdapter.MyViewHolder> implements Filterable {
    private List<HVI_Labor> laborList;
    private List<HVI_Labor> laborListFilter;
    /**
     * Optional; row clicks are ignored while it is null.
     */
    private ItemClickListener clickListener;
    private Context mContext;
    /**
     * Built on first use and reused for every later query.
     */
    private Filter oFilter;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
        }

        void bind(final HVI_Labor model) {
            tv1.setText(model.getLabor_code());
            tv2.setText(model.getLabor_rate());
            tv3.setText(model.getDescription());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows removals since binding; it
                    // can be RecyclerView.NO_POSITION (-1) while a layout is pending.
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    public LaborCodeAdapter(Context mContext, List<HVI_Labor> laborList) {
        this.laborList = laborList;
        this.laborListFilter = laborList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.labor_code_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(laborList.get(position));
    }

    /**
     * Indexes the list shown, so a click position maps into the current search result.
     */
    public HVI_Labor getItem(int id) {
        return laborList.get(id);
    }

    public void removeItem(int position) {
        laborList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_Labor item) {
        laborList.add(item);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_Labor item) {
        laborList.set(position, item);
        notifyItemChanged(position, item);
    }

    @Override
    public int getItemCount() {
        return laborList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void resetData() {
        // Sends no change notification; the caller has to refresh the view.
        laborList = laborListFilter;
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null)
            oFilter = new SearchFilter();
        return oFilter;
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            // An empty or null query restores the full kept list.
            if (constraint == null || constraint.length() == 0) {
                results.values = laborListFilter;
                results.count = laborListFilter.size();
            } else {
                // Both sides are upper-cased, so "ab" matches the code "LAB-1".
                String query = constraint.toString().toUpperCase();
                List<HVI_Labor> filterList = new ArrayList<>();
                // Case-insensitive substring match on code, rate, then description.
                for (HVI_Labor model : laborList) {
                    if (model.getLabor_code() != null && model.getLabor_code().toUpperCase().contains(query)) {
                        filterList.add(model);
                    } else if (model.getLabor_rate() != null && model.getLabor_rate().toUpperCase().contains(query)) {
                        filterList.add(model);
                    } else if (model.getDescription() != null && model.getDescription().toUpperCase().contains(query)) {
                        filterList.add(model);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread, so
            // the list swap and the notify happen on the UI thread.
            laborList = (List<HVI_Labor>) results.values;
            notifyDataSetChanged();
        }
    }
}
