/*
 * Common parent of these view holders; it only forwards the row view and the adapter to
 * FlexibleViewHolder.
 */
package pereira.agnaldo.wallpaperchanger.adapter.item.viewholder;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public class BaseViewHolder extends FlexibleViewHolder {
    public BaseViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }
}
