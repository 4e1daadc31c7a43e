package com.velrirex.bigcalendar.ui.activiies;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alvevia.just.reader.adv.AdWebActivity;

/**
 * Adds nothing to AdWebActivity; onCreate only passes the saved state on to it.
 */
public class AlarmStubActivityG extends AdWebActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
