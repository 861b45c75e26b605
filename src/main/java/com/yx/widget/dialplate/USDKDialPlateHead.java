/*
 * A display strip that holds the dialed number in a TextView found by resource name. onKey appends
 * one character, so "12" plus '3' gives "123", and clearKey empties the text. Both do nothing
 * until init has found the view.
 */
package com.yx.widget.dialplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.call.utils.ResourceFinder;

public class USDKDialPlateHead extends LinearLayout {
	public USDKDialPlateHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public USDKDialPlateHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public USDKDialPlateHead(Context context) {
		super(context);
	}

	public void init(Context context) {
		dialNum = (TextView) ResourceFinder.findView(context, "uxin_call_sdk_call_layout_dialplate_head_dialNum", this);
		clearKey();
	}
	
	public void onKey(char key) {
		if (dialNum != null) {
			String num = dialNum.getText().toString() + key;
			dialNum.setText(num);
		}
	}
	
	public void clearKey() {
		if (dialNum != null) {
			dialNum.setText("");
		}
	}
	
	private TextView dialNum;
}
