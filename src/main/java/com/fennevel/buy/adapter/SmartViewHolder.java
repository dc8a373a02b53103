package com.fennevel.buy.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of BaseRecyclerAdapter.
 */
public class SmartViewHolder extends RecyclerView.ViewHolder {

    public SmartViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    /**
     * Receives a tap on a row and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
