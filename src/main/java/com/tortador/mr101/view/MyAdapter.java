package com.tortador.mr101.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list it does not copy: changes made to the list show after
 * notifyDataSetChanged. Each row gets a new holder from getHolder, since holders keep the bean or
 * position they were built with.
 */
public abstract class MyAdapter<T> extends BaseAdapter {

    private List<T> data;

    public MyAdapter(List<T> data) {
        this.data = data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public abstract BaseHolder<T> getHolder(int position);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: its holder would act on another row's bean.
        BaseHolder<T> holder = getHolder(position);
        holder.setData(getItem(position));
        return holder.getRootView();
    }
}
