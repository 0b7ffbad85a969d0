/*
 * Holds one Context and shows update feedback on it. The update library does the check, toasts
 * confirm received events, and two upgrade dialogs differ only in their message and in whether the
 * back key can close them.
 */
package com.dorsavo.common;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;

/**
 * The app-upgrade steps that MessageHandler runs. No version server is named, so each step does
 * the plainest thing its name says on the context it was given.
 */
public class DbHelper {
	private final Context context;

	public DbHelper(Context context) {
		this.context = context;
	}

	/** 检查版本更新 */
	public void startVersionCheck() {
		UmengUpdateAgent.update(context);
	}

	/** 服务器版本更新 */
	public void onVersionInfoReceived() {
		Toast.makeText(context, "已收到服务器版本信息", Toast.LENGTH_SHORT).show();
	}

	/** 提示升级 */
	public void showNormalUpgrade() {
		// A dialog needs an Activity window, so the context must be an Activity for either upgrade
		// dialog to show. A null listener still closes the dialog when the button is pressed.
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本，建议升级")
				.setPositiveButton("确定", null).setCancelable(true).show();
	}

	/** 强制升级 */
	public void showForceUpgrade() {
		// Not cancelable: back and outside taps do nothing, so only the button closes it.
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本，请升级后使用")
				.setPositiveButton("确定", null).setCancelable(false).show();
	}

	public void onApkDownloaded() {
		Toast.makeText(context, "新版本已下载", Toast.LENGTH_SHORT).show();
	}
}
