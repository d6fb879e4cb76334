// Stand-in for the FAB reveal menu library's listener: told which menu entry was picked.
package com.hlab.fabrevealmenu.listeners;

import android.view.View;

public interface OnFABMenuSelectedListener {
    void onMenuItemSelected(View view, int id);
}
