/*
 * Draws a GIF held in memory. It decodes the bytes into a Movie and, on each onDraw, picks the
 * frame from the time elapsed since the first draw, scaled to a chosen display size. Cover mode
 * pins frame 0 and stops the redraw loop, while animation mode schedules another redraw every 40
 * ms. When Movie cannot decode the data, drawing falls back to ImageView's bitmap path.
 */
package com.zenlalio.sdk.ad.asdkBase.common.gif_view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * 播放 GIF 数据的 ImageView, 按显示尺寸缩放
 */
public class GifView extends ImageView {

    public enum GifImageType {
        /** 动画开始前显示第一帧 */
        COVER
    }

    private Movie movie;
    private int showWidth, showHeight;
    private long startTime;
    private boolean isCover;

    public GifView(Context context) {
        super(context);
    }

    public void setGifImageType(GifImageType type) {
        isCover = type == GifImageType.COVER;
    }

    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
    }

    public void setGifImage(byte[] gif) {
        movie = Movie.decodeByteArray(gif, 0, gif.length);
        if (movie == null) {
            // 平台无法解码动画时显示第一帧
            setImageBitmap(BitmapFactory.decodeByteArray(gif, 0, gif.length));
        }
        // Resetting to 0 makes the next onDraw restart the clock, so a new image plays from its
        // first frame.
        startTime = 0;
        invalidate();
    }

    /** 停在第一帧 */
    public void showCover() {
        isCover = true;
        invalidate();
    }

    public void showAnimation() {
        isCover = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Zero marks "not started yet": the first draw after setGifImage records the current
        // uptime as frame time 0.
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        // The frame position loops by taking the remainder. For example, with duration 1000 ms and
        // 2500 ms elapsed, setTime gets 500. Cover mode or a zero duration pins it to 0.
        movie.setTime(isCover || duration <= 0 ? 0 : (int) ((now - startTime) % duration));
        canvas.save();
        // Scaling happens only when both target and source sizes are known. For example, show
        // 200x100 with a 100x50 movie scales by 2 and 2; otherwise the movie draws at its own
        // size.
        if (showWidth > 0 && showHeight > 0 && movie.width() > 0 && movie.height() > 0) {
            canvas.scale((float) showWidth / movie.width(), (float) showHeight / movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // A GIF with no duration, or one in cover mode, is drawn once with no further
        // invalidation.
        if (!isCover && duration > 0) {
            postInvalidateDelayed(40);
        }
    }
}
