/*
 * Draws a vertical index of 27 letters, A to Z and then #, in equal slots of the view height, and
 * maps touches back to a slot. Letters added through addExist are drawn darker than the rest, and
 * the touched letter is drawn white and bold. While a finger moves, each change of slot is
 * reported once to the listener and shown in the optional TextView. Lifting or cancelling clears
 * the choice and hides that TextView.
 */
package com.sk.weichat.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * 右侧的 A-Z 字母索引条，列表中有的字母高亮显示，按住时在 TextView 中显示当前字母
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Letters present in the list; this only changes the colour, and touches still fire for
     * letters not in the set.
     */
    private Set<String> mExist = new HashSet<>();
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * Index into LETTERS of the letter under the finger, or -1 when nothing is touched.
     */
    private int mChoose = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void addExist(String letter) {
        // Set.add returns false for a duplicate, so a redraw happens only when the set actually
        // grows.
        if (mExist.add(letter)) {
            invalidate();
        }
    }

    public void clearExist() {
        mExist.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = (float) getHeight() / LETTERS.length;
        // Text is 80% of a slot but capped at 12sp; e.g. a 540px view gives 20px slots and 16px
        // text, unless 12sp is smaller.
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, getResources().getDisplayMetrics().scaledDensity * 12));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.WHITE : mExist.contains(LETTERS[i]) ? Color.DKGRAY : Color.LTGRAY);
            mPaint.setFakeBoldText(i == mChoose);
            float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
            // The baseline sits 20% of a slot above the slot's bottom; with 20px slots, letter 0
            // is drawn at y=16.
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a slot: y=250 in a 540px view gives 250/540*27=12.5, truncated to 12, the
        // letter M. A y at or past the bottom gives 27 or more and is ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != mChoose && index >= 0 && index < LETTERS.length) {
            // A translucent dark backdrop shows while a letter is held.
            setBackgroundColor(0x40000000);
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        // Redraws on every event so the highlight follows mChoose.
        invalidate();
        // Returning true keeps the rest of the gesture, the moves and the final up, coming to this
        // view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
