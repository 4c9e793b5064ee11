/*
 * Builds rounded solid-color backgrounds and pressed/normal selectors for list rows. Both
 * listItemSelector variants work out corner radii and pass them to selector, which pairs a
 * pressed-color drawable and a normal-color drawable of the same shape.
 */
package com.sk.weichat.util.CustomDialog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 圆角背景和按下效果
 */
public class CornerUtils {

    public static Drawable cornerDrawable(int color, float[] radii) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadii(radii);
        bg.setColor(color);
        return bg;
    }

    public static Drawable cornerDrawable(int color, float radius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(radius);
        bg.setColor(color);
        return bg;
    }

    /**
     * 列表条目：最后一条圆下角
     */
    public static StateListDrawable listItemSelector(float radius, int normalColor, int pressColor, boolean isLastPostion) {
        float r = isLastPostion ? radius : 0;
        // The radii array holds x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so these values round only the two bottom corners.
        return selector(new float[]{0, 0, 0, 0, r, r, r, r}, normalColor, pressColor);
    }

    /**
     * 列表条目：只有一条时四角都圆，否则第一条圆上角、最后一条圆下角
     */
    public static StateListDrawable listItemSelector(float radius, int normalColor, int pressColor, int itemTotalSize,
                                                     int itemPosition) {
        // With one item, position 0 is both first and last, so all four corners round. With 3
        // items, position 1 gets square corners.
        float top = itemPosition == 0 ? radius : 0;
        float bottom = itemPosition == itemTotalSize - 1 ? radius : 0;
        return selector(new float[]{top, top, top, top, bottom, bottom, bottom, bottom}, normalColor, pressColor);
    }

    private static StateListDrawable selector(float[] radii, int normalColor, int pressColor) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, cornerDrawable(pressColor, radii));
        // The empty state set matches every state. It must come after the pressed entry, or it
        // would always be chosen.
        bg.addState(new int[]{}, cornerDrawable(normalColor, radii));
        return bg;
    }
}
