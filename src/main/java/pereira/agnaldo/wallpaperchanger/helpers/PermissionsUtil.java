/*
 * Checks and requests Android runtime permissions in fixed groups. Each is…Permitted check returns
 * true only if every permission in its group is granted. Each request method first runs the
 * matching check, and when it fails, it asks for the whole group through
 * ActivityCompat.requestPermissions and returns true. The user's answer arrives later in the
 * activity's onRequestPermissionsResult, carrying the request code passed here. The int constants
 * are codes meant for such callbacks, and the two strings are MIME wildcards for media pickers.
 */
package pereira.agnaldo.wallpaperchanger.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsUtil {

  /**
   * Wildcard MIME types that match any image subtype and any video subtype.
   */
  public static final String TYPE_IMAGE = "image/*";
  public static final String TYPE_VIDEO = "video/*";
  /**
   * The fourteen codes cover 122 to 135 with no repeats. They should stay distinct, because
   * results that arrive in the same activity callback are told apart only by their code.
   */
  public static final int REQUEST_VIDEO_SELECTED = 122;
  public static final int REQUEST_IMAGE_CAPTURE = 123;
  public static final int REQUEST_IMAGE_SELECTED = 124;
  public static final int LOGIN_PERMISSIONS = 128;
  public static final int READ_WRITE_EXTERNAL_STORAGE = 125;
  public static final int READ_CAMERA_TO_ATTACH_PERMISSION = 127;
  public static final int READ_CONTACTS = 126;
  public static final int GET_LOCATION_PERMITION = 132;
  public static final int READ_SMS = 130;
  public static final int REQUEST_SOUND_RECORDED_PERMISSION = 131;
  public static final int REQUEST_SOUND_RECORDED = 129;
  public static final int PICK_VIDEO_TO_ATTACH_PERMISSION = 133;
  public static final int PICK_IMAGE_TO_ATTACH_PERMISSION = 134;
  public static final int REQUEST_BASIC_PERMISSIONS = 135;

  /**
   * Checks write access alone, against the application context.
   */
  public static boolean isWriteExternalPermitted(Context context) {
    int permissionCheck =
        ContextCompat.checkSelfPermission(context.getApplicationContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    return permissionCheck == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Both storage permissions must be granted. For example, write granted but read denied gives
   * false.
   */
  public static boolean isReadAndWriteExternalPermitted(Context context) {
    int permissionCheckWrite =
        ContextCompat.checkSelfPermission(context.getApplicationContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    int permissionCheckRead =
        ContextCompat.checkSelfPermission(context.getApplicationContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE);

    return permissionCheckWrite == PackageManager.PERMISSION_GRANTED
        && permissionCheckRead == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean isReadExternalStoragePermitted(Context context) {
    int permissionCheckRead =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

    return permissionCheckRead == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Returns true when a request was sent, in which case the outcome comes later with requestCode.
   * It returns false when both storage permissions were already granted, so the caller can go
   * ahead at once.
   */
  public static boolean requestPermissionsReadAndWriteExternalStorage(Activity context,
      int requestCode) {

    boolean requestSent = false;
    if (!isReadAndWriteExternalPermitted(context)) {
      ActivityCompat.requestPermissions(context, new String[] {
          Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
      }, requestCode);
      requestSent = true;
    }

    return requestSent;
  }

  /**
   * All three are required. Example: READ_SMS and RECEIVE_SMS granted but READ_PHONE_STATE denied
   * gives false, and requestPermissionsReadSms then asks for all three again.
   */
  public static boolean isReadSmsPermitted(Context context) {
    int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);

    int permissionCheckReceived =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS);

    int permissionCheckReadPhoneState =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

    return permissionCheck == PackageManager.PERMISSION_GRANTED
        && permissionCheckReceived == PackageManager.PERMISSION_GRANTED
        && permissionCheckReadPhoneState == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The request always lists all three permissions, including any that are already granted.
   */
  public static boolean requestPermissionsReadSms(Activity context, int requestCode) {

    boolean requestSent = false;
    if (!isReadSmsPermitted(context)) {
      ActivityCompat.requestPermissions(context, new String[] {
          Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
          Manifest.permission.READ_PHONE_STATE
      }, requestCode);
      requestSent = true;
    }

    return requestSent;
  }

  /**
   * Recording counts as permitted only when both storage permissions are granted as well as
   * RECORD_AUDIO.
   */
  public static boolean isRecordAudioPermitted(Context context) {
    int permissionCheck =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

    int permissionCheckWrite =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    int permissionCheckRead =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

    return permissionCheck == PackageManager.PERMISSION_GRANTED
        && permissionCheckWrite == PackageManager.PERMISSION_GRANTED
        && permissionCheckRead == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean requestPermissionsRecordAudio(Activity context, int requestCode) {

    boolean requestSent = false;
    if (!isRecordAudioPermitted(context)) {
      ActivityCompat.requestPermissions(context, new String[] {
          Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE
      }, requestCode);
      requestSent = true;
    }

    return requestSent;
  }

  /**
   * Needs CAMERA together with both storage permissions.
   */
  public static boolean isCameraPermitted(Context context) {
    int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

    int permissionCheckWrite =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    int permissionCheckRead =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

    return permissionCheck == PackageManager.PERMISSION_GRANTED
        && permissionCheckWrite == PackageManager.PERMISSION_GRANTED
        && permissionCheckRead == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Asks for the camera and both storage permissions together when any of them is missing.
   */
  public static boolean requestPermissionsCamera(Activity context, int requestCode) {

    boolean requestSent = false;
    if (!isCameraPermitted(context) || !isReadAndWriteExternalPermitted(context)) {
      ActivityCompat.requestPermissions(context, new String[] {
          Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE
      }, requestCode);
      requestSent = true;
    }

    return requestSent;
  }

  /**
   * Starts from true and clears the flag only when read access is already granted, which gives the
   * same result as the other request methods.
   */
  public static boolean requestPermissionsReadExternalStorage(Activity context, int requestCode) {

    boolean requestSent = true;
    if (!isReadExternalStoragePermitted(context)) {
      ActivityCompat.requestPermissions(context, new String[] {
          Manifest.permission.READ_EXTERNAL_STORAGE
      }, requestCode);
    } else {
      requestSent = false;
    }

    return requestSent;
  }

  public static boolean isReadContactsPermitted(Context context) {
    int permissionCheckRead =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);

    return permissionCheckRead == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Returns true only when the contacts request was actually sent.
   */
  public static boolean requestPermissionsReadContacts(Activity context, int requestCode) {

    boolean requestSent = true;
    if (!isReadContactsPermitted(context)) {
      ActivityCompat.requestPermissions(context, new String[] {
          Manifest.permission.READ_CONTACTS
      }, requestCode);
    } else {
      requestSent = false;
    }

    return requestSent;
  }

  /**
   * Fine and coarse location must both be granted. Coarse alone gives false.
   */
  public static boolean isGetLocationPermitted(Context context) {
    int permissionCheck =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

    int permissionCheckCoarse =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

    return permissionCheck == PackageManager.PERMISSION_GRANTED
        && permissionCheckCoarse == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Sends both location permissions together, so one system request covers them.
   */
  public static boolean requestLocationPermission(Activity context, int requestCode) {

    boolean requestSent = true;
    if (!isGetLocationPermitted(context)) {

      ActivityCompat.requestPermissions(context, new String[] {
          Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
      }, requestCode);
    } else {
      requestSent = false;
    }

    return requestSent;
  }

  /**
   * If any group is incomplete, it sends a single request for all seven permissions under
   * LOGIN_PERMISSIONS. Callers therefore handle that fixed code rather than choosing their own.
   */
  public static boolean requestPermissionsOnLogin(Activity context) {

    boolean requestSent = false;
    if (!isGetLocationPermitted(context) || !isReadAndWriteExternalPermitted(context)
        || !isReadExternalStoragePermitted(context) || !isReadSmsPermitted(context)) {
      ActivityCompat.requestPermissions(context, new String[] {
          Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,

          Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,

          Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
          Manifest.permission.READ_PHONE_STATE
      }, LOGIN_PERMISSIONS);
      requestSent = true;
    }

    return requestSent;
  }

  /**
   * The condition covers only location and storage. The two wallpaper permissions in the request
   * are not checked here, so they alone never cause a request. Results arrive under
   * REQUEST_BASIC_PERMISSIONS.
   */
  public static boolean requestPermissionsToBasicUsage(Activity context) {

    boolean requestSent = false;
    if (!isGetLocationPermitted(context) || !isReadAndWriteExternalPermitted(context)
        || !isReadExternalStoragePermitted(context)) {
      ActivityCompat.requestPermissions(context, new String[] {
          Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,

          Manifest.permission.SET_WALLPAPER, Manifest.permission.SET_WALLPAPER_HINTS,

          Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,

          Manifest.permission.WRITE_EXTERNAL_STORAGE
      }, REQUEST_BASIC_PERMISSIONS);
      requestSent = true;
    }

    return requestSent;
  }
}
