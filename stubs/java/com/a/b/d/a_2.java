// Stand-in for the action-sheet library's ActionSheetDialog in its renamed copy (com.a.b.d.a_2 as
// the app calls it): a list of items at the bottom of the screen; a(boolean) title shown,
// a(b_2) listener. See com.dialog.lib.widget.BaseSheet.
package com.a.b.d;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.a.b.b.b_2;
import com.dialog.lib.widget.BaseSheet;

public class a_2 extends BaseSheet {
    private b_2 listener;

    public a_2(Context context, String[] items, View animateView) {
        super(context, items);
        atBottom = true;
    }

    public a_2 a(boolean shown) {
        titleShown = shown;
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
