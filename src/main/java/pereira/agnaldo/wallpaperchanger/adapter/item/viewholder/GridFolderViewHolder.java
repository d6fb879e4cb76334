/*
 * Holds the child views of one grid cell, looked up once in the constructor, so adapter binding
 * can set the image, type icon, name, count, check mark and progress view through public fields.
 */
package pereira.agnaldo.wallpaperchanger.adapter.item.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import pereira.agnaldo.wallpaperchanger.R;

public class GridFolderViewHolder extends BaseViewHolder {
    public ImageView imageView;
    public ImageView typeIcon;
    public TextView nameImage;
    public TextView quantity;
    public View imageCheckBox;
    public View progress;

    /**
     * Each lookup yields null if the cell layout has no view with that id.
     */
    public GridFolderViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        this.imageView = view.findViewById(R.id.image);
        this.typeIcon = view.findViewById(R.id.type_icon);
        this.nameImage = view.findViewById(R.id.name_image);
        this.quantity = view.findViewById(R.id.quantity);
        this.imageCheckBox = view.findViewById(R.id.check);
        this.progress = view.findViewById(R.id.progress);
    }
}
