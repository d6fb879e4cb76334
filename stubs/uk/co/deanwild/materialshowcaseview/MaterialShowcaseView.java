// Stand-in for the showcase library: an overlay over the activity in the mask colour with a clear
// circle over the target, the content text and a dismiss button; with singleUse it shows once per id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final TextView contentText;
    private final TextView dismissButton;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int maskColour = 0xDD000000;
    private String singleUseId;

    public MaterialShowcaseView(Context context) {
        super(context);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(padding, padding, padding, padding);
        contentText = new TextView(context);
        contentText.setTextSize(18);
        dismissButton = new TextView(context);
        dismissButton.setTextSize(18);
        dismissButton.setPadding(padding, padding, padding, padding);
        dismissButton.setOnClickListener(v -> dismiss());
        box.addView(contentText);
        box.addView(dismissButton);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColour);
        if (target != null) {
            int[] targetLocation = new int[2];
            int[] location = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(location);
            canvas.drawCircle(targetLocation[0] - location[0] + target.getWidth() / 2f,
                    targetLocation[1] - location[1] + target.getHeight() / 2f,
                    Math.max(target.getWidth(), target.getHeight()) * 0.75f, clearPaint);
        }
        canvas.restoreToCount(layer);
        super.dispatchDraw(canvas);
    }

    /** Removes the overlay and, for a single-use showcase, remembers it was seen. */
    public void dismiss() {
        // Removal here is immediate with no animation, whereas the library fades the overlay out
        // before removing it.
        if (singleUseId != null) {
            getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(singleUseId, true).apply();
        }
        ((ViewGroup) getParent()).removeView(this);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setMaskColour(int colour) {
            showcaseView.maskColour = colour;
            return this;
        }

        public Builder setContentTextColor(int colour) {
            showcaseView.contentText.setTextColor(colour);
            return this;
        }

        public Builder setDismissTextColor(int colour) {
            showcaseView.dismissButton.setTextColor(colour);
            return this;
        }

        /** No title is ever set, so the colour has nothing to apply to. */
        public Builder setTitleTextColor(int colour) {
            return this;
        }

        public Builder setDismissText(int resId) {
            showcaseView.dismissButton.setText(resId);
            return this;
        }

        public Builder setContentText(int resId) {
            showcaseView.contentText.setText(resId);
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView show() {
            String id = showcaseView.singleUseId;
            // The overlay is added to the decor view at once with no fade-in, whereas the library
            // animates it in by default.
            if (id == null || !activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(id, false)) {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            return showcaseView;
        }
    }
}
