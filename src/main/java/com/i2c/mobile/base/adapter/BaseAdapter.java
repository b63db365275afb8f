package com.i2c.mobile.base.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the framework's list adapters. Binding a BaseRecycleViewHolder (re)configures the row's
 * widgets from the holder's property map, so subclasses call super.onBindViewHolder first.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseRecycleViewHolder) {
            ((BaseRecycleViewHolder<?>) holder).applyWidgetProperties();
        }
    }
}
