// Stand-in for the IndicatorSeekBar library's SeekParams: the progress told to onSeeking.
package com.warkiz.widget;

public class SeekParams {

    public int progress;
}
