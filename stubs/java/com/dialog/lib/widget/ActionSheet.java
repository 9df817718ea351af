// Stand-in for the action-sheet library's ActionSheet (com.dialog.lib.widget): a centred list of
// items with chained style setters; see BaseSheet.
package com.dialog.lib.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;

import com.dialog.lib.listener.OnItemClickListener;

public class ActionSheet extends BaseSheet {
    private OnItemClickListener listener;

    public ActionSheet(Context context, String[] items) {
        super(context, items);
    }

    public ActionSheet layoutAnimation(LayoutAnimationController animation) {
        layoutAnimation = animation;
        return this;
    }

    public ActionSheet titleTextSize(float size) {
        titleTextSize = size;
        return this;
    }

    public ActionSheet titleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public ActionSheet itemTextSize(float size) {
        itemTextSize = size;
        return this;
    }

    public ActionSheet itemTextColor(int color) {
        itemTextColor = color;
        return this;
    }

    public ActionSheet cornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    public ActionSheet dividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public ActionSheet padding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
        return this;
    }

    public ActionSheet widthScale(float scale) {
        widthScale = scale;
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
    }
}
