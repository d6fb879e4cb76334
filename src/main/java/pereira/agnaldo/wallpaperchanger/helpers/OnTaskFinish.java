/*
 * Single-method callback interface that receives an Exception argument when invoked.
 */
package pereira.agnaldo.wallpaperchanger.helpers;

public interface OnTaskFinish {

  void onTaskFinsh(Exception exception);
}
