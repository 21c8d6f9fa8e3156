package com.tortador.mr101.view;

import android.view.View;

/**
 * One list row: builds its view in initView and fills it in refreshView. The view is built on the
 * first getRootView call, so subclasses may set their own fields after super() first.
 */
public abstract class BaseHolder<T> {

    private View rootView;

    public abstract View initView();

    public abstract void refreshView(T data);

    public View getRootView() {
        if (rootView == null) {
            rootView = initView();
            rootView.setTag(this);
        }
        return rootView;
    }

    /**
     * Shows the data in the row; builds the view first if needed.
     */
    public void setData(T data) {
        getRootView();
        refreshView(data);
    }
}
