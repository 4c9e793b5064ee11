/*
 * A SeekBar whose max is set by the constructor and whose progress starts at the midpoint. Its
 * listener hears only the final value when the user lets go.
 */
package com.sk.weichat.ui.xrce;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 变速滑块：0 到 4 档，居中为原速，松手时回调选中的档位
 */
public class Xspeedbar extends SeekBar {

    public interface OnChangeListener {
        void onChange(int progress);
    }

    public Xspeedbar(Context context, AttributeSet attrs) {
        this(context, attrs, 4);
    }

    Xspeedbar(Context context, AttributeSet attrs, int max) {
        super(context, attrs);
        setMax(max);
        // This is integer halving, so max 4 starts at 2 and max 100 starts at 50.
        setProgress(max / 2);
    }

    public void addOnChangeListener(OnChangeListener listener) {
        // This installs the bar's single OnSeekBarChangeListener, so a later call replaces the
        // earlier listener. Values during the drag are ignored.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onChange(getProgress());
            }
        });
    }
}
