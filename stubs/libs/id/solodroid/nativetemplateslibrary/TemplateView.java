// Stand-in for the native ad templates library's TemplateView: an empty FrameLayout; no ad is ever
// loaded here, so it never has an ad to show.
package id.solodroid.nativetemplateslibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        setBackground(styles.mainBackgroundColor);
    }

    /**
     * Ignores the ad; the library's TemplateView fills its views from it.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
