/*
 * Shows an album's wallpapers in a two-column grid and lets the user add images or whole folders
 * through a reveal menu on the add button, select and delete items, reorder them by dragging, and
 * save the album. onCreate sets up the menu and grid, then loadWallpapers builds the items on a
 * background thread and hands them to setAdapter, which installs the adapter on the UI thread.
 * Later handlers reach the adapter only through getBaseAdapter and do nothing when it is null.
 * Picker results append files through addNewItemAndNotify, and onDoneClick writes the wallpapers
 * and album to the database, builds a cover image, pops the fragment and broadcasts the album id.
 * setAlbum and setRemoteAlbum must be called before the views are bound, because onCreate reads
 * album and isRemoteAlbum only once.
 */
package pereira.agnaldo.wallpaperchanger.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.model.FABMenuItem;
import com.hlab.fabrevealmenu.view.FABRevealMenu;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.activity.BaseActivity;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;
import pereira.agnaldo.wallpaperchanger.adapter.item.ImageFolderAdapterItem;
import pereira.agnaldo.wallpaperchanger.component.EqualSpacingItemDecoration;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOAlbum;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOUser;
import pereira.agnaldo.wallpaperchanger.database.dao.DAOWallpaper;
import pereira.agnaldo.wallpaperchanger.database.model.Album;
import pereira.agnaldo.wallpaperchanger.database.model.User;
import pereira.agnaldo.wallpaperchanger.database.model.Wallpaper;
import pereira.agnaldo.wallpaperchanger.helpers.DateUtils;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.ImageUtils;
import pereira.agnaldo.wallpaperchanger.helpers.Util;
import pereira.agnaldo.wallpaperchanger.provider.GenericFileProvider;

@EFragment(R.layout.fragment_album)
public class AlbumFragment extends BaseFragment implements OnFABMenuSelectedListener, FlexibleAdapter.OnItemClickListener {
    @ViewById(R.id.fabMenu)
    protected FABRevealMenu fabMenu;
    @ViewById(R.id.fab_add)
    protected FloatingActionButton fabAdd;
    @ViewById(R.id.simple_recycle_view_id)
    protected RecyclerView recyclerView;
    @ViewById(R.id.simple_recycle_view_progressbar)
    protected View recyclerViewLoading;
    @ViewById(R.id.album_name)
    protected TextView albumNameView;
    @ViewById(R.id.delete)
    protected View delete;
    @ViewById(R.id.done)
    protected View done;
    /**
     * Number of columns passed to the grid layout manager.
     */
    private static final int GRID_SIZE = 2;
    /**
     * Placeholder drawable given to each ImageFolderAdapterItem; it is set in onCreate before
     * loadWallpapers starts, so both loaded items and items added later receive it.
     */
    private Drawable defaultDrawableList;
    /**
     * Album being shown or edited; when null, onDoneClick creates a new Album on save.
     */
    private Album album;
    /**
     * When true, the album is treated as read-only: add and save are hidden, the name cannot be
     * edited, and tapping an item opens a viewer instead of selecting it.
     */
    private boolean isRemoteAlbum;

    public void setRemoteAlbum(boolean remoteAlbum) {
        isRemoteAlbum = remoteAlbum;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    /**
     * The switch in onMenuItemSelected treats id 0 as add image and 1 as add folder, which matches
     * the order the entries are added here.
     */
    private ArrayList<FABMenuItem> items;

    @AfterViews
    protected void onCreate() {
        items = new ArrayList<>();
        items.add(new FABMenuItem(getString(R.string.add_image), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_image)));
        items.add(new FABMenuItem(getString(R.string.add_folder), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_folder)));
        fabMenu.setMenuItems(items);
        fabMenu.bindAnchorView(fabAdd);
        fabMenu.setOnFABMenuSelectedListener(this);

        recyclerView.setLayoutManager(new SmoothScrollGridLayoutManager(getActivity(), GRID_SIZE));
        recyclerView.setHasFixedSize(true);
        recyclerView.scrollToPosition(0);
        // Spacing of 10 dp is converted to pixels for the current screen density before the
        // decoration uses it.
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(Util.convertDpToPx(getActivity(), 10.0F), 1));
        // The spinner stays visible until setAdapter hides it after the background load finishes.
        setVisible(recyclerViewLoading, true);
        if (album != null) {
            albumNameView.setText(StringUtils.defaultString(album.getName()));
            // An album that is not isMime, or one marked remote, gets a read-only screen; since
            // onItemClick never selects items in this case, the delete button also never appears.
            if (!album.isMime() || isRemoteAlbum) {
                fabAdd.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                albumNameView.setEnabled(false);
            }
        }
        // Loaded before loadWallpapers because the background load builds items with this
        // drawable.
        defaultDrawableList = Util.getDefaultDrawableList(getActivity(), false);
        loadWallpapers();
    }

    /**
     * When items are selected, this clears the selection, hides delete and returns true so the
     * back press is consumed; with no selection or no adapter it returns false and normal back
     * navigation proceeds.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        final BaseListAdapter baseAdapter = getBaseAdapter();
        if (baseAdapter != null) {
            int selectedCount = baseAdapter.getSelectedCount();
            if (selectedCount > 0) {
                baseAdapter.unSelectAll();
                setVisible(delete, false);
            }
            if (selectedCount != 0) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Deletes the per-wallpaper files named uuid.jpg from the cache directory, the same path
     * onItemClick falls back to when an item has no local file.
     */
    @Override
    public void onRemoveFromBackStack() {
        super.onRemoveFromBackStack();
        if (album != null) {
            List<Wallpaper> wallpapers = album.getWallpapers();
            if (CollectionUtils.isNotEmpty(wallpapers)) {
                for (Wallpaper wallpaper : wallpapers) {
                    File tempThumb = new File(getActivity().getCacheDir().getAbsolutePath(), wallpaper.getUuid().concat(".jpg"));
                    if (tempThumb.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        tempThumb.delete();
                    }
                }
            }
        }
    }

    /**
     * Selected positions are collected first and removed in a single call, so the indices being
     * scanned do not shift while items are removed.
     */
    @Click(R.id.delete)
    protected void onDeleteClick() {
        final BaseListAdapter baseAdapter = getBaseAdapter();
        if (baseAdapter != null) {
            List<Integer> positions = new ArrayList<>();
            AbstractFlexibleItem baseAdapterItem;
            int itemCount = baseAdapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                baseAdapterItem = baseAdapter.getItem(i);
                if (baseAdapterItem != null) {
                    if (baseAdapterItem instanceof ImageFolderAdapterItem) {
                        ImageFolderAdapterItem imageFolderAdapterItem = (ImageFolderAdapterItem) baseAdapterItem;
                        if (imageFolderAdapterItem.isSelected()) {
                            positions.add(i);
                        }
                    }
                }
            }
            baseAdapter.removeItems(positions);
            setVisible(delete, false);
        }
    }

    /**
     * Runs on a background thread so the database writes and bitmap decoding do not block the UI.
     * An empty adapter saves nothing and only shows a message.
     */
    @Click(R.id.done)
    @Background
    protected void onDoneClick() {
        showLoaging(getString(R.string.saving_images));
        final String albumName = albumNameView.getText().toString();
        final BaseListAdapter baseAdapter = getBaseAdapter();
        if (baseAdapter != null && baseAdapter.getItemCount() > 0) {
            final User myUser = DAOUser.getMyUser();
            if (album == null) {
                album = new Album();
            } else {
                // Existing wallpaper rows of the album are deleted first, so items the user
                // removed are not kept; every item still in the grid is saved again below.
                DAOWallpaper.deleteAllByAlbum(album.getUuid());
            }
            album.setAuthor(myUser.getName());
            album.setAuthorUid(myUser.getUid());
            album.setName(albumName);
            album.setUpdatedAt(DateUtils.getNow());
            List<File> wallpaperFilesThumb = new ArrayList<>();
            AbstractFlexibleItem baseAdapterItem;
            int itemCount = baseAdapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                baseAdapterItem = baseAdapter.getItem(i);
                if (baseAdapterItem != null) {
                    if (baseAdapterItem instanceof ImageFolderAdapterItem) {
                        ImageFolderAdapterItem imageFolderAdapterItem = (ImageFolderAdapterItem) baseAdapterItem;
                        Wallpaper wallpaper = imageFolderAdapterItem.getWallpaper();
                        if (wallpaper == null) {
                            wallpaper = new Wallpaper();
                        }
                        File wallpaperFile = imageFolderAdapterItem.getFile();
                        wallpaper.setWallpaperPath(wallpaperFile.getAbsolutePath());
                        // Only the first four files are kept for the merged cover image.
                        if (CollectionUtils.size(wallpaperFilesThumb) < 4) {
                            wallpaperFilesThumb.add(wallpaperFile);
                        }
                        wallpaper.setAlbumUuid(album.getUuid());
                        // The order is the item's adapter position, so the saved order follows the
                        // current drag order.
                        wallpaper.setOrder(i);
                        // Each wallpaper row stores a small thumbnail, decoded sampled to about
                        // 50x50 and encoded as Base64.
                        Bitmap bitmap = ImageUtils.decodeSampledBitmapFromPath(wallpaperFile.getAbsolutePath(), 50, 50, true);
                        String wallpaperThumbBase64 = ImageUtils.bitmapToBase64(bitmap);
                        wallpaper.setThumbnailBase64(wallpaperThumbBase64);
                        DAOWallpaper.save(wallpaper);
                    }
                }
            }
            // The cover image is stored in the thumbs directory under the album's uuid.
            String thumbanilPath = new File(Files.getThumbsDir(), album.getUuid().concat(".jpg")).getAbsolutePath();
            int widthOfScrern = Util.getWidthOfScrern(getActivity());
            // The cover is screen-width by half screen-width; for example, a 1080 px wide screen
            // gives a 1080x540 merged bitmap.
            Bitmap bitmapMerged = ImageUtils.getBitmapMergedFromPath(wallpaperFilesThumb, widthOfScrern, widthOfScrern / 2);
            ImageUtils.storeImage(getActivity(), bitmapMerged, thumbanilPath);
            // A 100x50 copy of the cover is saved as Base64 on the album row alongside the file
            // path.
            Bitmap bitmapSmallThumb = ImageUtils.resizeBitmap(bitmapMerged, 100, 50, true);
            String thumbBase64 = ImageUtils.bitmapToBase64(bitmapSmallThumb);
            // Quantity is the adapter's total item count.
            album.setQuantity(itemCount);
            album.setThumbnailPath(thumbanilPath);
            album.setThumbnailBase64(thumbBase64);
            DAOAlbum.save(album);
            // After the fragment is popped, a "newAlbum" broadcast carries the album uuid under
            // the extra key "uiid" so receivers can refresh.
            getActivity().onBackPressed();
            Intent intent = new Intent("newAlbum");
            intent.putExtra("uiid", album.getUuid());
            getActivity().sendBroadcast(intent);
        } else {
            showMessage(getString(R.string.select_at_leat_one_image));
        }
        hideLoaging();
    }

    @Click(R.id.back)
    protected void onBackClick() {
        getActivity().onBackPressed();
    }

    @Override
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    public void setAdapter(BaseListAdapter adapter) {
        super.setAdapter(adapter);
        setVisible(recyclerViewLoading, false);
        if (adapter != null) {
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
                adapter.setLongPressDragEnabled(true)
                        .setHandleDragEnabled(true);

                FastScroller fastScroller = (FastScroller) getView().findViewById(R.id.fast_scroller);
                fastScroller.setViewsToUse(R.layout.fast_scroller_custom, R.id.fast_scroller_bubble, R.id.fast_scroller_handle);
                adapter.setFastScroller(fastScroller);
            }
        }
        hideLoaging();
    }

    /**
     * Returns null when the fragment has no activity, the grid is not bound, or the grid holds
     * some other adapter type.
     */
    private BaseListAdapter getBaseAdapter() {
        if (getActivity() != null) {
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof BaseListAdapter) {
                    return (BaseListAdapter) adapter;
                }
            }
        }
        return null;
    }

    @Override
    public void onMenuItemSelected(View view, int id) {
        switch (id) {
            //Add image
            case 0:
                pickImageFromGalery();
                break;
            //Add folder
            case 1:
                pickFolder();
                break;
        }
    }

    /**
     * The picker returns a serializable list of File under "extra_files"; each file is appended as
     * a new grid item.
     */
    @Background
    @OnActivityResult(BaseActivity.REQUEST_PICK_IMAGE)
    protected void onImageSelected(Intent data) {
        BaseListAdapter baseAdapter = getBaseAdapter();
        if (baseAdapter != null) {
            if (data != null && data.hasExtra("extra_files")) {
                @SuppressWarnings("unchecked")
                ArrayList<File> images = (ArrayList<File>) data.getSerializableExtra("extra_files");
                if (CollectionUtils.isNotEmpty(images)) {
                    for (File imageFile : images) {
                        addNewItemAndNotify(baseAdapter, imageFile);
                    }
                }
            }
        }
    }

    /**
     * Only the direct children of each chosen folder are listed, not subfolders, and every child
     * is added without filtering by type; CollectionUtils.size treats a null listFiles result as
     * size 0, so unreadable folders are skipped.
     */
    @Background
    @OnActivityResult(BaseActivity.REQUEST_PICK_FOLDER)
    protected void onSelectFolderResult(Intent data) {
        BaseListAdapter baseAdapter = getBaseAdapter();
        if (baseAdapter != null) {
            if (data != null && data.hasExtra("extra_files")) {
                @SuppressWarnings("unchecked")
                ArrayList<File> folders = (ArrayList<File>) data.getSerializableExtra("extra_files");
                if (CollectionUtils.isNotEmpty(folders)) {
                    for (File folder : folders) {
                        File[] files = folder.listFiles();
                        if (CollectionUtils.size(files) > 0) {
                            for (File imageFile : files) {
                                addNewItemAndNotify(baseAdapter, imageFile);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The addition is posted to the RecyclerView so the adapter changes on the main thread. The
     * new item is appended, so only the last position is notified, and only when addItem reports
     * success.
     */
    @Background
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    protected void addNewItemAndNotify(@NonNull final BaseListAdapter baseAdapter, @NonNull File imageFile) {
        if (recyclerView != null) {
            recyclerView.post(() -> {
                if (baseAdapter.addItem(new ImageFolderAdapterItem(getActivity(), imageFile, defaultDrawableList)))
                    baseAdapter.notifyItemInserted(baseAdapter.getItemCount() - 1);
            });
        }
    }

    /**
     * Keeps only wallpapers whose file still exists or that have a Base64 thumbnail; a null album
     * or an empty list produces an empty adapter. Each kept item is made selectable and draggable.
     */
    @Background
    protected void loadWallpapers() {
        ArrayList<AbstractFlexibleItem> items = new ArrayList<>();
        if (album != null && CollectionUtils.isNotEmpty(album.getWallpapers())) {
            for (Wallpaper wallpaper : album.getWallpapers()) {
                if ((StringUtils.isNotEmpty(wallpaper.getWallpaperPath()) && new File(wallpaper.getWallpaperPath()).exists())
                        || StringUtils.isNotEmpty(wallpaper.getThumbnailBase64())) {
                    ImageFolderAdapterItem imageFolderAdapterItem = new ImageFolderAdapterItem(getActivity(), wallpaper, defaultDrawableList);
                    imageFolderAdapterItem.setSelectable(true);
                    imageFolderAdapterItem.setDraggable(true);
                    items.add(imageFolderAdapterItem);
                }
            }
        }
        setAdapter(new BaseListAdapter(items, this));
        hideLoaging();
    }

    /**
     * In read-only mode, a tap opens the image in a viewer, using the item's file or else the
     * cached uuid.jpg. Otherwise it toggles the item's selection and shows delete only while at
     * least one item is selected. It always returns false.
     */
    @Override
    public boolean onItemClick(int position) {
        final BaseListAdapter baseAdapter = getBaseAdapter();
        if (baseAdapter != null) {
            AbstractFlexibleItem baseAdapterItem = baseAdapter.getItem(position);
            if (baseAdapter != null && baseAdapterItem instanceof ImageFolderAdapterItem) {
                ImageFolderAdapterItem imageFolderAdapterItem = (ImageFolderAdapterItem) baseAdapterItem;
                if (isRemoteAlbum || (album != null && !album.isMime())) {
                    File file = imageFolderAdapterItem.getFile();
                    if (file == null) {
                        //noinspection ConstantConditions
                        file = new File(getActivity().getCacheDir().getAbsolutePath(), imageFolderAdapterItem.getWallpaper().getUuid().concat(".jpg"));
                    }
                    if (file != null && file.exists()) {
                        zoomWallpaper(file);
                    }
                } else {
                    imageFolderAdapterItem.setSelected(!imageFolderAdapterItem.isSelected());
                    baseAdapter.notifyItemChanged(position);
                    if (baseAdapter.getSelectedCount() > 0) {
                        setVisible(delete, true);
                    } else {
                        setVisible(delete, false);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Exposes the file through the FileProvider, using this class's name as the authority, and
     * grants read permission so an external image viewer can open it.
     */
    private void zoomWallpaper(@NonNull File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri photoURI = GenericFileProvider.getUriForFile(getActivity(), GenericFileProvider.class.getName(), file);
        intent.setDataAndType(photoURI, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(intent);
    }
}
