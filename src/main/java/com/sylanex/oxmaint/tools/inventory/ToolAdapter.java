/*
 * Binds tool records to tool_row views in a RecyclerView and supports text search. It keeps two
 * lists: toolModelList is what the rows show and what positions index, while toolModelListFilter
 * holds the full set; both start as the same list passed in. The search filter scans the full list
 * and replaces the shown list with its result, and resetData points the shown list back at the
 * full one. Row taps go to a single ItemClickListener with the position in the shown list.
 */
package com.sylanex.oxmaint.tools.inventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.oxmaint.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.MyViewHolder>implements Filterable {
    /**
     * List currently displayed; reassigned by search results and by resetData.
     */
    private List<HVI_Tools> toolModelList;
    /**
     * Full list that every search scans; the filter reads it but never reassigns it.
     */
    private List<HVI_Tools> toolModelListFilter;
    private ItemClickListener clickListener;
    private Context mContext;
    private Filter oFilter;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1,tv2,tv3,tv4;
        ImageView tool_image;

        MyViewHolder(View view) {
            super(view);
            tv1                 = (TextView) view.findViewById(R.id.tv1);
            tv2                 = (TextView) view.findViewById(R.id.tv2);
            tv3                 = (TextView) view.findViewById(R.id.tv3);
            tv4                 = (TextView) view.findViewById(R.id.tv4);
            tool_image           = (ImageView) view.findViewById(R.id.tool_image);
        }

        /**
         * Fills the four text views and shows the image only when the path is non-null and
         * non-empty, hiding the view otherwise so a recycled row does not keep showing a previous
         * picture. The click position is read at tap time, so it reflects the current shown list.
         */
        void bind(final HVI_Tools model) {
            tv1.setText(model.getSerial_number());
            tv2.setText(model.getTool_name());
            tv3.setText(model.getQuantity());
            tv4.setText(model.getManufacture());

            String imagePath = model.getImage();
            if (imagePath!=null && !imagePath.equals("")){
                Picasso.get().load(imagePath).into(tool_image);
                tool_image.setVisibility(View.VISIBLE);
            } else {
                tool_image.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    public ToolAdapter(Context mContext, List<HVI_Tools> toolList) {
        this.toolModelList = toolList;
        this.toolModelListFilter = toolList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tool_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HVI_Tools model = toolModelList.get(position);
        holder.bind(model);
    }

    /**
     * Indexes the shown list, so positions from click callbacks map to the tool the user sees
     * while a search is active.
     */
    public HVI_Tools getItem(int id) {
        return toolModelList.get(id);
    }

    public void removeItem(int position) {
        // A search shows a copy, so the tool also leaves the full list that resetData restores.
        toolModelListFilter.remove(toolModelList.remove(position));
        notifyItemRemoved(position);
    }

    /**
     * Appends to the shown list only and redraws every row.
     */
    public void addItem(HVI_Tools tool){
        toolModelList.add(tool);
        notifyDataSetChanged();
    }

    /**
     * Replaces the shown entry and passes the item as the change payload.
     */
    public void updateItem(int position, HVI_Tools item) {
        toolModelList.set(position, item);
        notifyItemChanged(position, item);
    }

    @Override
    public int getItemCount() {
        return toolModelList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * No redraw here; the next filter call publishes a list and notifies.
     */
    public void resetData() {
        toolModelList = toolModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // Built on first use and reused for every later query.
        if (oFilter == null)
            oFilter = new seaerchFilter();

        return oFilter;
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            // A null or empty query returns the full list as the result.
            if (constraint == null || constraint.length() == 0) {

                results.values = toolModelListFilter;
                results.count = toolModelListFilter.size();

            } else {
                List<HVI_Tools> filterList = new ArrayList<>();
                // The search runs over the full list, so a changed or shorter query finds every
                // match. Matching is a case-insensitive substring test on serial
                // number, then name, then quantity, and each row is added at most once. Serial
                // number and name must be non-null; only quantity is null-checked.
                for (HVI_Tools model : toolModelListFilter) {
                    if (model.getSerial_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(model);
                        continue;
                    } else if (model.getTool_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(model);
                        continue;
                    } else if (model.getQuantity()!=null && model.getQuantity().toUpperCase().contains(constraint.toString().toUpperCase())) {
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
            // Android calls this on the main thread after performFiltering; both branches swap in
            // the result list and redraw, so zero matches shows an empty list.
            if (results.count == 0) {
                toolModelList = (List<HVI_Tools>) results.values;
                notifyDataSetChanged();
            } else {
                toolModelList = (List<HVI_Tools>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
