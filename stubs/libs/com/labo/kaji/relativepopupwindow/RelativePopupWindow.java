// Stand-in for the RelativePopupWindow library: a PopupWindow shown beside an anchor view.
// Vertical positions: 0 centre, 1 above, 2 below, 3 top edges aligned, 4 bottom edges aligned;
// horizontal: 0 centre, 1 left of, 2 right of, 3 left edges aligned, 4 right edges aligned.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        switch (vertPos) {
            case 1: y -= h; break;
            case 2: y += anchor.getHeight(); break;
            case 3: break;
            case 4: y += anchor.getHeight() - h; break;
            default: y += (anchor.getHeight() - h) / 2; break;
        }
        switch (horizPos) {
            case 1: x -= w; break;
            case 2: x += anchor.getWidth(); break;
            case 3: break;
            case 4: x += anchor.getWidth() - w; break;
            default: x += (anchor.getWidth() - w) / 2; break;
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
