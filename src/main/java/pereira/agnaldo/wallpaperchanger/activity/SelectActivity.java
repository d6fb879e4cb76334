/*
 * Lets the user pick image files or folders from a two-column grid and hands the choice back as
 * the activity result. The folder list is built on a background thread from Files.getImagePaths,
 * one entry per distinct parent folder, and cached in baseListAdapterFolders. Opening a folder
 * lists its .jpg, .jpeg and .png files. Both loaders first post an empty placeholder adapter and
 * the spinner, then hand the finished adapter to setAdapter on the main thread. The imageLevel
 * flag and the current adapter drive item clicks, back presses and the Done button.
 */
package pereira.agnaldo.wallpaperchanger.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;
import pereira.agnaldo.wallpaperchanger.adapter.BaseListAdapter;
import pereira.agnaldo.wallpaperchanger.adapter.item.ImageFolderAdapterItem;
import pereira.agnaldo.wallpaperchanger.component.EqualSpacingItemDecoration;
import pereira.agnaldo.wallpaperchanger.helpers.Files;
import pereira.agnaldo.wallpaperchanger.helpers.Util;

@EActivity(R.layout.activity_select)
public class SelectActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    /**
     * Used both as the grid's column count and for the spacing decoration, so the two stay in
     * step.
     */
    private static final int GRID_SIZE = 2;
    /**
     * Values of the selectType extra, which defaults to SELECT_IMAGE.
     */
    public static final int SELECT_FOLER = 1;
    public static final int SELECT_IMAGE = 2;
    /**
     * Built once from the first scan and reused by every later loadFolders call, so going back
     * from a folder does not rescan storage.
     */
    private BaseListAdapter baseListAdapterFolders;
    /**
     * True while one folder's images are shown; onBackPressed uses it to go back to the folder
     * list instead of exiting.
     */
    private boolean imageLevel = false;
    /**
     * Key of the ArrayList<File> extra in a multi-selection result.
     */
    public static final String EXTRA_FILES = "extra_files";

    @ViewById(R.id.simple_recycle_view_id)
    protected RecyclerView recyclerView;

    @ViewById(R.id.simple_recycle_view_progressbar)
    protected View recyclerViewLoading;

    @ViewById(R.id.title)
    protected TextView title;

    @Extra
    protected int selectType = SELECT_IMAGE;

    @Extra
    protected boolean selectMultiple;

    @ViewById(R.id.done)
    protected View done;

    @Override
    @AfterViews
    protected void onCreate() {
        recyclerView.setLayoutManager(new SmoothScrollGridLayoutManager(this, GRID_SIZE));
        recyclerView.setHasFixedSize(true);//Size of RV will not change
        recyclerView.scrollToPosition(0);
        // 10 dp of spacing, converted to pixels for this screen.
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(Util.convertDpToPx(this, 10), GRID_SIZE));
        // The spinner stays visible until setAdapter hides it.
        setVisible(recyclerViewLoading, true);

        // The Done button only serves multiple selection. In single mode a click sets the result
        // directly.
        if (!selectMultiple && done != null) {
            done.setVisibility(View.GONE);
        }

        if (selectType == SELECT_IMAGE) {
            title.setText(R.string.select_image);
        } else {
            title.setText(R.string.select_folder);
        }

        loadFolders();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: clear any selection and stop there, else leave a
        // folder for the folder list, else exit. For example, with 2 items selected inside a
        // folder, the first back clears them, the second shows the folders and the third closes
        // the screen.
        List<ImageFolderAdapterItem> selectedItens = getSelectedItens();

        if (CollectionUtils.isNotEmpty(selectedItens)) {
            BaseListAdapter baseAdapter = getBaseAdapter();

            if (baseAdapter != null) {
                baseAdapter.unSelectAll();
                return;
            }
        }

        if (selectType == SELECT_IMAGE && imageLevel) {
            loadFolders();
        } else {
            super.onBackPressed();
        }
    }

    @Click(R.id.done)
    protected void onDoneClick() {
        // With nothing selected no result is set here, so the activity finishes with whatever
        // result was set before, or RESULT_CANCELED if none was.
        ArrayList<File> files = new ArrayList<>();
        List<ImageFolderAdapterItem> selectedItens = getSelectedItens();

        if (CollectionUtils.isNotEmpty(selectedItens)) {
            files.addAll(
                    Stream.of(selectedItens).map(ImageFolderAdapterItem::getFile).collect(Collectors.toList())
            );
            setResult(files);
        }

        finish();
    }

    @Click(R.id.back)
    protected void onBackClick() {
        onBackPressed();
    }

    /**
     * ENQUEUE always posts to the main thread, even when called from it. A null adapter only hides
     * the spinner and leaves the placeholder in place.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void setAdapter(final BaseListAdapter adapter) {
        setVisible(recyclerViewLoading, false);

        if (adapter != null) {
            recyclerView.setAdapter(adapter);

            // The fast scroller is attached again each time, because every adapter here is a new
            // instance or the reused folder adapter.
            FastScroller fastScroller = findViewById(R.id.fast_scroller);
            fastScroller.setViewsToUse(R.layout.fast_scroller_custom, R.id.fast_scroller_bubble, R.id.fast_scroller_handle);
            adapter.setFastScroller(fastScroller);
        }
    }

    /**
     * Returns null when the view is not bound yet or holds another kind of adapter. Callers treat
     * that as "nothing to act on".
     */
    private BaseListAdapter getBaseAdapter() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof BaseListAdapter) {
                return (BaseListAdapter) adapter;
            }
        }
        return null;
    }


    @Background
    protected void loadFolders() {
        imageLevel = false;
        // An empty placeholder adapter clears the old list and shows the spinner while loading.
        // Posted to the main thread as setAdapter is, so the two keep their order.
        runOnUiThread(() -> {
            recyclerView.setAdapter(new BaseListAdapter(new ArrayList(), SelectActivity.this));
            setVisible(recyclerViewLoading, true);
        });

        // After the first scan the cached adapter is shown straight away.
        if (baseListAdapterFolders != null) {
            setAdapter(baseListAdapterFolders);
        } else {
            List<File> imagePaths = Files.getImagePaths(this);
            List<File> imageFolders = new ArrayList<>();

            if (CollectionUtils.isNotEmpty(imagePaths)) {
                for (File file : imagePaths) {
                    // Folders are deduplicated by absolute path, ignoring case, keeping first-seen
                    // order. For example, /a/1.jpg, /A/2.png and /b/3.jpg give folders /a and /b.
                    if (!Stream.of(imageFolders).anyMatch(folder -> StringUtils.equalsIgnoreCase(folder.getAbsolutePath(), file.getParentFile().getAbsolutePath()))) {
                        imageFolders.add(file.getParentFile());
                    }
                }
            }

            // One default drawable is shared by every folder item.
            Drawable defaultDrawableList = Util.getDefaultDrawableList(this, true);
            ArrayList<AbstractFlexibleItem> items = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(imageFolders)) {
                for (File folder : imageFolders) {
                    items.add(new ImageFolderAdapterItem(this, folder, defaultDrawableList));
                }
            }

            baseListAdapterFolders = new BaseListAdapter(items, this);
            setAdapter(baseListAdapterFolders);
        }
    }

    @Override
    public boolean onItemClick(int position) {
        // The return value is true whenever an adapter is present, and false only when there is
        // none.
        boolean actionMode = true;
        BaseListAdapter baseAdapter = getBaseAdapter();

        if (baseAdapter != null) {
            ImageFolderAdapterItem selectedItem = (ImageFolderAdapterItem) baseAdapter.getItem(position);
            File file = selectedItem.getFile();

            // In folder mode each item is itself the answer: it toggles selection when multiple,
            // otherwise becomes the result.
            if (selectType == SELECT_FOLER) {
                if (selectedItem != null) {
                    if (selectMultiple) {
                        selectedItem.setSelected(!selectedItem.isSelected());
                    } else {
                        setResult(file);
                    }
                }
            } else {
                // In image mode a directory means the folder list, so the click drills in. A file
                // is handled like a folder-mode choice.
                if (file.isDirectory()) {
                    openFolder(file);
                } else {
                    if (selectMultiple) {
                        selectedItem.setSelected(!selectedItem.isSelected());
                    } else {
                        setResult(file);
                    }
                }
            }
        } else {
            actionMode = false;
        }
        return actionMode;
    }

    @Background
    protected void openFolder(File folder) {
        // Posted to the view because adapter changes must happen on the main thread. The outgoing
        // adapter is released before the placeholder replaces it.
        recyclerView.post(() -> {
            BaseListAdapter baseAdapter = getBaseAdapter();

            if (baseAdapter != null) {
                baseAdapter.releaseMemory();
            }

            recyclerView.setAdapter(new BaseListAdapter(new ArrayList(), SelectActivity.this));
            setVisible(recyclerViewLoading, true);
        });

        // Set before the listing finishes, so a back press during loading already returns to the
        // folder list.
        imageLevel = true;
        // listFiles gives null for a non-directory or an I/O error. CollectionUtils.size treats
        // null as 0, so the folder then shows as empty.
        File files[] = folder.listFiles();
        Drawable defaultDrawableList = Util.getDefaultDrawableList(this, false);
        ArrayList<AbstractFlexibleItem> items = new ArrayList<>();

        if (CollectionUtils.size(files) > 0) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    // Only direct children are listed, and subdirectories are skipped. The
                    // extension check ignores case, so "IMG.JPG" matches while "a.gif" does not.
                    if (StringUtils.endsWithIgnoreCase(file.getName(), ".jpg") ||
                            StringUtils.endsWithIgnoreCase(file.getName(), ".jpeg") ||
                            StringUtils.endsWithIgnoreCase(file.getName(), ".png")) {
                        items.add(new ImageFolderAdapterItem(this, file, defaultDrawableList));
                    }
                }
            }
        }

        setAdapter(new BaseListAdapter(items, this));
    }

    @Override
    public void onItemLongClick(int position) {

    }

    private void setResult(File file) {
        Intent intent = new Intent();

        // A null file still gives RESULT_OK, but with an intent that has no data.
        if (file != null) {
            intent.setData(Uri.fromFile(file));
        }

        setResult(RESULT_OK, intent);
    }

    private void setResult(ArrayList<File> files) {
        Intent intent = new Intent();

        // The first file also goes in as data, so callers that read only the URI get one file. The
        // full list travels as a Serializable extra.
        if (CollectionUtils.isNotEmpty(files)) {
            intent.setData(Uri.fromFile(files.get(0)));
            intent.putExtra(EXTRA_FILES, files);
        }

        setResult(RESULT_OK, intent);
    }

    /**
     * Scans every item of the current adapter in order and keeps the selected
     * ImageFolderAdapterItem entries. With no adapter the list is empty.
     */
    public List<ImageFolderAdapterItem> getSelectedItens() {
        List<ImageFolderAdapterItem> selecteds = new ArrayList<>();
        BaseListAdapter baseAdapter = getBaseAdapter();

        if (baseAdapter != null) {
            int count = baseAdapter.getItemCount();

            for (int x = 0; x < count; x++) {
                AbstractFlexibleItem item = baseAdapter.getItem(x);

                if (item != null && item instanceof ImageFolderAdapterItem) {
                    ImageFolderAdapterItem imageFolderAdapterItem = (ImageFolderAdapterItem) item;

                    if (imageFolderAdapterItem.isSelected()) {
                        selecteds.add(imageFolderAdapterItem);
                    }
                }
            }
        }

        return selecteds;
    }
}
