/*
 * A grid of twelve keys looked up by numbered resource IDs 0 to 11, each tagged with its own
 * index. One shared click handler turns the tag into a character and passes it to the registered
 * listener. Keys that are not found are logged and skipped, so the list may hold fewer than
 * twelve.
 */
package com.yx.widget.dialplate;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.ResourceFinder;

import java.util.ArrayList;
import java.util.List;

public class USDKDialPlateBody extends LinearLayout {
	private final int KEY_TEN_VALUE = 10;
	private final String KEY_TEN_SIGN = "*";
	private final int KEY_ELEVENT_VALUE = 11;
	private final String KEY_ELEVENT_SIGN = "#";
	public USDKDialPlateBody(Context context) {
		super(context);
	}

	public USDKDialPlateBody(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public USDKDialPlateBody(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnKeyListener(USDKDialPlateOnKeyListener onKeyListener) {
		this.onKeyListener = onKeyListener;
	}
	
	public void init(Context context) {
		// Clearing first stops repeated init calls from adding the same keys twice.
		keys.clear();
		for (int i = 0; i <= 11; i++) {
			String keyId = "uxin_call_sdk_call_layout_dialplate_body_item_key_" + i;
			USDKDialPlateKey key = (USDKDialPlateKey) ResourceFinder.findView(context, keyId, this);
			if (key != null) {
				// The index is boxed to an Integer here and cast back in onClick.
				key.setTag(i);
				key.setOnClickListener(onclickListenerImpl);
				keys.add(key);
			} else {
				Logger.error(USDKCallClient.TAG_USDK, "DIALPLATE 寻找拨号盘KEY出错 keyId=" + keyId);
			}
		}
		Logger.infoWithTag(USDKCallClient.TAG_USDK, "DIALPLATE keys.size()=" + keys.size());
	}
	
	private List<USDKDialPlateKey> keys = new ArrayList<USDKDialPlateKey>();
	
	class OnclickListenerImpl implements OnClickListener {

		@Override
		public void onClick(View view) {
			// Example: tag 7 gives "7" and sends '7'. Tag 10 sends '*' and tag 11 sends '#'.
			int tag = (Integer) view.getTag();
			Logger.infoWithTag(USDKCallClient.TAG_USDK, "DIALPLATE tag=" + tag);
			String key = null;
			// With no listener registered, a click is only logged.
			if (onKeyListener != null) {
				if (tag < KEY_TEN_VALUE) {
					key = "" + tag;
				} else if (tag == KEY_TEN_VALUE) {
					key = KEY_TEN_SIGN;
				} else if (tag == KEY_ELEVENT_VALUE) {
					key = KEY_ELEVENT_SIGN;
				}
				// key stays null for any tag above 11, and such a click is dropped.
				if (!TextUtils.isEmpty(key)) {
					onKeyListener.onKeyListener(key.charAt(0), view);
				}
			}
		}
		
	}
	/**
	 * A single instance is shared by every key. It tells keys apart only by their tags.
	 */
	private OnclickListenerImpl onclickListenerImpl = new OnclickListenerImpl();
	private USDKDialPlateOnKeyListener onKeyListener;
}
