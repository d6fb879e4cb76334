/*
 * Caches the child views of one album row so the adapter can bind data without searching the view
 * tree again. Each public field is looked up once in the constructor, then read and written
 * directly by the binding code.
 */
package pereira.agnaldo.wallpaperchanger.adapter.item.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import pereira.agnaldo.wallpaperchanger.R;

public class AlbumViewHolder extends BaseViewHolder {
    public ImageView imageView;
    public ImageView typeIcon;
    public TextView albumName;
    public TextView authorName;
    public TextView quantity;
    public View playStop;
    public ImageView playStopImage;
    public View share;
    public View delete;
    public TextView taskStatus;
    public View taskStatusLayout;

    /**
     * findViewById returns null for an id that is absent from the inflated layout, so a field
     * stays null when the row layout lacks that view.
     */
    public AlbumViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        this.imageView = view.findViewById(R.id.image);
        this.typeIcon = view.findViewById(R.id.type_icon);
        this.albumName = view.findViewById(R.id.album_name);
        this.authorName = view.findViewById(R.id.author_name);
        this.quantity = view.findViewById(R.id.quantity);
        this.playStop = view.findViewById(R.id.play_stop);
        this.playStopImage = view.findViewById(R.id.ic_play_stop);
        this.share = view.findViewById(R.id.share);
        this.delete = view.findViewById(R.id.delete);
        this.taskStatus = view.findViewById(R.id.task_status);
        this.taskStatusLayout = view.findViewById(R.id.task_status_layout);
    }
}
