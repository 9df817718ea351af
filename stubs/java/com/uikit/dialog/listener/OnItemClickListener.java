// Stand-in for the action-sheet library's item listener (com.uikit.dialog.listener).
package com.uikit.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
