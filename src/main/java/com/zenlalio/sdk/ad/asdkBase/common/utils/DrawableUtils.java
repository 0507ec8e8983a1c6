/*
 * Small drawing helpers for ad views: a half-second fade-in, a two-colour pressed selector,
 * hit-area arithmetic and rounded-corner bitmap masking.
 */
package com.zenlalio.sdk.ad.asdkBase.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class DrawableUtils {

    /**
     * 广告出现时的渐显动画
     */
    public static Animation getDisplayAnim() {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(500);
        return anim;
    }

    /**
     * 按下与普通状态两种颜色的背景
     */
    public static Drawable createSelector(int normal, int pressed) {
        StateListDrawable selector = new StateListDrawable();
        // StateListDrawable picks the first state set that matches, and the empty set matches
        // every state. The pressed entry must therefore come first, or it would never be chosen.
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        selector.addState(new int[]{}, new ColorDrawable(normal));
        return selector;
    }

    /**
     * 把 v 中的区域 r 换算到 v 的父视图坐标, 并向四周扩大 size
     */
    public static RectF getArea(View v, RectF r, int size) {
        RectF area = new RectF(r);
        // Example: r is (10,10,30,30) in a view at left 100, top 50, with size 5. The offset gives
        // (110,60,130,80), and inset by -5 widens it to (105,55,135,85).
        area.offset(v.getLeft(), v.getTop());
        area.inset(-size, -size);
        return area;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle acts as a mask. With SRC_IN, the bitmap is kept only where the
        // mask is opaque, so the corners come out transparent in the ARGB_8888 output.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
