/*
 * Holds the child views of one shared-album row, including a download control and a task status
 * area. They are resolved once in the constructor and exposed as public fields for the adapter to
 * bind.
 */
package pereira.agnaldo.wallpaperchanger.adapter.item.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import pereira.agnaldo.wallpaperchanger.R;

public class SharedAlbumViewHolder extends BaseViewHolder {
    public ImageView imageView;
    public TextView albumName;
    public TextView authorName;
    public View download;
    public TextView quantity;
    public TextView taskStatus;
    public View taskStatusLayout;

    /**
     * Unlike the album row, this row has no play, share or delete control. A field is null if the
     * layout lacks its id.
     */
    public SharedAlbumViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        this.imageView = view.findViewById(R.id.image);
        this.albumName = view.findViewById(R.id.album_name);
        this.authorName = view.findViewById(R.id.author_name);
        this.download = view.findViewById(R.id.download);
        this.quantity = view.findViewById(R.id.quantity);
        this.taskStatus = view.findViewById(R.id.task_status);
        this.taskStatusLayout = view.findViewById(R.id.task_status_layout);
    }
}
