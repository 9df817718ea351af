// Stand-in for the action-sheet library's ActionSheetDialog in its com.ui.dialog copy: a list of
// items at the bottom of the screen; see com.dialog.lib.widget.BaseSheet.
package com.ui.dialog.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dialog.lib.widget.BaseSheet;
import com.ui.dialog.listener.OnItemClickListener;

public class ActionSheetDialog extends BaseSheet {
    private OnItemClickListener listener;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context, items);
        atBottom = true;
    }

    public ActionSheetDialog showTitle(boolean shown) {
        titleShown = shown;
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
