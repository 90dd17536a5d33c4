/*
 * Plugin that keeps a copy of the clipboard's text for Lua and lets Lua set the clipboard.
 * Building an instance schedules a read on the UI thread, and getClipBoard returns only what the
 * last finished read stored, so a call right after getClipBoardData may still see the older value.
 * clipboardText is static and shared by all instances.
 */
package com.daldetor.libawbase.func;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.daldetor.libawbase.Cocos2dxActivityUtil;
import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.IPlugin;
import com.daldetor.libawbase.LifecycleObserverAdapter;

/**
 * Caches clipboard text in clipboardText, because reading the clipboard is done on the UI thread.
 */
public class DeviceFunc extends LifecycleObserverAdapter implements IPlugin {
	private static String TAG="DeviceFunc";

	/**
	 * Starts empty, and getClipBoard returns the empty string until a read finds text.
	 */
	private static String clipboardText="";
	public DeviceFunc(){
		getClipBoardData();
	}

	@Override
	public void initialize() {

	}
	@Override
	public void setId(String id) {

	}
	/**
	 * 设置粘贴板内容
	 * */
	public static void setClipBoard(final String strName) {
		// Blank or whitespace-only text is ignored, so this method never clears the clipboard.
		if(strName.trim().equals("")){
			return;
		}
		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {

			public void run() {
				// The clip is set on the UI thread, and only on API levels above 11.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					final ClipboardManager clipboardManager = (ClipboardManager)
							Cocos2dxActivityWrapper.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("label", strName);
					clipboardManager.setPrimaryClip(clipData);
				}
			}
		});
	}

	/**
	 * Returns the cached value without touching the clipboard.
	 */
	public static  String getClipBoard() {
		Log.i(TAG,"getClipBoard==null"+clipboardText);
		return clipboardText;
	}
	public static  void getClipBoardData() {
		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
			public void run() {
				ClipboardManager clipboardManager = (ClipboardManager)
						Cocos2dxActivityWrapper.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

				// Without a clipboard service the cache is reset to the empty string.
				if(clipboardManager==null)
				{
					Log.i(TAG,"clipboardManager==null");
					clipboardText="";
					return;
				}
				ClipData 			primaryClip 	= clipboardManager.getPrimaryClip();
				// An empty or non-text clip leaves the previous clipboardText unchanged.
				if(primaryClip!=null && primaryClip.getItemAt(0)!=null && primaryClip.getItemAt(0).getText()!=null)
				{
					// 如果是文本类型
					clipboardText = primaryClip.getItemAt(0).getText().toString();
				}
				Log.i(TAG,"clipboardManager==null"+clipboardText);
			}
		});
	}
}
