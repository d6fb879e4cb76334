// Stand-in for the FAB reveal menu library's view: a list of entries (icon + title) that a click on
// the anchor view opens or closes above the anchor; picking entry i reports i and closes the menu.
package com.hlab.fabrevealmenu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.model.FABMenuItem;

import java.util.ArrayList;

public class FABRevealMenu extends FrameLayout {

    private final LinearLayout menu;
    private View anchor;
    private OnFABMenuSelectedListener listener;

    public FABRevealMenu(Context context) {
        this(context, null);
    }

    public FABRevealMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        menu.setElevation(dp(8));
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        // A click outside the entries closes the menu. Invisible rather than gone, so it is laid out.
        setOnClickListener(v -> closeMenu());
        setVisibility(INVISIBLE);
    }

    public void setMenuItems(ArrayList<FABMenuItem> items) {
        menu.removeAllViews();
        int padding = dp(16);
        for (int i = 0; i < items.size(); i++) {
            final int id = i;
            TextView row = new TextView(getContext());
            row.setText(items.get(i).getTitle());
            row.setCompoundDrawablesWithIntrinsicBounds(items.get(i).getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding / 2, padding * 2, padding / 2);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMenuItemSelected(v, id);
                }
                closeMenu();
            });
            menu.addView(row);
        }
    }

    public void bindAnchorView(View anchor) {
        this.anchor = anchor;
        anchor.setOnClickListener(v -> {
            if (getVisibility() == VISIBLE) {
                closeMenu();
            } else {
                openMenu();
            }
        });
    }

    public void setOnFABMenuSelectedListener(OnFABMenuSelectedListener listener) {
        this.listener = listener;
    }

    private void openMenu() {
        // The menu's bottom right corner goes to the anchor's top right corner.
        int[] anchorLocation = new int[2];
        int[] location = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        getLocationInWindow(location);
        LayoutParams params = (LayoutParams) menu.getLayoutParams();
        params.rightMargin = location[0] + getWidth() - anchorLocation[0] - anchor.getWidth();
        params.bottomMargin = location[1] + getHeight() - anchorLocation[1];
        menu.setLayoutParams(params);
        setVisibility(VISIBLE);
    }

    private void closeMenu() {
        setVisibility(INVISIBLE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
