/*
 * Wires a click listener onto each item view once, when its holder is created, and routes clicks
 * to the current listener with the adapter position read at click time. onCreateViewHolder is
 * final, so subclasses create holders through onCreateClickableViewHolder.
 */
package com.drarevio.emotar.ui.misc;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter that reports a click on an item view to its listener, with the item's
 * position at the time of the click.
 */
public abstract class ClickableRecyclerAdapter<VH extends ClickableRecyclerAdapter.ClickableViewHolder>
        extends RecyclerView.Adapter<VH> {
    private RecyclerViewOnItemClickListener mListener;

    public ClickableRecyclerAdapter(RecyclerViewOnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Also takes effect for holders already created, since their click handler reads the field on
     * each click.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        mListener = listener;
    }

    public abstract VH onCreateClickableViewHolder(ViewGroup parent, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final VH holder = onCreateClickableViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, not captured at bind time, so an item moved since binding
                // reports its current position; clicks while it is NO_POSITION are dropped.
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(ClickableRecyclerAdapter.this, view, position);
                }
            }
        });
        return holder;
    }

    public static class ClickableViewHolder extends RecyclerView.ViewHolder {
        public ClickableViewHolder(View itemView) {
            super(itemView);
        }
    }
}
