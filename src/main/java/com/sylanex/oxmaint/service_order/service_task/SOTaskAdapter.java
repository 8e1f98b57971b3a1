/*
 * Feeds a RecyclerView with service order tasks, each row showing the name, the note and a status
 * chip. It keeps the list it is given and changes it in place through removeItem, addItem and
 * updateItem, notifying the view after each change. Taps on a row's action icon and status chip
 * are passed, with the row's adapter position, to listeners the host sets.
 */
package com.sylanex.oxmaint.service_order.service_task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.oxmaint.R;

import java.util.List;

public class SOTaskAdapter extends RecyclerView.Adapter<SOTaskAdapter.MyViewHolder> {
    private List<HVI_SO_Task> taskModelList;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private String[] status;
    private int[] status_color;
    private Context mContext;

    public SOTaskAdapter(Context context, List<HVI_SO_Task> list) {
        taskModelList = list;
        mContext = context;
        status = mContext.getResources().getStringArray(R.array.task_status);
        status_color = mContext.getResources().getIntArray(R.array.colorArray_lite);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.so_task_row, parent, false);
        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HVI_SO_Task model = taskModelList.get(position);
        holder.tv1.setText(model.getTask_name());
        holder.tv2.setText(model.getNote());
        // Status codes map "1" to open on grey, "2" to in progress on green and "3" to complete on
        // blue. Other values set no text or color. The status must be non-null because equals is
        // called on it.
        String sta = model.getStatus();
        if (sta.equals("1")) {
            holder.status.setText(R.string.open);
            holder.status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_lite)));
        } else if (sta.equals("2")) {
            holder.status.setText(R.string.in_progress);
            holder.status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_lite)));
        }
        if (sta.equals("3")) {
            holder.status.setText(R.string.complete);
            holder.status.setChipBackgroundColor(ColorStateList.valueOf(mContext.getResources().getColor(R.color.blue_lite)));
        }
    }

    @Override
    public int getItemCount() {
        return taskModelList.size();
    }

    /**
     * Position must be a valid index. Only that row is notified, and the rows after it shift up.
     */
    public void removeItem(int position) {
        taskModelList.remove(position);
        notifyItemRemoved(position);
    }

    public HVI_SO_Task getItem(int position) {
        return taskModelList.get(position);
    }

    /**
     * New items go to the top, index 0, and the whole list is redrawn.
     */
    public void addItem(HVI_SO_Task item) {
        taskModelList.add(0, item);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_SO_Task item) {
        // Replaces the row in place and passes the item as the change payload.
        taskModelList.set(position, item);
        notifyItemChanged(position, item);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2;
        Chip status;
        ImageView action;

        MyViewHolder(View row) {
            super(row);
            tv1 = row.findViewById(R.id.tv1);
            status = row.findViewById(R.id.status);
            tv2 = row.findViewById(R.id.tv2);
            action = row.findViewById(R.id.action);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When no listener is set, the tap is ignored. getAdapterPosition gives the
                    // row's current index, or -1 (NO_POSITION) while the row's layout is pending.
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusClickListener != null) {
                        statusClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public void setStatusClickListener(StatusClickListener listener) {
        statusClickListener = listener;
    }
}
