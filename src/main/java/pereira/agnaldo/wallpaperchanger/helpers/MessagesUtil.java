/*
 * Shows short toasts and several kinds of modal dialogs: an alert with optional title and one or
 * two buttons, a message with a "don't show again" checkbox whose choice is saved through
 * PrefUtil, and a chooser that lists objects by their text. Every showAlert overload turns
 * resource IDs into strings with context.getString, fills missing arguments with null and passes
 * everything on until the eight-argument showAlert builds the dialog. That method keeps the latest
 * alert in the shared static dialogMessage field. Dialogs cannot be closed with the back key or an
 * outside touch, and after show their width is set to 85% of the screen width.
 */
package pereira.agnaldo.wallpaperchanger.helpers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import pereira.agnaldo.wallpaperchanger.R;

public class MessagesUtil {

  /**
   * Holds the alert most recently built by the eight-argument showAlert. It is set before the
   * dialog is shown, and it is cleared on dismiss only when no onDismissListener was passed, so
   * with a custom listener it keeps pointing at a dismissed dialog.
   */
  public static Dialog dialogMessage;

  /**
   * The text comes from the resource ID; an unknown ID throws from getString before any toast is
   * made.
   */
  public static void showToast(Context context, int resMessage) {
    Toast.makeText(context, context.getString(resMessage), Toast.LENGTH_SHORT).show();
  }

  public static void showToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Int overloads resolve their resources outside the try block of the final showAlert, so a bad
   * resource ID throws to the caller instead of being printed.
   */
  public static void showAlert(Context context, int resMessage) {
    showAlert(context, context.getString(resMessage));
  }

  public static void showAlert(Context context, int resMessage, View.OnClickListener okListener) {
    showAlert(context, context.getString(resMessage), okListener);
  }

  public static void showAlert(Context context, String message) {
    showAlert(context, message, null);
  }

  public static void showAlert(Context context, String message, View.OnClickListener okListener) {
    // Gives a dialog with no title, the platform OK text on the confirm button and no cancel text,
    // so only one button is visible.
    showAlert(context, null, message, context.getString(android.R.string.ok), okListener, null, null);
  }

  /**
   * The cancel text is resolved here too, so the cancel button shows whenever that resource's text
   * is not empty.
   */
  public static void showAlert(Context context, int title, int message, int ok,
      View.OnClickListener okListener, int cancel, View.OnClickListener cancelListener) {
    showAlert(context, context.getString(title), context.getString(message), context.getString(ok),
        okListener, context.getString(cancel), cancelListener);
  }

  public static void showAlert(Context context, String message, int ok,
      View.OnClickListener okListener, int cancel, View.OnClickListener cancelListener) {
    showAlert(context, null, message, context.getString(ok), okListener,
        context.getString(cancel), cancelListener);
  }

  public static void showAlert(Context context, int message, int ok, View.OnClickListener okListener,
      int cancel, View.OnClickListener cancelListener) {
    showAlert(context, context.getString(message), context.getString(ok), okListener,
        context.getString(cancel), cancelListener);
  }

  public static void showAlert(Context context, String message, int ok,
      View.OnClickListener okListener, int cancel) {
    showAlert(context, message, context.getString(ok), okListener, context.getString(cancel), null);
  }

  public static void showAlert(Context context, int message, int ok, View.OnClickListener okListener,
      int cancel) {
    showAlert(context, context.getString(message), context.getString(ok), okListener,
        context.getString(cancel), null);
  }

  public static void showAlert(Context context, String message, String ok,
      View.OnClickListener okListener, String cancel) {
    showAlert(context, null, message, ok, okListener, cancel, null);
  }

  public static void showAlert(Context context, String message, String ok,
      View.OnClickListener okListener, String cancel, View.OnClickListener cancelListener) {
    showAlert(context, null, message, ok, okListener, cancel, cancelListener);
  }

  public static void showAlert(Context context, String message, String ok,
      View.OnClickListener okListener, String cancel, View.OnClickListener cancelListener,
      DialogInterface.OnDismissListener onDismissListener) {
    showAlert(context, null, message, ok, okListener, cancel, cancelListener, onDismissListener);
  }

  public static void showAlert(Context context, String title, String message, String ok,
      View.OnClickListener okListener, String cancel) {
    showAlert(context, title, message, ok, okListener, cancel, null);
  }

  public static void showAlert(Context context, String title, String message, String ok,
      View.OnClickListener okListener, String cancel, View.OnClickListener cancelListener) {
    showAlert(context, title, message, ok, okListener, cancel, cancelListener, null);
  }

  /**
   * Builds, shows and sizes the alert, then attaches the dismiss handling. The OK and cancel
   * handlers call the given listener first and then dismiss. The close view only dismisses.
   */
  public static void showAlert(Context context, String title, String message, String ok,
      View.OnClickListener okListener, String cancel, View.OnClickListener cancelListener,
      DialogInterface.OnDismissListener onDismissListener) {

    try {
      // A null or empty message shows nothing and leaves dialogMessage as it was, even when a
      // title or buttons were given.
      if (!StringUtils.isEmpty(message)) {

        Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        // This is stored before setup, so if a later step throws, the field still refers to a
        // dialog that was never shown.
        dialogMessage = dialog;
        View contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_alert, null, false);
        dialog.setContentView(contentView);

        TextView yes = (TextView) dialog.findViewById(R.id.yes_buttom);
        TextView no = (TextView) dialog.findViewById(R.id.no_buttom);
        TextView alertTitle = (TextView) dialog.findViewById(R.id.alert_title);
        TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_message);
        View close = dialog.findViewById(R.id.close);

        alertMessage.setText(message);

        if (StringUtils.isNotEmpty(title)) {
          alertTitle.setText(title);
          alertTitle.setVisibility(View.VISIBLE);
        } else {
          alertTitle.setVisibility(View.GONE);
        }

        // Both listeners receive a null View rather than the clicked button, and they run before
        // the dismiss, while the dialog is still showing.
        no.setOnClickListener(v -> {
          if (cancelListener != null) {
            cancelListener.onClick(null);
          }

          if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
          }
        });

        yes.setOnClickListener(v -> {
          if (okListener != null) {
            okListener.onClick(null);
          }

          if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
          }
        });

        // An empty or null cancel text hides the second button entirely, which gives a one-button
        // alert.
        if (StringUtils.isNotEmpty(cancel)) {
          no.setVisibility(View.VISIBLE);
          no.setText(cancel);
        } else {
          no.setVisibility(View.GONE);
        }

        // The confirm button is always visible. When ok is empty, it falls back to the app's own
        // R.string.ok rather than the platform string.
        yes.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(ok)) {
          yes.setText(ok);
        } else {
          yes.setText(R.string.ok);
        }

        // Closing calls neither okListener nor cancelListener, so callers must not count on one of
        // them running.
        close.setOnClickListener(view -> {
          if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
          }
        });

        // Together these leave the buttons and the close view as the only ways to end the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The window layout is set after show. Example: if Util.getWidthOfScrern returns 1080, the
        // width is (int)(0.85 × 1080) = 918, and the height wraps the content.
        dialog.getWindow()
            .setLayout((int) (0.85f * Util.getWidthOfScrern(context)),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A given listener replaces the default one entirely, so the default step that sets
        // dialogMessage to null never runs for that dialog.
        if (onDismissListener != null) {
          dialog.setOnDismissListener(onDismissListener);
        } else {
          dialog.setOnDismissListener((dialogInterface) -> {
                dialogMessage = null;
              }
          );
        }
      }
    } catch (Exception ex) {
      // Failures during inflation, view lookup or showing are only printed, so the caller gets no
      // sign that no alert appeared.
      ex.printStackTrace();
    }
  }

  /**
   * Shows the message with one button, a close view and a checkbox, then saves the user's choice
   * under neverAskAgainPrefKey. It does not read that preference itself, so checking it before
   * calling is up to the caller. It does not touch dialogMessage.
   */
  public static void showMessageWithNeverAskAgainOption(Context context, int messageRes,
                                                        String neverAskAgainPrefKey) {

    Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
    View contentView = LayoutInflater.from(context)
        .inflate(R.layout.dialog_alert_never_ask_again, null, false);
    dialog.setContentView(contentView);

    TextView yes = (TextView) dialog.findViewById(R.id.yes_buttom);
    TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_message);
    View close = dialog.findViewById(R.id.close);
    CheckBox dontShowAgain = (CheckBox) dialog.findViewById(R.id.check_dont_show_again);

    alertMessage.setText(messageRes);

    // Yes and close share this handler, so either one saves the flag. An unchecked box saves true
    // and a checked box saves false, and the dialog is then dismissed.
    View.OnClickListener clickListener = view -> {
      if (dialog != null && dialog.isShowing()) {
        //seta valor na variável de controle
        PrefUtil.setPreference(context, neverAskAgainPrefKey, !dontShowAgain.isChecked());
        dialog.dismiss();
      }
    };

    yes.setOnClickListener(clickListener);
    close.setOnClickListener(clickListener);

    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    // It gets the same non-cancelable setup and the same 85% width as the alerts.
    dialog.show();
    dialog.getWindow()
        .setLayout((int) (0.85f * Util.getWidthOfScrern(context)),
            ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * A null or empty list shows nothing. Otherwise each option becomes one row in
   * options_container, in list order, labelled with its toString().
   */
  @SuppressLint("InflateParams")
  public static void showOptionPopup(Context context, List<Object> options,
      OnItemSelectedListener onItemSelectedListener) {

    if (!CollectionUtils.isEmpty(options)) {
      final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
      dialog.setContentView(R.layout.dialog_chooser);

      final ViewGroup optionsLayout = (ViewGroup) dialog.findViewById(R.id.options_container);
      LayoutInflater layoutInflater = LayoutInflater.from(context);

      Stream.of(options).forEach(option -> {
        View view = layoutInflater.inflate(R.layout.dialog_chooser_item, null, false);
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(option.toString());
        // Only the description text is clickable. The listener gets the original option, not its
        // text, and the dialog closes even when there is no listener.
        description.setOnClickListener(v -> {
          if (onItemSelectedListener != null) {
            onItemSelectedListener.onSelectedItem(option);
          }

          dialog.dismiss();
        });

        optionsLayout.addView(view);
      });

      // Unlike the alerts, this chooser is not made non-cancelable and its window is not resized.
      dialog.show();
    }
  }

  /**
   * Receives the same object instance that was in the options list, so callers can cast it back to
   * their own type.
   */
  public interface OnItemSelectedListener {

    void onSelectedItem(Object selectedItem);
  }
}
