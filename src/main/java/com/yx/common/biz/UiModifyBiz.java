/*
 * Checks once per SDK version whether the host app replaced the SDK's default logo drawable, and
 * reports an event when it did. applyUiModify compares the SDK version stored in preferences with
 * the current one. If none is stored or they differ, it records the current version first and then
 * hashes the logo. The check therefore runs again only after the SDK version changes. The logo is
 * compared by the MD5 of its PNG-encoded bitmap against a fixed digest.
 */
package com.yx.common.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.event.EventReporter;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.CallPrefs;
import com.belromex.call.utils.BitmapUtils;
import com.belromex.call.utils.Md5Utils;
import com.belromex.call.utils.ResourceFinder;

public class UiModifyBiz
{
	private static final String PREF_SECTION = "USDKUIModifyBiz";
	private static final String LOGO_KEY = "UI_LOGO";
	private static final String LOG_TAG = USDKCallClient.TAG_USDK;
	private static final String LOG_TAG_BIZ = "BIZ_UIMODIFY ";
	
	public static void applyUiModify(Context context)
	{
		boolean hasCheck = needsLogoCheck(context);
		Logger.infoWithPrefix(LOG_TAG, LOG_TAG_BIZ, " hasCheck=" + hasCheck);
		if (hasCheck)
		{
			// The version is stored before the comparison, so an exception or failure in
			// hasModifiedLogo does not make the check repeat for the same version.
			saveLogoVersion(context, false);

			// 替换了logo之后要通知android sdk
			// 等当前的logo与sdk预定义的logo md5值不同,就认为修改了logo
			boolean hasModifyLogo = hasModifiedLogo(context);
			Logger.infoWithPrefix(LOG_TAG, LOG_TAG_BIZ, " hasModifyLogo=" + hasModifyLogo);
			if (hasModifyLogo)
			{
				notifyIconChanged(context);
			}
		}
	}

	private static void saveLogoVersion(Context context, boolean delete)
	{
		String version = USDKCallClient.UXIN_CALL_SDK_VERSION;
		if (delete)
		{
			// An empty string is read by needsLogoCheck the same as no stored value, so the next
			// call checks again.
			CallPrefs.putValue(context, PREF_SECTION, LOGO_KEY, "");
		}
		else
		{
			CallPrefs.putValue(context, PREF_SECTION, LOGO_KEY, version);
		}
	}
   
	private static void notifyIconChanged(Context context)
	{
		EventReporter.getInstance().incrementEvent(context, "sdk_icon_changed");
	}
	
	/**
	 * 判断用户是否修改了sdk默认的logo
	 */
	private static boolean hasModifiedLogo(Context context)
	{
		boolean isModify = false;
		try
		{
			int logoId = ResourceFinder.getDrawableId(context, "uxin_logo");
			Bitmap logoBitmap = BitmapUtils.decodeResource(context, logoId);

			// Hashes the bitmap re-encoded as PNG, not the raw resource file, so the digest
			// depends on how the image decodes and encodes.
			byte[] buffer = BitmapUtils.toPngBytes(logoBitmap);
			// 当前的logo 的md5值
			String MD5Value = Md5Utils.md5(buffer);
			Logger.infoWithPrefix(LOG_TAG, LOG_TAG_BIZ, "MD5Value =" + MD5Value);
			String md5 = "31ddc5a1a629295c41f1b7248a3ce9f1";//sdk预定义logo的md5值
			if (!md5.equals(MD5Value))
			{
				isModify = true;
			}
		}
		catch (Exception e)
		{
			// Any failure to find, decode or hash the logo is logged and counted as not modified,
			// so no event is reported.
			Logger.infoWithPrefix(LOG_TAG, LOG_TAG_BIZ, "e=" + e.getLocalizedMessage());
		}
		return isModify;
	}

	/**
	 * 判断是否需要把logo存入sp并进行logo的md5的校验
	 * 
	 * @return 需要返回true 不需要返回false
	 */
	private static boolean needsLogoCheck(Context context)
	{
		boolean ret = true;
		String value = (String) CallPrefs.getValue(context, PREF_SECTION, LOGO_KEY, "");
		if (TextUtils.isEmpty(value))
		{
			ret = true;
		}
		else
		{
			// For example, a stored value equal to the current SDK version gives false and skips
			// the check; any other non-empty value gives true.
			ret = !USDKCallClient.UXIN_CALL_SDK_VERSION.equals(value);
		}
		return ret;
	}

}
