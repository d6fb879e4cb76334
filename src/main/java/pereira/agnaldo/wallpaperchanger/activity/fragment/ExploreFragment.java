/*
 * Lists the shared albums read once from the Firebase "albums" node as cards in a RecyclerView,
 * leaving out albums already in the local album store; tapping a card opens that album as a remote
 * album. Loading runs off the main thread in two steps: findSharedAlbums queries and filters, then
 * loadSharedAlbuns builds the items. The result reaches the screen only through setAdapter, which
 * also hides the progress view. The two broadcast handlers work on whatever BaseListAdapter the
 * list holds at that moment, found through getBaseAdapter.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;
import pereira.agnaldo.wallpaperchanger.adapter.item.SharedAlbumAdapterItem;
import pereira.agnaldo.wallpaperchanger.component.EqualSpacingItemDecoration;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.firebase.FirebaseUtil;
import pereira.agnaldo.wallpaperchanger.firebase.listener.BaseValueEventListener;
import pereira.agnaldo.wallpaperchanger.helpers.Util;

@EFragment(R.layout.fragment_explore)
public class ExploreFragment extends BaseFragment implements FlexibleAdapter.OnItemClickListener {

    @ViewById(R.id.simple_recycle_view_id)
    protected RecyclerView recyclerView;

    @ViewById(R.id.simple_recycle_view_progressbar)
    protected View recyclerViewLoading;

    /**
     * One placeholder drawable shared by every SharedAlbumAdapterItem; onCreate assigns it before
     * starting the load, so the items built later never see it unset.
     */
    private Drawable defaultDrawableList;

    /**
     * Runs each time a view is bound. It sets up a vertical list with 10 dp spacing converted to
     * pixels, then shows the progress view before loading, because only setAdapter hides it again.
     */
    @AfterViews
    protected void onCreate() {
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.scrollToPosition(0);
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(Util.convertDpToPx(getActivity(), 10.0F), 1));
        setVisible(recyclerViewLoading, true);
        defaultDrawableList = Util.getDefaultDrawableList(getActivity(), false);
        findSharedAlbums();
    }

    /**
     * Skipped when detached and run on the main thread, because the Firebase callback and
     * loadSharedAlbuns call it from other threads. A null adapter only hides the progress and
     * leaves the list's previous adapter in place.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    @Override
    public void setAdapter(BaseListAdapter adapter) {
        super.setAdapter(adapter);
        setVisible(recyclerViewLoading, false);
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        hideLoaging();
    }

    /**
     * The album is flagged with setRemoteAlbum(true) before the new fragment is opened.
     */
    @UiThread
    protected void openAlbum(@NonNull Album album) {
        final AlbumFragment albumFragment = AlbumFragment_.builder().build();
        albumFragment.setAlbum(album);
        albumFragment.setRemoteAlbum(true);
        openFragment(albumFragment);
    }


    /**
     * Reads the node once, leaving no live listener. With no local albums every remote album is
     * shown. With none remote an empty list is set, so the progress still clears. Otherwise remote
     * albums equal to a local one by Album.equals are dropped: for example, remote A, B, C and
     * local B give A and C.
     */
    @Background
    protected void findSharedAlbums() {
        FirebaseUtil.getDatabaseReference().child("albums").addListenerForSingleValueEvent(new BaseValueEventListener() {

            @Override
            public void onResultQuery(DataSnapshot dataSnapshot, DatabaseError databaseError) {
                // On a database error nothing is loaded: the progress view goes and the error shows.
                if (databaseError == null) {
                    final ArrayList<Album> myAlbuns = DAOAlbum.getAll();
                    final ArrayList<Album> albums = FirebaseUtil.parseList(dataSnapshot, Album.class);
                    if (CollectionUtils.isEmpty(myAlbuns)) {
                        loadSharedAlbuns(albums);
                    } else {
                        if(CollectionUtils.isNotEmpty(albums)){
                            // show only shared albums not already stored locally
                            final List<Album> newAlbuns = Stream.of(albums).filter(album -> !myAlbuns.contains(album)).collect(Collectors.toList());
                            loadSharedAlbuns((ArrayList<Album>) newAlbuns);
                        }else{
                            loadSharedAlbuns(new ArrayList<Album>());
                        }
                    }
                } else {
                    setAdapter(null);
                    showMessage(databaseError.getMessage());
                }
            }
        });
    }

    /**
     * A null or empty list yields an adapter with zero items, which still replaces the progress
     * view. This fragment becomes the adapter's click listener.
     */
    @Background
    protected void loadSharedAlbuns(ArrayList<Album> albums) {
        List<AbstractFlexibleItem> baseAdapterItems = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(albums)) {
            for (Album album : albums) {
                baseAdapterItems.add(new SharedAlbumAdapterItem(getActivity(), album, defaultDrawableList));
            }
        }
        setAdapter(new BaseListAdapter(baseAdapterItems, this));
    }

    /**
     * Null while detached, after the view is gone, or before the first BaseListAdapter is set;
     * callers then do nothing.
     */
    private BaseListAdapter getBaseAdapter() {
        if (getActivity() != null && recyclerView != null) {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof BaseListAdapter) {
                return (BaseListAdapter) adapter;
            }
        }
        return null;
    }

    @Override
    public boolean onItemClick(int position) {
        final BaseListAdapter baseAdapter = getBaseAdapter();
        boolean handled = false;
        if (baseAdapter != null) {
            final AbstractFlexibleItem baseAdapterItem = baseAdapter.getItem(position);
            if (baseAdapterItem != null && baseAdapterItem instanceof SharedAlbumAdapterItem) {
                SharedAlbumAdapterItem sharedAlbumAdapterItem = (SharedAlbumAdapterItem) baseAdapterItem;
                Album album = sharedAlbumAdapterItem.getAlbum();
                if(album != null){
                    openAlbum(album);
                }
            }
            handled = true;
        }
        return handled;
    }


    /**
     * Needs both extras. It updates only the first card whose album uuid matches "uiid", ignoring
     * case, then stops. An unmatched uuid changes nothing.
     */
    @Receiver(actions = "taskStatusUpdateDownloading")
    protected void onTaskUpdateDownloadReceive(Intent intent) {
        if (intent != null && intent.hasExtra("uiid") && intent.hasExtra("taskStatus")) {
            final String albumUuid = intent.getStringExtra("uiid");
            final String taskStatus = intent.getStringExtra("taskStatus");
            final BaseListAdapter baseAdapter = getBaseAdapter();
            if (baseAdapter != null) {
                final int itemCount = baseAdapter.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    final AbstractFlexibleItem item = baseAdapter.getItem(i);
                    if (item != null && item instanceof SharedAlbumAdapterItem) {
                        SharedAlbumAdapterItem albumAdapterItem = (SharedAlbumAdapterItem) item;
                        if (StringUtils.equalsIgnoreCase(albumAdapterItem.getAlbum().getUuid(), albumUuid)) {
                            albumAdapterItem.updateTaskStatus(taskStatus);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The card goes only once the album exists in the local store, which keeps the list to albums
     * not stored locally. An unknown uuid or a negative position leaves the list unchanged.
     */
    @Receiver(actions = "newAlbum")
    protected void onNewAlbumReceive(Intent intent) {
        if (intent != null && intent.hasExtra("uiid")) {
            final String albumUuid = intent.getStringExtra("uiid");
            final Album album = DAOAlbum.getByUid(albumUuid);
            if(album != null){
                final BaseListAdapter baseAdapter = getBaseAdapter();
                if (baseAdapter != null){
                    final int position = baseAdapter.getPosition(albumUuid);
                    if(position >= 0){
                        baseAdapter.removeItem(position);
                    }
                }
            }

        }
    }

}
