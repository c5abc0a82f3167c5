// Stand-in for the IndicatorSeekBar library's IndicatorSeekBar: a plain SeekBar (no indicator
// bubble) running from 0 to max, kept at or above min; onSeeking is told of every change, by the
// user or by code.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private int min;
    private OnSeekChangeListener listener;

    IndicatorSeekBar(Context context) {
        super(context);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A value below min is pushed back to min. That setProgress call re-enters this
                // callback with min, and that second call is what reaches the listener.
                if (progress < min) {
                    setProgress(min);
                    return;
                }
                if (listener != null) {
                    // Only progress is filled in here, whereas the library's SeekParams also
                    // reports fromUser and a float progress.
                    SeekParams seekParams = new SeekParams();
                    seekParams.progress = progress;
                    listener.onSeeking(seekParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public static class Builder {

        private final Context context;
        private int min = 0;
        private int max = 100;
        private int progress = 0;
        private Integer thumbColor;
        private Integer trackProgressColor;

        Builder(Context context) {
            this.context = context;
        }

        public Builder min(int min) {
            this.min = min;
            return this;
        }

        public Builder max(int max) {
            this.max = max;
            return this;
        }

        public Builder progress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder thumbColor(int color) {
            thumbColor = color;
            return this;
        }

        public Builder indicatorColor(int color) {
            // no indicator bubble here
            return this;
        }

        public Builder trackProgressColor(int color) {
            trackProgressColor = color;
            return this;
        }

        public IndicatorSeekBar build() {
            IndicatorSeekBar seekBar = new IndicatorSeekBar(context);
            seekBar.min = min;
            seekBar.setMax(max);
            seekBar.setProgress(Math.max(progress, min));
            if (thumbColor != null) {
                seekBar.setThumbTintList(ColorStateList.valueOf(thumbColor));
            }
            if (trackProgressColor != null) {
                seekBar.setProgressTintList(ColorStateList.valueOf(trackProgressColor));
            }
            return seekBar;
        }
    }
}
