/*
 * Subclasses implement only the three-argument onBindViewHolder, which receives the model for each
 * position. The list is copied in the constructor, so changes to the caller's collection show up
 * only after refresh or loadMore.
 */
package com.fennevel.buy.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennevel.buy.adapter.SmartViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over its own copy of a list, one layoutId row per item; item taps go to
 * the OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> {

    private final int mLayoutId;
    private final List<T> mList = new ArrayList<>();
    private SmartViewHolder.OnItemClickListener mListener;

    public BaseRecyclerAdapter(Collection<T> collection, int layoutId) {
        // A null collection throws here.
        mList.addAll(collection);
        mLayoutId = layoutId;
    }

    protected abstract void onBindViewHolder(SmartViewHolder holder, T model, int position);

    @NonNull
    @Override
    public SmartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final SmartViewHolder holder = new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false));
        // The click listener is set once per holder, not on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because a holder is rebound to other rows.
                // NO_POSITION means the item was removed or a layout is still pending.
                int position = holder.getAdapterPosition();
                // Without a listener, taps are ignored.
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SmartViewHolder holder, int position) {
        // Maps the adapter position to its model before delegating to the subclass.
        onBindViewHolder(holder, mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public SmartViewHolder.OnItemClickListener getOnItemClickListener() {
        return mListener;
    }

    public void setOnItemClickListener(SmartViewHolder.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the items with collection.
     */
    public void refresh(Collection<T> collection) {
        mList.clear();
        mList.addAll(collection);
        // Every row is rebound, not just the changed range.
        notifyDataSetChanged();
    }

    /**
     * Appends collection after the current items.
     */
    public void loadMore(Collection<T> collection) {
        mList.addAll(collection);
        // Appended rows also trigger a full rebind rather than a ranged insert notification.
        notifyDataSetChanged();
    }
}
