package com.alvevia.just.reader.utils;

import android.graphics.Bitmap;

/**
 * Stack blur: each channel is averaged over 2*radius+1 neighbours with weights rising linearly to
 * the centre (radius+1) and falling again, first along rows, then along columns. Edge pixels are
 * repeated past the border.
 */
public class StackBlur {

    /**
     * Blurs sentBitmap with the given radius. With canReuseInBitmap the pixels are written back
     * into sentBitmap (which must be mutable), otherwise into a copy. A radius below 1 returns
     * the bitmap unchanged.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pix, tmp, w, h, radius, true);
        blurPass(tmp, pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurPass(int[] in, int[] out, int w, int h, int radius, boolean rows) {
        int lines = rows ? h : w;
        int len = rows ? w : h;
        int weightSum = (radius + 1) * (radius + 1);
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int p = Math.min(len - 1, Math.max(0, i + k));
                    int c = rows ? in[line * w + p] : in[p * w + line];
                    int weight = radius + 1 - Math.abs(k);
                    a += ((c >>> 24) & 0xff) * weight;
                    r += ((c >> 16) & 0xff) * weight;
                    g += ((c >> 8) & 0xff) * weight;
                    b += (c & 0xff) * weight;
                }
                int value = (int) (a / weightSum) << 24 | (int) (r / weightSum) << 16
                        | (int) (g / weightSum) << 8 | (int) (b / weightSum);
                out[rows ? line * w + i : i * w + line] = value;
            }
        }
    }
}
