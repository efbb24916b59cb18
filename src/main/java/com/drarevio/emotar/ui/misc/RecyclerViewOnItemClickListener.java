/*
 * Receives item clicks from a ClickableRecyclerAdapter, with the adapter and the clicked position.
 */
package com.drarevio.emotar.ui.misc;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface RecyclerViewOnItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, View view, int position);
}
