package pereira.agnaldo.wallpaperchanger.adapter.item;

import android.content.Context;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Base of the app's list items: keeps the item's selection. The context is transient, so
 * subclasses stay Serializable.
 */
public abstract class BaseAdapterItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> {

    protected transient Context context;
    private boolean selected;

    public BaseAdapterItem(Context context) {
        this.context = context;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Frees what the item holds (bitmaps, loading tasks); nothing in the base.
     */
    public void relaseMemory() {
    }
}
