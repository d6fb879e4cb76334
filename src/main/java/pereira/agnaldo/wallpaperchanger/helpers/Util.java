package pereira.agnaldo.wallpaperchanger.helpers;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.util.List;
import java.util.Random;

import pereira.agnaldo.wallpaperchanger.R;

/**
 * Small helpers shared by screens and services.
 */
public class Util {

    private static final String ORIGINAL_WALLPAPER_FILE = "original.png";

    public static int convertDpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * 0 for text that is not a number.
     */
    public static long convertoToLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Placeholder shown by the lists while a thumbnail loads: a folder for folder lists, an image
     * otherwise.
     */
    public static Drawable getDefaultDrawableList(Context context, boolean folder) {
        return ContextCompat.getDrawable(context, folder ? R.drawable.ic_folder : R.drawable.ic_image);
    }

    public static int getWidthOfScrern(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightOfScrern(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static <T> T getRandom(List<T> list) {
        return list.get(new Random().nextInt(list.size()));
    }

    /**
     * The file path of an image content uri, from the MediaStore DATA column.
     */
    public static String getRealPathFromURI(Context context, String contentUri) {
        return getDataColumn(context, contentUri, MediaStore.Images.Media.DATA);
    }

    /**
     * The file path of a video content uri, from the MediaStore DATA column.
     */
    public static String getRealPathVideoFromURI(Context context, String contentUri) {
        return getDataColumn(context, contentUri, MediaStore.Video.Media.DATA);
    }

    /**
     * Null when the uri gives no row; a uri the resolver cannot query gives its own path.
     */
    private static String getDataColumn(Context context, String contentUri, String column) {
        Uri uri = Uri.parse(contentUri);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
        cursor.close();
        return path;
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean inDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Stores the current device wallpaper under Files.getOriginalWallpaperDir().
     */
    public static void saveOriginalWallpaper(Context context) {
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            if (drawable != null) {
                Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
                ImageUtils.storeImage(context, bitmap, getOriginalWallpaperPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets back the wallpaper stored by saveOriginalWallpaper, when there is one.
     */
    public static void restoreOriginalWallpaper(Context context) {
        try {
            File file = new File(getOriginalWallpaperPath());
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    WallpaperManager.getInstance(context).setBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getOriginalWallpaperPath() {
        return Files.getOriginalWallpaperDir().concat(ORIGINAL_WALLPAPER_FILE);
    }
}
