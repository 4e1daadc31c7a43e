package com.velrirex.bigcalendar.ui.activiies;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alvevia.just.reader.adv.AdActivity;

/**
 * Adds nothing to AdActivity; onCreate only passes the saved state on to it.
 */
public class AlarmStubActivityF extends AdActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
