/*
 * Decodes image bytes into a bitmap of about a requested width while keeping memory use low.
 * decodeSampledBitmap first reads only the image bounds and asks calculateInSampleSize for a
 * power-of-two sample size, then decodes downsampled. When the image is narrower than the target,
 * it decodes at ARGB_4444 depth and scales up through a Matrix. Out-of-memory during decoding is
 * caught and reported as a null bitmap.
 */
package com.alvevia.just.reader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtils {
    /**
     * Returns 1 when the width already matches and -1 when the image is narrower. Otherwise it
     * returns the largest doubling that keeps the decoded width at least reqWidth: width 1000 and
     * reqWidth 200 give half width 500, then 500/1 and 500/2 pass and 500/4 fails, so 4, decoding
     * 250 wide.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        Logger.logError("bigreader------","options.outHeight:"
                + options.outHeight);
        Logger.logError("bigreader------","options.outWidth:"
                + options.outWidth);
        int inSampleSize = 1;
        if (width < reqWidth) {
            // -1 means the image is narrower than reqWidth and has to be scaled up
            inSampleSize = -1;
        }else if (width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // 计算出实际宽度和目标宽度的比率
            while ((halfWidth / inSampleSize) >= reqWidth ) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap scaleBitmap(Bitmap src, int newWidth) {
        int bitmapWidth = src.getWidth();
        int bitmapHeight = src.getHeight();

        Matrix mat = new Matrix();
        // One factor on both axes keeps the aspect ratio, e.g. scaling 400 wide to 800 doubles the
        // height as well.
        float scale = (float) newWidth / bitmapWidth;
        mat.postScale(scale, scale);

        return Bitmap.createBitmap(src, 0, 0, bitmapWidth, bitmapHeight, mat, true);
    }

    public static Bitmap decodeSampledBitmap(byte[] datas, int reqWidth) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // 设置为true,表示解析Bitmap对象，该对象不占内存
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set this pass returns null and only fills outWidth and
            // outHeight for the size calculation.
            Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length, options);

            int inSampleSize = calculateInSampleSize(options, reqWidth);
            // A negative value marks an image narrower than reqWidth: it is decoded whole at
            // ARGB_4444, half the bytes per pixel of ARGB_8888, then stretched to reqWidth with a
            // uniform scale.
            if (inSampleSize < 0) {
                int bitmapWidth = options.outWidth;
                int bitmapHeight = options.outHeight;

                options.inJustDecodeBounds = false;
                // 设置解析的颜色模式
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;

                //获取需要decode图片的宽高比,然后再求出decode之后的bitmap
                //防止应为图片太小,最终产生源图片
                float scale = (float) reqWidth / bitmapWidth;
                Matrix mat = new Matrix();
                mat.postScale(scale, scale);
                Bitmap dstBitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
                // A failed full decode yields null here rather than an exception.
                if (dstBitmap == null) {
                    return null;
                }
                bitmap = Bitmap.createBitmap(dstBitmap, 0, 0, bitmapWidth, bitmapHeight, mat, true);

            } else {
                // 调用上面定义的方法计算inSampleSize值
                options.inSampleSize = calculateInSampleSize(options, reqWidth);
                //使用获取到的inSampleSize值再次解析图片
                options.inJustDecodeBounds = false;

                Logger.logError("bigreader------","bitmap reqWidth :" + reqWidth);
                // The sample size makes the decoder skip pixels, so the result is a power-of-two
                // reduction near or above reqWidth rather than exactly that width.
                bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            Logger.logWarning("bigreader------","Bitmap create OutOfMemoryError");
            return null;
        }
    }

    public static Bitmap decodeBitmap(byte[] data, int width) {
        // Delegates unchanged, so it also returns null on decode failure or out-of-memory.
        return decodeSampledBitmap(data, width);
    }

}
