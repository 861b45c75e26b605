/*
 * Loads per-device audio engine settings into the shared AudioDeviceParam config and stores them
 * in shared preferences under keys prefixed with the device id. setAudioDeviceParam applies, in
 * order of preference, settings saved by savePrivatteParam, then cached server or asset settings.
 * Failing both, it falls back to getAdapterParameter, which uses fixed brand rules or a bundled
 * asset table matched on brand and model. getAudioParam refreshes the cache from the server at
 * most once per calendar day. Every source is applied through parseJSONObject, which overwrites
 * only the keys that are present.
 */
package org.webrtc.voiceengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.gl.softphone.UGoManager;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.storage.SharedPrefHelper;
import com.yx.ytx.call.client.USDKCallClient;
import com.belromex.call.utils.DeviceInfoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioDeviceUtil {
	/**
	 * The three keys hold the user-saved settings, the cached server or asset settings, and the
	 * day of the last handled fetch.
	 */
	private static final String PARAM_KEY = DeviceInfoUtils.getDeviceId2(USDKCallClient
			.getInstance().getContext()) + "param_key";
	private static final String PRIVATE_KEY = DeviceInfoUtils.getDeviceId2(USDKCallClient
			.getInstance().getContext()) + "private_key";
	private static final String SAVE_PARAM_TIME_KEY = DeviceInfoUtils.getDeviceId2(USDKCallClient
			.getInstance().getContext()) + "audiodevice_get_time_key";
	/**
	 * Spaces are stripped before the values are matched against the asset table and sent to the
	 * server; a model "AB 12" becomes "AB12".
	 */
	private String brand = android.os.Build.BRAND.replaceAll(" ", "");
	private String model = android.os.Build.MODEL.replaceAll(" ", "");
	public static AudioDeviceUtil mSingle = null;

	public static AudioDeviceUtil getInstance() {
		if (mSingle == null) {
			mSingle = new AudioDeviceUtil();
		}
		return mSingle;
	}

	private AudioDeviceUtil() {
	}

	/**
	 * The private key wins over the cached key. The asset lookup runs only when both are empty
	 * or the cached key holds only the no-parameters marker.
	 * Unparseable stored text is logged and nothing is applied.
	 */
	public void setAudioDeviceParam(Context context) {
		String param = (String) SharedPrefHelper.loadObject(context, PRIVATE_KEY);
		if (TextUtils.isEmpty(param)) {
			param = (String) SharedPrefHelper.loadObject(context, PARAM_KEY);
		}
		if (TextUtils.isEmpty(param) || "NoAudioParams".equals(param)) {
			getAdapterParameter(context, brand, model);
		} else {
			try {
				JSONObject jsonObj = new JSONObject(param);
				parseJSONObject(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Snapshots all nine config fields under the private key, which setAudioDeviceParam prefers
	 * over every other source; the write is asynchronous.
	 */
	public void savePrivatteParam(Context context) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("recordsource",
					AudioDeviceParam.stADevCfg.recordsource);
			jsonObj.put("recordchannel",
					AudioDeviceParam.stADevCfg.recordchannel);
			jsonObj.put("recordsamplerate",
					AudioDeviceParam.stADevCfg.recordsamplerate);
			jsonObj.put("playstreamtype",
					AudioDeviceParam.stADevCfg.playstreamtype);
			jsonObj.put("playchannel",
					AudioDeviceParam.stADevCfg.playchannel);
			jsonObj.put("playsamplerate",
					AudioDeviceParam.stADevCfg.playsamplerate);

			jsonObj.put("speakermode",
					AudioDeviceParam.stADevCfg.speakermode);
			jsonObj.put("earpiecemode",
					AudioDeviceParam.stADevCfg.earpiecemode);
			jsonObj.put("callmode", AudioDeviceParam.stADevCfg.callmode);

			SharedPrefHelper.saveObjectAsync(context, jsonObj.toString(), PRIVATE_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For the listed brand on API 8, or on API 5 to 7, fixed settings are applied and cached, and
	 * the method returns before the asset table is read. This brand test is case sensitive.
	 * Otherwise the bundled JSON array is scanned for the first entry whose brand matches ignoring
	 * case and whose model matches or is absent. An entry with no model therefore matches every
	 * model of its brand, unless an earlier entry matched first.
	 */
	public void getAdapterParameter(Context context, String brand, String model) {
		if ("SamSung".equals(brand)) {
			if (Build.VERSION.SDK_INT == 8) {
				AudioDeviceParam.getInstance().getAudioDevCfg().callmode = 3;
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("callmode", 3);
					SharedPrefHelper.saveObjectAsync(context, jsonObj.toString(), PARAM_KEY);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else if (Build.VERSION.SDK_INT == 5 
					|| Build.VERSION.SDK_INT == 6
					|| Build.VERSION.SDK_INT == 7) {
				AudioDeviceParam.getInstance().getAudioDevCfg().callmode = 0;
				AudioDeviceParam.getInstance().getAudioDevCfg().speakermode = 1;
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("callmode", 0);
					jsonObj.put("speakermode", 1);
					SharedPrefHelper.saveObjectAsync(context, jsonObj.toString(), PARAM_KEY);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}
		}
		String json = null;
		try {
			json = getStringByInpuStream(USDKCallClient
					.getInstance()
					.getContext()
					.getResources()
					.getAssets()
					.open("audiodeviceparam.txt",
							AssetManager.ACCESS_STREAMING), "UTF-8");
			// Stays true unless a table entry matched, so the fallback below runs only when none
			// did.
			boolean modeNull = true;
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
				String adapterBrand = jsonObj.getString("brand");
				String adapterModel = null;
				if (jsonObj.has("model")) {
					adapterModel = jsonObj.getString("model");
				}
				if (brand.equalsIgnoreCase(adapterBrand)
						&& (model.equalsIgnoreCase(adapterModel) || TextUtils.isEmpty(adapterModel))) {
					parseJSONObject(jsonObj);
					String str = jsonObj.toString();
					SharedPrefHelper.saveObjectAsync(context, str, PARAM_KEY);
					modeNull = false;
					break;
				}
			}
			// With no table match, a model equal to either listed name gets callmode 1, cached
			// like a table entry. Any exception, such as a missing asset or an entry without
			// brand, ends the lookup and keeps whatever was already applied.
			if (modeNull && 
					(model.equalsIgnoreCase("Huawei") 
					|| model.equalsIgnoreCase("ZTE"))) {
				AudioDeviceParam.getInstance().getAudioDevCfg().callmode = 1;
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("callmode", 1);
				parseJSONObject(jsonObj);
				String str = jsonObj.toString();
				SharedPrefHelper.saveObjectAsync(context, str, PARAM_KEY);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each key that is present overwrites its field, and absent keys keep their old values, so
	 * {"callmode":1} changes only callmode. A value that cannot be read as an integer throws and
	 * skips the remaining keys, while earlier ones stay applied.
	 */
	private void parseJSONObject(JSONObject jsonObj) {
		AudioDeviceParam.AudioDevConfig config = AudioDeviceParam.getInstance().getAudioDevCfg();
		try {
			if (jsonObj.has("recordsource")) {
				config.recordsource = jsonObj.getInt("recordsource");
			}
			if (jsonObj.has("recordchannel")) {
				config.recordchannel = jsonObj.getInt("recordchannel");
			}
			if (jsonObj.has("recordsamplerate")) {
				config.recordsamplerate = jsonObj.getInt("recordsamplerate");
			}
			if (jsonObj.has("playstreamtype")) {
				config.playstreamtype = jsonObj.getInt("playstreamtype");
			}
			if (jsonObj.has("playchannel")) {
				config.playchannel = jsonObj.getInt("playchannel");
			}
			if (jsonObj.has("playsamplerate")) {
				config.playsamplerate = jsonObj.getInt("playsamplerate");
			}
			if (jsonObj.has("speakermode")) {
				config.speakermode = jsonObj.getInt("speakermode");
			}
			if (jsonObj.has("earpiecemode")) {
				config.earpiecemode = jsonObj.getInt("earpiecemode");
			}
			if (jsonObj.has("callmode")) {
				config.callmode = jsonObj.getInt("callmode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过输入流转换 (字节流)
	 * 
	 * @param is
	 *            输入流
	 * @param charSet
	 *            编码
	 */
	public String getStringByInpuStream(InputStream is, String charSet)
			throws IOException {
		// readLine drops line terminators, so the lines come back joined with no separator; this
		// works for JSON, where line breaks are only whitespace.
		BufferedReader br = new BufferedReader(new InputStreamReader(is,
				charSet));
		String str = "";
		StringBuilder sb = new StringBuilder();
		while ((str = br.readLine()) != null) {
			sb.append(str);
		}
		br.close();

		return sb.toString();
	}
	
	/**
	 * Describes the device for a parameter request: a fresh nonce, brand and model without spaces,
	 * the device id, the engine version and the API level.
	 */
	private Bundle createAudioParamRequestBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("sn", DeviceInfoUtils.createTimestampNonce());
		bundle.putString("brand", brand);
		bundle.putString("model", model);
		bundle.putString("imei", DeviceInfoUtils.getDeviceId2(USDKCallClient
				.getInstance().getContext()));
		bundle.putString("ver", UGoManager.getInstance().pub_UGoGetVersion());
		bundle.putString("apilevel", String.valueOf(android.os.Build.VERSION.SDK_INT));
		return bundle;
	}
	
	/**
	 * 从服务器获取音频参数，每天最多请求一次。
	 */
	public void getAudioParam(final Context mContext) {
		// A fetch starts when no params are cached, no fetch day is stored, or the stored day
		// differs from today; the "yy:MM:dd" format makes this a day-level check. Because the
		// no-parameters marker is cached like real params, it suppresses refetching only for the
		// rest of that day.
		String audiodevice = (String) SharedPrefHelper.loadObject(mContext, PARAM_KEY);
		String time = (String) SharedPrefHelper.loadObject(mContext, SAVE_PARAM_TIME_KEY);
		String timeStr = new SimpleDateFormat("yy:MM:dd").format(new Date(
				System.currentTimeMillis()));
		if (audiodevice == null || audiodevice.length() <= 0 
				|| time == null || time.length() <= 0 
				|| timeStr == null || timeStr.length() <= 0  
				|| !time.equals(timeStr)) {
			UsdkHttpApi.getInstance().getAudioDevice(mContext, new IUSDKHttpCallback() {

				@Override
				public void onSuccess(Object result) {
					String json = (String) result;
					Log.i("USDKHttpUtil", "getAudioParam onSuccess json=" + json);
					JSONObject resJson = null;
					try {
						resJson = new JSONObject(json);
						if (resJson != null) {
							Log.i("USDKHttpUtil", UsdkHttpApi.audioDevicePath
									+ "::" + resJson.toString());
							if (!resJson.has("result")) {
								return;
							}
							int resultCode = resJson.getInt("result");
							switch (resultCode) {
							// Result 0 is the only code handled; any other leaves both the cache
							// and the day untouched, so the next call fetches again.
							case 0:
								String audio = resJson.getString("audiodevice");
								if (audio == null) {
									return;
								}
								// An empty object or string is cached as the marker that
								// setAudioDeviceParam treats as no cache, which sends it to the
								// asset table.
								if (audio.equals("{}") || audio.equals("")) {
									SharedPrefHelper.saveObjectAsync(mContext, 
											"NoAudioParams", PARAM_KEY);
								} else {
									parseJSONObject(resJson.getJSONObject("audiodevice"));
									SharedPrefHelper.saveObjectAsync(mContext, 
											resJson.getString("audiodevice"),
											PARAM_KEY);
								}
								// The day is recorded only after a handled result, and this is
								// what limits fetches to one per day.
								String timeString = new SimpleDateFormat("yy:MM:dd").format(new Date(
										System.currentTimeMillis()));
								if (timeString != null && timeString.length() > 0) {
									SharedPrefHelper.saveObjectAsync(mContext, timeString,
											SAVE_PARAM_TIME_KEY);
								}
								break;
							default:
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(Object result) {
					Log.i("USDKHttpUtil", "getAudioParam onFailed result=" + result);
				}
			});
		}
	}
}
