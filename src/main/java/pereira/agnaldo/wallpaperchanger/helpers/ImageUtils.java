/*
 * Static bitmap helpers that decode, resize, rotate, encode, save and tile images for views and
 * files. Most decoders share a two-pass pattern: a bounds-only decode fills BitmapFactory.Options,
 * calculateInSampleSize turns those sizes into a power-of-two sample factor, and a second decode
 * loads the reduced pixels, optionally center-cropped by ThumbnailUtils. Methods that take a view
 * defer their work with View.post until the view has a nonzero size, and loadImage hands file or
 * download work to LoadImageAsync. Picker and path methods apply EXIF rotation after decoding, and
 * the merge methods decode up to four files and tile them into one bitmap of the requested size.
 */
package pereira.agnaldo.wallpaperchanger.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;

public final class ImageUtils {

    /**
     * Target side length in pixels for camera and gallery images; sampling only divides by powers
     * of two, so results are not capped to it: a 1500x1500 source stays 1500x1500, because half of
     * 1500 is not above 800.
     */
    private static final int MAX_SIZE_SIDE_IMAGE_REQUEST = 800;

    /**
     * Shows image bytes in the view, decoded at the view's size, and does nothing for a null view
     * or empty bytes. If the view has not been laid out yet, the same call is reposted to the
     * view's queue and retried, so width and height are known before sampling. A failed decode
     * falls back to the resource resDefisult.
     */
    public static void getBitmapInByteArray(final ImageView view, final byte[] image, final int resDefisult, final boolean thumbanail) {

        if (view == null || CollectionUtils.sizeIsEmpty(image)) {
            return;
        }

        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.post(() -> ImageUtils.getBitmapInByteArray(view, image, resDefisult, thumbanail));
        } else {
            Bitmap bitmap = decodeSampledBitmapFromByteArray(image, view.getWidth(), view.getHeight(), thumbanail);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(resDefisult);
            }
        }
    }

    /**
     * Re-encodes the bitmap as quality-100 JPEG and passes the bytes to getBitmapInByteArray, so
     * it is decoded again at the view's size; a null bitmap yields null bytes, which that method's
     * emptiness check stops.
     */
    public static void decodeSampledBitmapFromByteArray(final ImageView view, final Bitmap image, final int resDefault, final boolean thumbnail) {
        getBitmapInByteArray(view, ImageUtils.getBitmapBytes(image), resDefault, thumbnail);
    }

    /**
     * The first decode, with inJustDecodeBounds set, only fills outWidth and outHeight; the sample
     * factor computed from them then applies to the real decode. With thumbnail set, the sampled
     * bitmap is further scaled and center-cropped to width x height.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(final byte[] image, final int width, final int height, final boolean thumbnail) {

        BitmapFactory.Options optionsImage = new BitmapFactory.Options();
        optionsImage.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, optionsImage);

        optionsImage.inSampleSize = ImageUtils.calculateInSampleSize(optionsImage, width, height);
        optionsImage.inJustDecodeBounds = false;
        Bitmap photoBitmap = BitmapFactory.decodeByteArray(image, 0, image.length, optionsImage);

        if (thumbnail) {
            photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, width, height);
        }

        return photoBitmap;
    }

    /**
     * Same two-pass sampling as the byte-array overload, reading the image from a file path.
     */
    public static Bitmap decodeSampledBitmapFromPath(final String filePath, final int width, final int height, final boolean thumbnail) {

        BitmapFactory.Options optionsImage = new BitmapFactory.Options();
        optionsImage.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, optionsImage);

        optionsImage.inSampleSize = ImageUtils.calculateInSampleSize(optionsImage, width, height);
        optionsImage.inJustDecodeBounds = false;
        Bitmap photoBitmap = BitmapFactory.decodeFile(filePath, optionsImage);

        if (thumbnail) {
            photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, width, height);
        }

        return photoBitmap;
    }

    /**
     * Same two-pass sampling, reading a drawable resource through the context's resources.
     */
    public static Bitmap decodeSampledBitmapFromResource(final Context context, final int idResource, final int width, final int height, final boolean thumbnail) {

        BitmapFactory.Options optionsImage = new BitmapFactory.Options();
        optionsImage.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), idResource, optionsImage);

        optionsImage.inSampleSize = ImageUtils.calculateInSampleSize(optionsImage, width, height);
        optionsImage.inJustDecodeBounds = false;
        Bitmap photoBitmap = BitmapFactory.decodeResource(context.getResources(), idResource, optionsImage);

        if (thumbnail) {
            photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, width, height);
        }

        return photoBitmap;
    }

    /**
     * The task is created and started from the view's message queue, so the size read in its
     * onPreExecute comes after work already queued on the view; the thread pool lets several loads
     * run in parallel instead of queuing on AsyncTask's serial default executor.
     */
    public static void loadImage(final ImageView imageView, final String url, final String filePath, final int defaultImage, final boolean thumbnail) {

        if (imageView != null) {
            imageView.post(() -> {
                LoadImageAsync loadImage = new LoadImageAsync(new WeakReference<>(imageView), thumbnail, url, filePath, defaultImage);
                loadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            });
        }
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the request.
     * Example: 4000x3000 with 800x800 requested has halves 2000x1500; factor 1 passes, factor 2
     * gives 1000x750 and 750 is not above 800, so 2 is returned and the decode is about 2000x1500.
     * If either side is within the request at half size, as in 4000x500, the result stays 1.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * JPEG at quality 100 keeps no transparency; a null bitmap returns null.
     */
    public static byte[] getBitmapBytes(final Bitmap bitmap) {

        byte[] byteImage = null;

        if (bitmap != null) {
            ByteArrayOutputStream streamByte = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, streamByte);
            byteImage = streamByte.toByteArray();
        }

        return byteImage;
    }

    /**
     * Same as the three-argument form with no file name, so a saved copy is named after the
     * current time in milliseconds.
     */
    public static Bitmap requestImageFromCamera(final Context context, final Intent data) {
        return requestImageFromCamera(context, data, null);
    }

    /**
     * Takes the bitmap stored under the intent's "data" extra, resamples it toward 800 pixels per
     * side and, when external storage access is permitted, also writes it as a quality-80 JPEG in
     * the external storage root. A failed write is only printed and the bitmap is still returned.
     * Returns null for a null intent or a null "data" value.
     */
    public static Bitmap requestImageFromCamera(final Context context, final Intent data, final String filename) {

        Bitmap photoBitmap = null;

        if (data != null) {

            photoBitmap = (Bitmap) data.getExtras().get("data");
            if (photoBitmap == null) {
                return null;
            }

            photoBitmap = resizeBitmap(photoBitmap, MAX_SIZE_SIDE_IMAGE_REQUEST, MAX_SIZE_SIDE_IMAGE_REQUEST, false);

            if (PermissionsUtil.isReadAndWriteExternalPermitted(context)) {
                try {
                    String nameImage;
                    if (StringUtils.isNotEmpty(filename)) {
                        nameImage = filename.trim();
                    } else {
                        nameImage = String.valueOf(System.currentTimeMillis());
                    }
                    // A given name is trimmed and gets ".jpg" appended unless it already ends with
                    // it: " shot " becomes "shot.jpg", while "a.JPG" becomes "a.JPG.jpg" because
                    // the check is case-sensitive.
                    if (!nameImage.endsWith(".jpg")) {
                        nameImage = nameImage.concat(".jpg");
                    }
                    File f = new File(Environment.getExternalStorageDirectory(), nameImage);
                    FileOutputStream bos = new FileOutputStream(f);
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return photoBitmap;
    }

    /**
     * Resolves the picked URI to a file path through Util, decodes it sampled toward 800 pixels
     * per side, then rotates it by the EXIF orientation so it displays upright. Orientations other
     * than the three plain rotations, including mirrored ones, leave the bitmap as decoded, and
     * any EXIF failure keeps the unrotated bitmap.
     */
    public static Bitmap requestImageFromPick(final Context context, final Intent data) {

        Bitmap photoBitmap = null;

        if (data != null) {

            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                String filePath = Util.getRealPathFromURI(context, selectedImageUri.toString());
                photoBitmap = decodeSampledBitmapFromPath(filePath, MAX_SIZE_SIDE_IMAGE_REQUEST, MAX_SIZE_SIDE_IMAGE_REQUEST, false);

                try {
                    ExifInterface expInterface = new ExifInterface(filePath);
                    int orientation = expInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90: {
                            photoBitmap = rotateImage(photoBitmap, 90);
                            break;
                        }
                        case ExifInterface.ORIENTATION_ROTATE_180: {
                            photoBitmap = rotateImage(photoBitmap, 180);
                            break;
                        }
                        case ExifInterface.ORIENTATION_ROTATE_270: {
                            photoBitmap = rotateImage(photoBitmap, 270);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return photoBitmap;
    }

    /**
     * Resolves the picked URI to a video file path through Util and returns the file only if it
     * exists on disk, otherwise null.
     */
    public static File requestVideoFromPick(final Context context, final Intent data) {

        File videoFile = null;

        if (data != null) {

            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                String filePath = Util.getRealPathVideoFromURI(context, selectedImageUri.toString());
                videoFile = new File(filePath);
                if (!videoFile.exists()) {
                    videoFile = null;
                }

            }
        }

        return videoFile;
    }

    /**
     * Compresses to JPEG bytes and decodes them again with sampling, so the result is a new, lossy
     * copy; with thumbnail set it is center-cropped to width x height. A null image gives null.
     */
    public static Bitmap resizeBitmap(final Bitmap image, final int width, final int height, boolean thumbnail) {

        Bitmap bitmapResize = null;
        byte[] byteImage;

        if (image != null) {
            byteImage = getBitmapBytes(image);
            bitmapResize = decodeSampledBitmapFromByteArray(byteImage, width, height, thumbnail);
        }

        return bitmapResize;
    }

    /**
     * Decodes the file sampled to the requested size, applies the EXIF rotation, then overwrites
     * the same file with the result as quality-80 JPEG, so the rewritten file carries the rotation
     * in its pixels. Returns null if anything fails.
     */
    public static Bitmap resizeFoto(final String filePath, final int width, final int height) {

        Bitmap photoBitmap;

        try {

            photoBitmap = decodeSampledBitmapFromPath(filePath, width, height, false);
            ExifInterface expInterface = new ExifInterface(filePath);
            int orientation = expInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    photoBitmap = rotateImage(photoBitmap, 90);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    photoBitmap = rotateImage(photoBitmap, 180);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    photoBitmap = rotateImage(photoBitmap, 270);
                    break;
                }
            }

            // The source was fully decoded and its EXIF read above, so overwriting the path it was
            // read from is done only after reading has finished. A source that did not decode is
            // left as it is.
            if (photoBitmap == null) {
                return null;
            }
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }

            return photoBitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * With a rotation matrix, Bitmap.createBitmap sizes the output to the rotated bounds, so 90
     * and 270 degrees swap width and height; the last argument filters pixels during the
     * transform.
     */
    public static Bitmap rotateImage(final Bitmap source, final float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reads the file's raw bytes in 8 KB chunks and Base64-encodes them without re-compressing, so
     * the string keeps the file's own format; Base64.DEFAULT wraps the output into lines. Returns
     * null if the file cannot be read.
     */
    public static String imageToBase64(String filePath) {

        String base64Image = null;

        try (InputStream inputImage = new FileInputStream(filePath)) {

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int byteRead;

            while ((byteRead = inputImage.read(buffer)) != -1) {
                output.write(buffer, 0, byteRead);
            }

            base64Image = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64Image;
    }

    /**
     * PNG is lossless and ignores the quality value, so transparency survives, unlike
     * getBitmapBytes. Any failure, including a null bitmap, returns null.
     */
    public static String bitmapToBase64(Bitmap imageBitmap) {

        String base64str = null;

        try {

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
            base64str = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64str;
    }

    /**
     * Scales the image at imagePath to fit within maxWidth x maxHeight, keeping its aspect ratio,
     * and returns quality-85 JPEG bytes. It samples down while decoding, then draws the sampled
     * bitmap onto a canvas of the exact target size through a scale matrix.
     */
    public static byte[] compressImage(final String imagePath, final float maxHeight, final float maxWidth) {

        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // by setting this field as true, the actual bitmap pixels are not loaded in the memory.
        // Just the bounds are loaded. If you try the use the bitmap here,
        // you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // width and height values are set maintaining the aspect ratio of the image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, actualWidth, actualHeight);

        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        // this options allow android to claim the bitmap memory if it runs low on memory
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        // load the bitmap from its path
        bmp = BitmapFactory.decodeFile(imagePath, options);

        scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

        // After the second decode, outWidth and outHeight describe the sampled bitmap, so these
        // ratios, 800/1000 = 0.8 in the example, shrink it the rest of the way. Scaling about the
        // canvas center while drawing the bitmap centered on that point makes it fill the canvas:
        // its span from -100 to 900 maps to 0 to 800.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);

        return out.toByteArray();
    }

    /**
     * Decodes the Base64 text, then the image bytes at full size; BitmapFactory returns null for
     * bytes it cannot decode.
     */
    public static Bitmap getBitmapFromBase64(String base64String) {
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Like getBitmapInByteArray, reposts itself until the view has a size, then shows the decoded
     * image scaled and center-cropped to the view.
     */
    public static void getBitmapFromBase64(String base64String, ImageView image) {
        if (image.getWidth() == 0 || image.getHeight() == 0) {
            image.post(() -> ImageUtils.getBitmapFromBase64(base64String, image));
        } else {
            Bitmap bitmap = getBitmapFromBase64(base64String);
            image.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, image.getWidth(), image.getHeight()));
        }
    }

    /**
     * Draws an opaque circle centered in the bitmap with radius half its width, then draws the
     * bitmap in SRC_IN mode so only pixels under the circle are kept and the rest stays
     * transparent. For a 100x200 bitmap the circle has radius 50 around (50, 100), so bands above
     * and below it are cut away.
     */
    public static Bitmap getCircleClip(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap
                .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Builds a 50 dp round badge showing the first character of firstLetter, upper-cased and bold
     * in white on dark green with a 2 dp border, and renders it to a bitmap. firstLetter must hold
     * at least one character, since charAt(0) is read.
     */
    public static Bitmap getUserBitmapFirstLetter(final Context context, final String firstLetter) {
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .width(Util.convertDpToPx(context, 50f))
                .height(Util.convertDpToPx(context, 50f))
                .textColor(ContextCompat.getColor(context, R.color.white))
                .withBorder(Util.convertDpToPx(context, 2f))
                .toUpperCase()
                .bold()
                .endConfig()
                .buildRound(String.valueOf(firstLetter.charAt(0)), ContextCompat.getColor(context, R.color.dark_green));

        return drawableToBitmap(drawable);
    }

    /**
     * A BitmapDrawable that already holds a bitmap returns that same bitmap object rather than a
     * copy. Other drawables are drawn into a new bitmap of their intrinsic size, and those
     * reporting no intrinsic size, such as plain colors at -1, get a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {

        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as lossless PNG to pathToStorge and returns true only if the write
     * finished. Without external storage permission nothing is written and false is returned. An
     * existing file is deleted first; otherwise missing parent folders are created. Write failures
     * are printed and reported to Crashlytics.
     */
    public static boolean storeImage(final Context context, final Bitmap originalImage, final String pathToStorge) {

        boolean done = false;

        if (PermissionsUtil.isReadAndWriteExternalPermitted(context)) {

            File pictureFile = new File(pathToStorge);
            if (pictureFile.exists()) {
                pictureFile.delete();
            } else {
                pictureFile.getParentFile().mkdirs();
            }

            try {

                FileOutputStream fos = new FileOutputStream(pictureFile);
                originalImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                done = true;

            } catch (Exception error) {
                error.printStackTrace();
                Crashlytics.logException(error);
            }
        }

        return done;
    }

    /**
     * Tiles bitmaps into one width x height image, each re-sampled and center-cropped to its cell
     * by resizeBitmap. Two sit side by side; three put the first across the top half and the next
     * two below it; four or more fill a 2x2 grid in reading order, ignoring any beyond the fourth.
     * A single bitmap is returned unchanged without resizing, and a null or empty list gives null.
     */
    public static Bitmap mergeBitmaps(final List<Bitmap> bitmaps, final int width, final int height) {

        Bitmap resultBmp = null;

        if (CollectionUtils.isNotEmpty(bitmaps)) {
            if (CollectionUtils.size(bitmaps) == 1) {
                resultBmp = bitmaps.get(0);
            } else {

                final Paint paint = new Paint();
                resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBmp);

                final int halfWidth = width / 2;
                final int halfHeight = height / 2;

                if (CollectionUtils.size(bitmaps) == 2) {

                    Bitmap b1 = resizeBitmap(bitmaps.get(0), halfWidth, height, true);
                    canvas.drawBitmap(b1, 0, 0, paint);
                    b1 = resizeBitmap(bitmaps.get(1), halfWidth, height, true);
                    canvas.drawBitmap(b1, halfWidth, 0, paint);

                } else if (CollectionUtils.size(bitmaps) == 3) {

                    Bitmap b1 = resizeBitmap(bitmaps.get(0), width, halfHeight, true);
                    canvas.drawBitmap(b1, 0, 0, paint);
                    Bitmap b2 = resizeBitmap(bitmaps.get(1), halfWidth, halfHeight, true);
                    canvas.drawBitmap(b2, 0, halfHeight, paint);
                    Bitmap b3 = resizeBitmap(bitmaps.get(2), halfWidth, halfHeight, true);
                    canvas.drawBitmap(b3, halfWidth, halfHeight, paint);

                } else {

                    Bitmap b1 = resizeBitmap(bitmaps.get(0), halfWidth, halfHeight, true);
                    canvas.drawBitmap(b1, 0, 0, paint);
                    Bitmap b2 = resizeBitmap(bitmaps.get(1), halfWidth, halfHeight, true);
                    canvas.drawBitmap(b2, halfWidth, 0, paint);
                    Bitmap b3 = resizeBitmap(bitmaps.get(2), halfWidth, halfHeight, true);
                    canvas.drawBitmap(b3, 0, halfHeight, paint);
                    Bitmap b4 = resizeBitmap(bitmaps.get(3), halfWidth, halfHeight, true);
                    canvas.drawBitmap(b4, halfWidth, halfHeight, paint);
                }
            }
        }

        return resultBmp;
    }

    /**
     * Collects bitmaps for mergeBitmaps. For a directory, entries come in the order listFiles
     * returns, which is not defined; non-files and names not ending in .jpg, .jpeg or .png in any
     * case are skipped, and each is decoded as a center-cropped thumbnail of the full target size.
     * A plain file is decoded the same way on its own. A null or missing path gives an empty list
     * and so null.
     */
    public static Bitmap getBitmapMergedFromPath(final File pathImages, final int maxWidth, final int maxHeight) {

        List<Bitmap> listBitmap = new ArrayList<>();
        Bitmap bitmap;

        if (pathImages != null && pathImages.exists()) {
            if (pathImages.isDirectory()) {
                File[] imagesAll = pathImages.listFiles();
                int decodedCount = 0;
                final int size = CollectionUtils.size(imagesAll);

                if (size > 0) {
                    for (File img : imagesAll) {

                        if (!img.exists()) {
                            continue;
                        }

                        if (!img.isFile()) {
                            continue;
                        }

                        if (!StringUtils.endsWithIgnoreCase(img.getName(), ".jpg") && !StringUtils.endsWithIgnoreCase(img.getName(), ".jpeg") && !StringUtils.endsWithIgnoreCase(img.getName(), ".png")) {
                            continue;
                        }

                        bitmap = ImageUtils.decodeSampledBitmapFromPath(img.getAbsolutePath(), maxWidth, maxHeight, true);
                        if (bitmap != null) {
                            listBitmap.add(bitmap);
                            decodedCount++;
                            // The check follows the increment, so the loop stops once four bitmaps
                            // are held, the most mergeBitmaps uses.
                            if (decodedCount > 3) {
                                break;
                            }
                        }
                    }
                }
            } else {
                listBitmap.add(ImageUtils.decodeSampledBitmapFromPath(pathImages.getAbsolutePath(), maxWidth, maxHeight, true));
            }
        }

        return mergeBitmaps(listBitmap, maxWidth, maxHeight);
    }

    /**
     * Same filtering, decoding and four-image limit as the directory overload, but over the given
     * list in its order; a null or empty list yields null.
     */
    public static Bitmap getBitmapMergedFromPath(final List<File> imagesAll, final int maxWidth, final int maxHeight) {

        final List<Bitmap> listBitmap = new ArrayList<>();
        Bitmap bitmap;
        int decodedCount = 0;

        if (CollectionUtils.size(imagesAll) > 0) {
            final int size = CollectionUtils.size(imagesAll);

            if (size > 0) {
                for (File img : imagesAll) {

                    if (!img.exists()) {
                        continue;
                    }

                    if (!img.isFile()) {
                        continue;
                    }

                    if (!StringUtils.endsWithIgnoreCase(img.getName(), ".jpg") && !StringUtils.endsWithIgnoreCase(img.getName(), ".jpeg") && !StringUtils.endsWithIgnoreCase(img.getName(), ".png")) {
                        continue;
                    }

                    bitmap = ImageUtils.decodeSampledBitmapFromPath(img.getAbsolutePath(), maxWidth, maxHeight, true);
                    if (bitmap != null) {
                        listBitmap.add(bitmap);
                        decodedCount++;
                        if (decodedCount > 3) {
                            break;
                        }
                    }
                }
            }
        }

        return ImageUtils.mergeBitmaps(listBitmap, maxWidth, maxHeight);
    }

    /**
     * Decodes the source sampled to the screen size and center-cropped to fill it exactly, then
     * writes it to the destination as lossless PNG. Nothing happens if either file is null, and
     * failures are only printed.
     */
    public static void copySampleResizedTo(final Context context, final File fileImgToResize, final File destinationImg) {

        if (fileImgToResize != null && destinationImg != null) {
            try {
                int widthScreen = Util.getWidthOfScrern(context);
                int heightScreen = Util.getHeightOfScrern(context);

                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromPath(fileImgToResize.getAbsolutePath(), widthScreen, heightScreen, true);
                // A source that does not decode writes no destination file.
                if (bitmap != null) {
                    try (FileOutputStream fOut = new FileOutputStream(destinationImg)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        // Recycling right after compress frees the pixels; the bitmap must not be
                        // used after this point.
                        bitmap.recycle();
                        fOut.flush();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
