/*
 * A dial-pad view that finds its head (the number display) and body (the key grid) children by
 * resource name. It routes each key press from the body into the head's display and on to an
 * outside listener. init must run before setOnKeyListener, because the body is only wired up if it
 * was already found.
 */
package com.yx.widget.dialplate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.ResourceFinder;

public class USDKDialPlate extends LinearLayout {
	private USDKDialPlateHead head;
	private USDKDialPlateBody body;
	public USDKDialPlate(Context context) {
		super(context);
	}

	public USDKDialPlate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public USDKDialPlate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Hiding uses INVISIBLE, so the pad keeps its layout space. Hiding also empties the typed
	 * digits. Any state other than VISIBLE, including GONE, makes it visible.
	 */
	public void switchShow() {
		try {
			if (this.getVisibility() == View.VISIBLE) {
				setVisibility(View.INVISIBLE);
				head.clearKey();
			} else {
				this.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Logger.error(USDKCallClient.TAG_USDK, "switchShow e=" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * If the head lookup or head.init throws, the body is never looked up and stays null, so a
	 * later setOnKeyListener wires nothing.
	 */
	public void init(Context context) {
		try {
			head = (USDKDialPlateHead) ResourceFinder.findView(context, "uxin_call_sdk_call_layout_dialplate_head", this);
			head.init(context);
			body = (USDKDialPlateBody) ResourceFinder.findView(context, "uxin_call_sdk_call_layout_dialplate_body", this);
			body.init(context);
		} catch (Exception e) {
			Logger.error(USDKCallClient.TAG_USDK, "拨号盘初始化body和head异常 e=" + e.getLocalizedMessage());
		}
	}
	
	public void setOnKeyListener(USDKDialPlateOnKeyListener onKeyListener) {
		this.onKeyListener = onKeyListener;
		if (body != null) {
			// Each call installs a new wrapper on the body. The wrapper reads the outer field at
			// press time, so it always uses the listener most recently passed in.
			body.setOnKeyListener(new USDKDialPlateOnKeyListener() {
				
				@Override
				public void onKeyListener(char key, View view) {
					if (USDKDialPlate.this.onKeyListener != null) {
						// The head shows the key before the outer listener runs. With no outer
						// listener set, presses do not reach the display at all.
						head.onKey(key);
						USDKDialPlate.this.onKeyListener.onKeyListener(key, view);
					}
				}
			});
		}
	}
	
	private USDKDialPlateOnKeyListener onKeyListener;
}
