package com.sohu.newsclientshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sohu.newsclientshare.models.ShareEntity;

/**
 * Stand-in for the news share library's ShareControler, a share service: it hands the entity's
 * title, text and link to the system share sheet.
 */
public class ShareControler {
    private static ShareControler instance;

    private ShareControler() {
    }

    public static synchronized ShareControler getInstance(Context context) {
        if (instance == null) {
            instance = new ShareControler();
        }
        return instance;
    }

    public void share(Activity activity, ShareEntity entity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, entity.title);
        intent.putExtra(Intent.EXTRA_TEXT, entity.content == null ? entity.contentUrl : entity.content + " " + entity.contentUrl);
        activity.startActivity(Intent.createChooser(intent, entity.title));
    }
}
