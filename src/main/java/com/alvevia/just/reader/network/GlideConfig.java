package com.alvevia.just.reader.network;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfig implements com.bumptech.glide.d.a {
    @Override
    public void a(Context context, g_2 glide) {}

    @Override
    public void a(Context context, h builder) {
        builder.a(DecodeFormat.PREFER_ARGB_8888);
    }
}
