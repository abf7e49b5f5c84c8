/* Stand-in for the AJX3 JavaScript engine's picture maker: turns a loaded bitmap into the drawable
   that a view shows, fitted as the PictureParams say. */
package com.autonavi.minimap.ajx3.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PictureFactory {

    public static Drawable edit(Context context, Bitmap bitmap, PictureParams params) {
        return bitmap == null ? null : new PictureDrawable(bitmap, params == null ? new PictureParams() : params);
    }

    static class PictureDrawable extends Drawable {
        private final Bitmap mBitmap;
        private final PictureParams mParams;
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        PictureDrawable(Bitmap bitmap, PictureParams params) {
            mBitmap = bitmap;
            mParams = params;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            int w = mBitmap.getWidth();
            int h = mBitmap.getHeight();
            if (mParams.imageSize == PictureParams.SIZE_STRETCH && mParams.stretch != null && mParams.stretch.length == 4) {
                int t = mParams.stretch[0], r = mParams.stretch[1], bo = mParams.stretch[2], l = mParams.stretch[3];
                int[] sx = {0, l, w - r, w}, sy = {0, t, h - bo, h};
                int[] dx = {b.left, b.left + l, b.right - r, b.right}, dy = {b.top, b.top + t, b.bottom - bo, b.bottom};
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        if (sx[j + 1] > sx[j] && sy[i + 1] > sy[i] && dx[j + 1] > dx[j] && dy[i + 1] > dy[i]) {
                            canvas.drawBitmap(mBitmap, new Rect(sx[j], sy[i], sx[j + 1], sy[i + 1]),
                                    new Rect(dx[j], dy[i], dx[j + 1], dy[i + 1]), mPaint);
                        }
                    }
                }
                return;
            }
            float scaleX = b.width() / (float) w, scaleY = b.height() / (float) h;
            float sxy;
            switch (mParams.scaleMode) {
                case PictureParams.SCALE_CONTAIN: sxy = Math.min(scaleX, scaleY); break;
                case PictureParams.SCALE_COVER: sxy = Math.max(scaleX, scaleY); break;
                case PictureParams.SCALE_CENTER: sxy = 1; break;
                default:
                    canvas.drawBitmap(mBitmap, null, b, mPaint);
                    return;
            }
            float dw = w * sxy, dh = h * sxy;
            RectF dst = new RectF(b.centerX() - dw / 2, b.centerY() - dh / 2, b.centerX() + dw / 2, b.centerY() + dh / 2);
            canvas.save();
            canvas.clipRect(b);
            canvas.drawBitmap(mBitmap, null, dst, mPaint);
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return mBitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mBitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
