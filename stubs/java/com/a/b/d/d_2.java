// Stand-in for the action-sheet library's ActionSheet in its renamed copy (com.a.b.d.d_2 as the
// app calls it): a centred list of items with chained style setters, named by letter:
// a(String) title, a(boolean) title shown, a(LayoutAnimationController), a(float) title text
// size, a(int) title colour, d(float) item text size, f(int) item colour, b(float) corner
// radius, d(int) divider colour, a(int,int,int,int) padding, g(float) width scale, a(b_2)
// listener. See com.dialog.lib.widget.BaseSheet.
package com.a.b.d;

import android.content.Context;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;

import com.a.b.b.b_2;
import com.dialog.lib.widget.BaseSheet;

public class d_2 extends BaseSheet {
    private b_2 listener;

    public d_2(Context context, String[] items) {
        super(context, items);
    }

    public d_2 a(String title) {
        titleText = title;
        return this;
    }

    public d_2 a(boolean shown) {
        titleShown = shown;
        return this;
    }

    public d_2 a(LayoutAnimationController animation) {
        layoutAnimation = animation;
        return this;
    }

    public d_2 a(float size) {
        titleTextSize = size;
        return this;
    }

    public d_2 a(int color) {
        titleTextColor = color;
        return this;
    }

    public d_2 d(float size) {
        itemTextSize = size;
        return this;
    }

    public d_2 f(int color) {
        itemTextColor = color;
        return this;
    }

    public d_2 b(float radius) {
        cornerRadius = radius;
        return this;
    }

    public d_2 d(int color) {
        dividerColor = color;
        return this;
    }

    public d_2 a(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
        return this;
    }

    public d_2 g(float scale) {
        widthScale = scale;
        return this;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.a(parent, view, position, id);
        }
    }
}
