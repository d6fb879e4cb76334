/*
 * List adapter on FlexibleAdapter that keeps its items unique by equals(), finds them by
 * toString(), and reads or clears selection through the flags that BaseAdapterItem items hold.
 * Items of any other type count as unselected, and every loop here leaves them alone.
 */
package pereira.agnaldo.wallpaperchanger.adapter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.adapter.item.BaseAdapterItem;

/**
 * The app's list adapter. Selection is kept by the items themselves (BaseAdapterItem).
 */
public class BaseListAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    public BaseListAdapter(List<AbstractFlexibleItem> items, Object listeners) {
        super(items, listeners);
    }

    public int getSelectedCount() {
        int selectedCount = 0;
        // Walks positions 0 to getItemCount()-1, so the cost grows with the list size.
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            AbstractFlexibleItem item = getItem(i);
            if (item instanceof BaseAdapterItem && ((BaseAdapterItem) item).isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    public void unSelectAll() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            AbstractFlexibleItem item = getItem(i);
            if (item instanceof BaseAdapterItem) {
                ((BaseAdapterItem) item).setSelected(false);
            }
        }
        // Only the flags on the items change, so a full refresh is needed before bound views show
        // the cleared state.
        notifyDataSetChanged();
    }

    /**
     * Returns false and adds nothing when an equal item is already in the list.
     */
    @Override
    public boolean addItem(AbstractFlexibleItem item) {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            // Linear scan before each add: adding 100 items one by one to an empty list takes
            // 0+1+...+99 = 4950 equals calls.
            if (item.equals(getItem(i))) {
                return false;
            }
        }
        return super.addItem(item);
    }

    /**
     * Position of the item whose toString() is the uuid, ignoring case; -1 when there is none.
     */
    public int getPosition(String uuid) {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            AbstractFlexibleItem item = getItem(i);
            // The first match wins, so when two items share a toString() value the lower position
            // is returned.
            if (item != null && StringUtils.equalsIgnoreCase(item.toString(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    public void releaseMemory() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            // Frees what each item holds, but the items stay in the adapter and no refresh is
            // sent.
            AbstractFlexibleItem item = getItem(i);
            if (item instanceof BaseAdapterItem) {
                ((BaseAdapterItem) item).relaseMemory();
            }
        }
    }
}
