/*
 * Default share handler. When the share library's controller class is present, it fills a share
 * entity from the map and hands it off. Otherwise it opens the system chooser with a plain-text
 * ACTION_SEND intent.
 */
package com.sohu.news.mp.newssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sohu.newsclientshare.ShareControler;
import com.sohu.newsclientshare.models.ShareEntity;

import java.util.Map;

public class DefaultShareForNewsSDK implements IShareForNewsSDK {

	/**
	 * Runs on every share call, so the same build works with or without the share library.
	 */
	private boolean isClassExist() {
		try {
			Class.forName("com.sohu.newsclientshare.ShareControler");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@Override
	public void goToShare(Context context, Map<String, String> map) {
		Intent intent = new Intent();
		if (isClassExist()) {
			String title = map.get("title");
			String link = map.get("link");
			String iconUrl = map.get("iconUrl");
			String content = map.get("content");
			String channelId = map.get("channelId");
			String p1 = map.get("p1");
			ShareControler share = ShareControler.getInstance(context);
			ShareEntity entity = new ShareEntity();
			entity.title = title;
			entity.content = content;
			entity.imgUrl = iconUrl;
			entity.contentUrl = link;
			entity.channelId = channelId;
			entity.p1 = p1;
			// The context must be an Activity here, or the cast throws ClassCastException.
			share.share((Activity) context, entity);
		} else {
			String title = map.get("title");
			String link = map.get("link");
			// The fallback uses only the title and the link: the title in brackets, then the link.
			// A missing key becomes the text "null" through string concatenation.
			String content = "【" + title + "】 " + link;
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.setType("text/plain");
			context.startActivity(Intent.createChooser(intent, "分享到"));
		}

	}
}
