/*
 * Shows a status message for a numeric plugin upgrade state in a TextView and records the state as
 * a tag, so isStateFailed can later tell from the view alone whether the last state was a failure.
 */
package com.sohu.android.plugin.widget;

import android.widget.TextView;

/**
 * 插件信息TextView的内容控制 (主要用于标注插件升级的状态)
 *
 */
public class PluginUpgradeStateTextViewController {

	public static boolean isStateFailed(TextView textView) {
		if (textView != null) {
			// the upgrade state is stored as a view tag under this fixed key
			if (textView.getTag(311981652) == null) {
				return false;
			}
			// States 3, 5, 7, 8 and 9 count as failed, matching the states for which refreshText
			// shows the network tap-to-retry message.
			int state = (Integer) textView.getTag(311981652);
			return (state == 7
					|| state == 5
					|| state == 3
					|| state == 8
					|| state == 9
					);
		}
		return false;
	}

	public static void refreshText(TextView textView, int upgradeState) {
		if(textView == null){
			return;
		}

		// The tag is stored before the switch, so an unknown state is still recorded even though
		// it leaves the text unchanged.
		textView.setTag(311981652, upgradeState);
		String msgText = "";
		switch (upgradeState) {
		case 1:
		case 2:
		case 4:
			msgText = "正在同步数据...";
			break;

		case 3:
		case 5:
		case 7:
		case 8:
		case 9:
			msgText = "网络不给力，点击屏幕重试";
			break;

		case 6:
			msgText = "正在启动...";
			break;
		default:
			return;
		}
		textView.setText(msgText);
	}
}
