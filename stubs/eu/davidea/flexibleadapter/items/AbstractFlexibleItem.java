// Stand-in for the FlexibleAdapter list library's item base: an item names its layout, makes and
// binds its own view holder, and carries the draggable / selectable flags.
package eu.davidea.flexibleadapter.items;

import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public abstract class AbstractFlexibleItem<VH> {

    private boolean draggable;
    private boolean selectable = true;

    @Override
    public abstract boolean equals(Object o);

    public abstract int getLayoutRes();

    /** view is the RecyclerView the holder's layout is inflated for. */
    public abstract VH createViewHolder(View view, FlexibleAdapter adapter);

    public abstract void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);

    public void unbindViewHolder(FlexibleAdapter adapter, VH holder, int position) {
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
