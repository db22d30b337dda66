// Stand-in for android-stackblur's StackBlurManager (com.enrique.stackblur, not served): a stack blur
// done on a copy of the bitmap's pixels. Each pass weights the neighbours within the radius by
// (radius + 1 - distance) and moves along the line with running sums; rows first, then columns.
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {
    private final Bitmap image;

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    public Bitmap process(int radius) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius >= 1) {
            int[] tmp = new int[w * h];
            for (int y = 0; y < h; y++) {
                blurLine(pixels, tmp, y * w, 1, w, radius);
            }
            for (int x = 0; x < w; x++) {
                blurLine(tmp, pixels, x, w, h, radius);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Blurs n pixels of src starting at off, step apart, into the same places of dst. */
    private static void blurLine(int[] src, int[] dst, int off, int step, int n, int r) {
        int div = (r + 1) * (r + 1);
        int[] sum = new int[4];    // weighted sum around x
        int[] ahead = new int[4];  // plain sum of the r + 1 pixels after x
        int[] behind = new int[4]; // plain sum of the r + 1 pixels up to x
        for (int i = -r; i <= r; i++) {
            add(sum, pixel(src, off, step, n, i), r + 1 - Math.abs(i));
        }
        for (int i = 1; i <= r + 1; i++) {
            add(ahead, pixel(src, off, step, n, i), 1);
        }
        add(behind, pixel(src, off, step, n, 0), r + 1);
        for (int x = 0; x < n; x++) {
            dst[off + x * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | (sum[3] / div);
            int next = pixel(src, off, step, n, x + 1);
            int enter = pixel(src, off, step, n, x + r + 2);
            int leave = pixel(src, off, step, n, x - r);
            for (int c = 0; c < 4; c++) {
                sum[c] += ahead[c] - behind[c];
                ahead[c] += channel(enter, c) - channel(next, c);
                behind[c] += channel(next, c) - channel(leave, c);
            }
        }
    }

    private static int pixel(int[] src, int off, int step, int n, int i) {
        return src[off + Math.max(0, Math.min(n - 1, i)) * step];
    }

    private static int channel(int argb, int c) {
        return (argb >>> (24 - 8 * c)) & 0xff;
    }

    private static void add(int[] sums, int argb, int weight) {
        for (int c = 0; c < 4; c++) {
            sums[c] += channel(argb, c) * weight;
        }
    }
}
