// Stand-in for the mini equalizer library's EqualizerView: three bars in the theme's accent colour
// that grow and shrink while animating and rest at fixed heights when stopped.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class EqualizerView extends LinearLayout {

    private static final float[] REST_HEIGHTS = {0.4f, 0.7f, 0.25f};

    private final View[] bars = new View[3];

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        TypedValue accent = new TypedValue();
        // The bar colour comes only from the theme's accent. The library's own layout attributes
        // for colour and animation duration are not read here.
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new View(context);
            bars[i].setBackgroundColor(accent.data);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(gap, 0, gap, 0);
            addView(bars[i], params);
        }
        stopBars();
    }

    public void animateBars() {
        for (int i = 0; i < bars.length; i++) {
            ScaleAnimation animation = barScale(0.15f, 1f);
            animation.setDuration(300 + 120 * i);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            bars[i].startAnimation(animation);
        }
    }

    public void stopBars() {
        for (int i = 0; i < bars.length; i++) {
            ScaleAnimation animation = barScale(REST_HEIGHTS[i], REST_HEIGHTS[i]);
            animation.setFillAfter(true);
            bars[i].startAnimation(animation);
        }
    }

    // scales a bar's height about its bottom edge
    private ScaleAnimation barScale(float fromY, float toY) {
        return new ScaleAnimation(1f, 1f, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
    }
}
