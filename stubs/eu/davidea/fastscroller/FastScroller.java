// Stand-in for the FlexibleAdapter list library's fast scroller: a FrameLayout holding a handle that
// follows the list's scroll and, when dragged, scrolls the list to the matching position.
package eu.davidea.fastscroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Unlike the library's FastScroller, this stub has no auto-hide, colour setters or scroll-state
 * listeners; the handle only follows the list and drives it.
 */
public class FastScroller extends FrameLayout {

    private View handle;
    private RecyclerView recyclerView;
    private boolean dragging;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            if (!dragging && handle != null && range > 0) {
                setHandlePosition((float) rv.computeVerticalScrollOffset() / range);
            }
        }
    };

    public FastScroller(Context context) {
        super(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setViewsToUse(int layout, int bubbleTextViewId, int handleImageViewId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        // The bubble would show a label for the position; no label is supplied, so it stays hidden.
        View bubble = findViewById(bubbleTextViewId);
        if (bubble != null) {
            bubble.setVisibility(GONE);
        }
        handle = findViewById(handleImageViewId);
        handle.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            dragging = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            if (dragging) {
                View track = (View) handle.getParent();
                int[] location = new int[2];
                track.getLocationOnScreen(location);
                float proportion = Math.max(0f, Math.min(1f, (event.getRawY() - location[1]) / track.getHeight()));
                setHandlePosition(proportion);
                scrollTo(proportion);
            }
            return true;
        });
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void setHandlePosition(float proportion) {
        View track = (View) handle.getParent();
        handle.setY(proportion * (track.getHeight() - handle.getHeight()));
    }

    private void scrollTo(float proportion) {
        int count = recyclerView != null && recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
        if (count > 0) {
            int position = Math.min(count - 1, (int) (proportion * count));
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }
}
