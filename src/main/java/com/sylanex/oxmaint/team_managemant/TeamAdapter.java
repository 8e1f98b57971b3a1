/*
 * Binds team members to team_row items, with the name on tv1 and the email on tv2, and narrows
 * them through SearchFilter. Both lists start as the same reference passed in. publishResults
 * swaps teamList for the filter's result, while teamListFilter keeps the original, so an empty
 * query or resetData brings it back. Row taps reach the ItemClickListener set by setClickListener
 * with the adapter position, and do nothing if none is set.
 */
package com.sylanex.oxmaint.team_managemant;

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
 * Filterable adapter for team members (twin of ToolAdapter). teamList is what is shown, and
 * teamListFilter keeps the list passed in so the full view can be restored. The mode callers pass
 * ("single": one member is picked per tap) is kept as given.
 */
public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.MyViewHolder> implements Filterable {
    private List<HVI_AccessControl> teamList;
    /**
     * The full list as passed in. Nothing here reassigns it after construction.
     */
    private List<HVI_AccessControl> teamListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    private String mode;
    /**
     * Created lazily in getFilter, so every call after the first returns this same instance.
     */
    private Filter oFilter;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
        }

        void bind(final HVI_AccessControl model) {
            tv1.setText(model.getName());
            tv2.setText(model.getEmailid());

            // A new listener is set on every bind, replacing the one left on a recycled view, so a
            // tap reports the row's current position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    public TeamAdapter(Context mContext, List<HVI_AccessControl> list, String mode) {
        this.teamList = list;
        this.teamListFilter = list;
        this.mContext = mContext;
        this.mode = mode;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.team_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(teamList.get(position));
    }

    /**
     * Reads the shown list. After a search, index 0 is the first match, not the first member
     * passed in.
     */
    public HVI_AccessControl getItem(int id) {
        return teamList.get(id);
    }

    @Override
    public int getItemCount() {
        return teamList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Only the reference is swapped. The RecyclerView redraws only when something calls
     * notifyDataSetChanged.
     */
    public void resetData() {
        teamList = teamListFilter;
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
            // A null or empty query returns the whole original list, not the current subset.
            if (constraint == null || constraint.length() == 0) {
                results.values = teamListFilter;
                results.count = teamListFilter.size();
            } else {
                // Case-insensitive substring test on name, then user id, over the shown list.
                String query = constraint.toString().toUpperCase();
                // For example, the query "ann" becomes "ANN" and matches the name "Joanna" after
                // that name is upper-cased too.
                List<HVI_AccessControl> filterList = new ArrayList<>();
                for (HVI_AccessControl model : teamList) {
                    if ((model.getName() != null && model.getName().toUpperCase().contains(query))
                            || (model.getEmailid() != null && model.getEmailid().toUpperCase().contains(query))) {
                        filterList.add(model);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering runs on a worker thread and this runs on the UI thread. The cast
            // holds because both branches above store a List of HVI_AccessControl.
            teamList = (List<HVI_AccessControl>) results.values;
            notifyDataSetChanged();
        }
    }
}
