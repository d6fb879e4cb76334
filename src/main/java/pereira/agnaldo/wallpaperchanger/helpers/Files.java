/*
 * Manages the app's hidden .WallpaperChanger storage folder, downloads files into it over HTTP,
 * and lists device images from MediaStore. Every get*Dir call passes through getDirBase, which
 * uses external storage when mounted and internal files otherwise, creating the base folder on
 * first use; subfolders are created only by createNoMediaOnDirBase or by a download into them.
 * Most failures are printed and become null or empty results, while downloadThrowable lets them
 * propagate.
 */
package pereira.agnaldo.wallpaperchanger.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pereira.agnaldo.wallpaperchanger.database.DatabaseManager;

@SuppressLint("DefaultLocale")
public class Files {

    private static String getDirBase(){

        String dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".WallpaperChanger" + File.separator;
        }
        else {
            // Relies on the static DatabaseManager.context, which must already be set whenever
            // external storage is not mounted.
            dir = DatabaseManager.context.getFilesDir().getAbsolutePath() + File.separator + ".WallpaperChanger" + File.separator;
        }

        File file = new File(dir);

        if (!file.exists()) {

            file.mkdirs();
            try {
                // A folder needs its execute bit to be entered; it is writable by the app alone.
                Runtime.getRuntime().exec(new String[] {"chmod", "755", file.getAbsolutePath()});
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dir;
    }

    public static String getOriginalWallpaperDir(){
        return getDirBase().concat("OriginalWallPaper").concat(File.separator);
    }

    public static String getProfileDir(){
        return getDirBase().concat("profile").concat(File.separator);
    }

    public static String getThumbsDir(){
        return getDirBase().concat("thumbs").concat(File.separator);
    }

    public static String getWallpaperDir(){
        return getDirBase().concat("wallpaper").concat(File.separator);
    }

    public static void createNoMediaOnDirBase(){

        try {
            List<String> dirs = new ArrayList<>();
            dirs.add(getDirBase());
            dirs.add(getWallpaperDir());
            dirs.add(getThumbsDir());
            dirs.add(getProfileDir());

            if (!Util.isNullOrEmpty(dirs)) {

                for (String dir : dirs) {
                    // A .nomedia file keeps the media scanner from indexing each folder;
                    // OriginalWallPaper is not in this list.
                    File file = new File(dir.concat(".nomedia"));
                    if (!file.exists()) {
                        // The get*Dir methods only build path strings, so this mkdirs is what
                        // creates the wallpaper, thumbs and profile folders.
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File download(Context ctx, String urlFile, String filePath) {

        File file = null;

        try {
            file = downloadThrowable(ctx, urlFile, filePath);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, including no connection, is logged to Crashlytics and returned to the
            // caller as null.
            Crashlytics.logException(e);
        }

        return file;
    }

    public static File downloadThrowable(Context ctx, String urlFile, String filePath) throws Exception {

        // Checked before connecting, so the existing file at filePath survives when offline.
        if (!NetworkUtils.isConnected(ctx)) {
            throw new Exception("no internet connection");
        }

        URL url = new URL(urlFile);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Only connecting is limited to 5000 ms; no read timeout is set here.
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("GET");
        connection.setDoOutput(false);
        // Connecting before touching the target means a refused or timed-out connection leaves the
        // old file in place.
        connection.connect();

        File file = new File(filePath.trim());

        try {
            // A directory at this path is not deleted, and opening the output stream on it then
            // fails.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // For an HTTP error status this throws, after any old file at filePath has already been
        // deleted.
        // Both streams are closed and the connection released, also when a read fails.
        try (InputStream is = connection.getInputStream();
             FileOutputStream fos = new FileOutputStream(file)) {

            int bytesRead;
            connection.getContentLength();
            byte[] buffer = new byte[50];

            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }

            fos.flush();
        } finally {
            connection.disconnect();
        }

        return file;
    }

    public static List<File> getImagePaths(Context context) {

        // Without read and write storage permission this returns an empty list without querying.
        if (PermissionsUtil.isReadAndWriteExternalPermitted(context)) {

            String[] columns = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED
            };

            // Newest images come first; DATE_ADDED is requested only for sorting, and just the
            // DATA path goes into the result.
            final String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, orderBy);

            if (cursor != null) {
                List<File> result = new ArrayList<File>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    final int image_path_col = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    do {
                        String path = cursor.getString(image_path_col);
                        result.add(new File(path));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return result;
            }
        }

        // Also reached when the query returns a null cursor.
        return new ArrayList<>();
    }
}
