// Stand-in for the action-sheet library's item listener in its renamed copy (com.a.b.b.b_2 as
// the app calls it): a(..) = onItemClick.
package com.a.b.b;

import android.view.View;
import android.widget.AdapterView;

public interface b_2 {
    void a(AdapterView<?> parent, View view, int position, long id);
}
