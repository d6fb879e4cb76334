/*
 * Lists the albums stored by DAOAlbum in a RecyclerView and opens an album screen when one is
 * tapped. After the views are bound, onCreate sets up the list, shows the loading view and starts
 * loadAlbums on a background thread. loadAlbums builds one AlbumAdapterItem per album and passes
 * the adapter to setAdapter on the UI thread. Taps open the album, long taps toggle selection, and
 * two broadcast receivers either update an album's task status or add or refresh a new album in
 * place. getBaseAdapter is the shared gate: when it gives null, these handlers change nothing.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;
import pereira.agnaldo.wallpaperchanger.adapter.item.AlbumAdapterItem;
import pereira.agnaldo.wallpaperchanger.component.EqualSpacingItemDecoration;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.helpers.Util;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@EFragment(R.layout.fragment_albums)
public class AlbumsFragment extends BaseFragment implements FlexibleAdapter.OnItemClickListener,FlexibleAdapter.OnItemLongClickListener {

    @ViewById(R.id.simple_recycle_view_id)
    protected RecyclerView recyclerView;

    @ViewById(R.id.simple_recycle_view_progressbar)
    protected View recyclerViewLoading;


    @ViewById(R.id.fab_add_album)
    protected FloatingActionButton fab;

    /**
     * Passed to singleUse, so the showcase registered under this id is shown only once.
     */
    private String SHOWCASE_ID = "SHOWCASE_ID";

    /**
     * Set once in onCreate and shared by every AlbumAdapterItem built in loadAlbums and
     * onNewAlbumReceive.
     */
    private Drawable defaultDrawableList;

    @AfterViews
    protected void onCreate(){

        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        recyclerView.scrollToPosition(0);

        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(Util.convertDpToPx(getActivity(),10.0F),1));
        setVisible(recyclerViewLoading,true);


        // Fetched before loadAlbums starts, so the background task builds its items with this
        // drawable.
        defaultDrawableList = Util.getDefaultDrawableList(getActivity(),false);


        loadAlbums();


        // MOSTRAR TUTORIAL
        int white = ContextCompat.getColor(getActivity(), R.color.white);
        int blasck = ContextCompat.getColor(getActivity(), R.color.black_transp);

        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(fab)
                .setMaskColour(blasck)
                .setContentTextColor(white)
                .setDismissTextColor(white)
                .setTitleTextColor(white)
                .setDismissText(R.string.ok_continue)
                .setContentText(R.string.create_album_and_add_images)
                .singleUse(SHOWCASE_ID)
                .show();

    }


    /**
     * Runs on the UI thread 100 ms after the call. The list is reset to an empty adapter with the
     * loading view shown, and loadAlbums then reloads from the database and installs a fresh
     * adapter through setAdapter.
     */
    @UiThread(delay = 100)
    @Override
    public void onBackFromTopStack() {
        super.onBackFromTopStack();
        recyclerView.post(()->{
            recyclerView.setAdapter(new BaseListAdapter(new ArrayList<>(),this));
            setVisible(recyclerViewLoading,true);
        });
        loadAlbums();
    }

    @Click(R.id.fab_add_album)
    protected void onFavAddAlbumClick(){
        // Opens an album screen with no album set.
        openFragment(AlbumFragment_.builder().build());
    }





    /**
     * Skipped while detached. A null adapter leaves the current one in place, but the loading view
     * is still hidden.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    public void setAdapter(final BaseListAdapter adapter){
        super.setAdapter(adapter);
        setVisible(recyclerViewLoading,false);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        hideLoaging();
    }


    @Background
    protected void loadAlbums(){

        List<AbstractFlexibleItem> baseAdapterItems = new ArrayList<>();

        // With no albums stored, the list stays empty, and setAdapter still installs an empty
        // adapter and hides the loading view.
        List<Album> albums = DAOAlbum.getAll();
        if (CollectionUtils.isNotEmpty(albums)){
            for (Album alb:albums) {
                AlbumAdapterItem albumAdapterItem = new AlbumAdapterItem(getActivity(),alb,defaultDrawableList);
                if (albumAdapterItem != null) {
                    baseAdapterItems.add(albumAdapterItem);
                }
            }
        }

        // Handed to the UI-thread setAdapter because this method runs on a background thread.
        setAdapter(new BaseListAdapter(baseAdapterItems,this));
    }


    /**
     * Returns the list's adapter only when an activity is attached, the view is bound and the
     * adapter is a BaseListAdapter; otherwise null.
     */
    private BaseListAdapter getBaseAdapter(){
        if ((getActivity() != null)&&(recyclerView != null)) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if ((adapter != null)&&(adapter instanceof BaseListAdapter)){
                return (BaseListAdapter) adapter;
            }
        }
        return null;
    }

    @Override
    public boolean onItemClick(int position) {
        BaseListAdapter baseAdapter = getBaseAdapter();
        if (baseAdapter != null) {
            AbstractFlexibleItem baseAdapterItem = baseAdapter.getItem(position);
            if ((baseAdapterItem != null) && (baseAdapterItem instanceof AlbumAdapterItem)) {
                AlbumAdapterItem albumAdapterItem = (AlbumAdapterItem) baseAdapterItem;
                Album album = albumAdapterItem.getAlbum();
                if (album != null) {
                    openAlbum(album);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemLongClick(int position) {
        BaseListAdapter baseAdapter = getBaseAdapter();
        if (baseAdapter != null) {
            AbstractFlexibleItem baseAdapterItem = baseAdapter.getItem(position);
            if ((baseAdapterItem != null) && (baseAdapterItem instanceof AlbumAdapterItem)) {
                AlbumAdapterItem albumAdapterItem = (AlbumAdapterItem) baseAdapterItem;
                albumAdapterItem.setSelected(!albumAdapterItem.isSelected());
            }
            baseAdapter.notifyItemChanged(position);
        }
    }


    /**
     * The album is set on the new fragment before openFragment, so it is in place when that
     * fragment's views bind.
     */
    @UiThread
    protected void openAlbum(@NonNull Album album){
        AlbumFragment albumFragment = AlbumFragment_.builder().build();
        albumFragment.setAlbum(album);
        openFragment(albumFragment);
    }



    /**
     * Both extras must be present. The first item whose album uuid matches, ignoring case, takes
     * the new status and the loop stops.
     */
    @Receiver(actions = "taskStatusUpdateUploading")
    protected void onTaskUpdateReceive(Intent intent){
        if ((intent != null)&&(intent.hasExtra("uiid"))&&(intent.hasExtra("taskStatus"))) {

            String albumUuid = intent.getStringExtra("uiid");
            String taskStatus = intent.getStringExtra("taskStatus");

            BaseListAdapter baseAdapter = getBaseAdapter();
            if (baseAdapter != null) {
                int itemCount = baseAdapter.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    AbstractFlexibleItem baseAdapterItem = baseAdapter.getItem(i);
                    if ((baseAdapterItem != null) && (baseAdapterItem instanceof AlbumAdapterItem)) {
                        AlbumAdapterItem albumAdapterItem = (AlbumAdapterItem) baseAdapterItem;
                        if (StringUtils.equalsIgnoreCase(albumAdapterItem.getAlbum().getUuid(),albumUuid)){
                            albumAdapterItem.updateTaskStatus(taskStatus);
                            return;
                        }
                    }
                }
            }
        }
    }




    /**
     * Reloads the album by uuid and refreshes the list. If addItem returns false, the item found
     * at that uuid's position gets the fresh Album and is redrawn; otherwise that position is
     * announced as an insertion.
     */
    @Receiver(actions = "newAlbum")
    protected void onNewAlbumReceive(Intent intent){

        if ((intent != null)&&(intent.hasExtra("uiid"))) {
            String albumUuid = intent.getStringExtra("uiid");
            Album album = DAOAlbum.getByUid(albumUuid);
            if (album != null) {
                BaseListAdapter baseAdapter = getBaseAdapter();
                if (baseAdapter != null) {
                    AlbumAdapterItem albumAdapterItem = new AlbumAdapterItem(getActivity(),album,defaultDrawableList);
                    if (albumAdapterItem!= null) {
                        boolean added = baseAdapter.addItem(albumAdapterItem);

                        // Looked up after addItem so a newly added item's index is found; -1 means
                        // no item matched.
                        int position = baseAdapter.getPosition(albumUuid);
                        if (!added){
                            if (position > -1) {
                                AbstractFlexibleItem baseAdapterItem = baseAdapter.getItem(position);
                                if ((baseAdapterItem != null) && (baseAdapterItem instanceof AlbumAdapterItem)) {
                                    AlbumAdapterItem adapterItem = (AlbumAdapterItem) baseAdapterItem;
                                    adapterItem.setAlbum(album);
                                    baseAdapter.notifyItemChanged(position);
                                }
                            }
                        }else{
                            baseAdapter.notifyItemInserted(position);
                        }
                    }
                }
            }
        }
    }



}
