/*
 * Configures Glide to decode images as ARGB_8888, which keeps an alpha channel and full colour at
 * four bytes per pixel, and leaves component registration empty.
 */
package com.alvevia.just.reader.network;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfig implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {}

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }
}
