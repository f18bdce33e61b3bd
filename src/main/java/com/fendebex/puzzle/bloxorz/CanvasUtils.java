package com.fendebex.puzzle.bloxorz;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 说明：画图工具类
 */
public class CanvasUtils {

    /**
     * @param canvas
     * @param bitmap
     * @param x      that point on the canvas where the left edge of the bitmap should be drawn.
     * @param y      that point on the canvas where the top edge of the bitmap should be drawn.
     */
    public static void drawImage(Canvas canvas, Bitmap bitmap, int x, int y) {
        canvas.drawBitmap(bitmap, x, y, null);
    }

    /**
     * Draws the width x height region at (x_src, y_src) of the bitmap at (x_dest, y_dest);
     * use_type -1 mirrors it horizontally, 90/180/270 rotate it by that many degrees.
     */
    public static void drawRegion(Canvas canvas,
                                  Bitmap bitmap,
                                  int x_src,
                                  int y_src,
                                  int width,
                                  int height,
                                  int use_type,
                                  int x_dest,
                                  int y_dest) {
        // Saving first lets restore() undo both the transform and the clip, so drawing after this
        // call is neither rotated nor clipped.
        canvas.save();
        int w_w = 0;
        int h_w = 0;
        // The offsets w_w and h_w move the clip so that after the transform the region still
        // covers width by height pixels from (x_dest, y_dest). For 180 the clip spans
        // x_dest-width..x_dest, which the turn maps to x_dest..x_dest+width. Any other use_type
        // draws the region untransformed.
        switch (use_type) {
            case -1: {
                canvas.scale(-1, 1, x_dest, y_dest);
                w_w = width;
                break;
            }
            case 90: {
                canvas.rotate(90, x_dest, y_dest);
                h_w = height;
                break;
            }
            case 180: {
                canvas.rotate(180, x_dest, y_dest);
                w_w = width;
                h_w = height;
                break;
            }
            case 270: {
                canvas.rotate(270, x_dest, y_dest);
                w_w = width;
                break;
            }
        }

        canvas.clipRect(x_dest - w_w, y_dest - h_w, x_dest - w_w + width, y_dest - h_w + height);
        // Shifting by x_src and y_src puts source pixel (x_src, y_src) on the clip's corner.
        CanvasUtils.drawImage(canvas, bitmap, x_dest - w_w - x_src, y_dest - h_w - y_src);
        canvas.restore();
    }

}
