/*
 * Builds the outgoing-call screen with the same inflate-and-look-up pattern as the incoming
 * screen, from a different layout. It has no answer button and adds a dial pad that a switch icon
 * shows and hides. Hang-up, mute and speaker clicks go to an InCallUICallBack set through
 * setCallBack. The on/off state of mute, speaker and the dial-pad switch lives in their view tags.
 * The status TextView shows a connecting message rather than an empty line when the call is
 * answered or net state turns visible. Key presses on the dial pad reach the caller through
 * setOnKeyListener. Mute, speaker and dial-pad clicks catch and print any exception; the hang-up
 * click does not.
 */
package com.yx.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yx.widget.dialplate.USDKDialPlate;
import com.yx.widget.dialplate.USDKDialPlateOnKeyListener;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.ResourceFinder;

@SuppressLint("NewApi")
public class OutCallView extends RelativeLayout {

	private static final String TAG = USDKCallClient.TAG_USDK;

	/**
	 * Tag values for the mute, speaker and dial-pad switch views. 1 means off or hidden; any other
	 * Integer means on.
	 */
	private static int TAG_PRESSED = 0;
	private static int TAG_NORMAL = 1;

	private InCallUICallBack callBack;

	private CircleImageView iv_incall_head = null;

	private LinearLayout layout_incall_mute = null;
	private LinearLayout layout_incall_hangup = null;
	private TextView handupTextView = null;
	private LinearLayout layout_incall_speaker = null;

	private ImageView iv_incall_mute = null;
	private ImageView iv_incall_speaker = null;

	private TextView tv_incall_name = null;
	private TextView tv_incall_time_state = null;

	private View layout_net_error = null;

	private Context context;
	private View contentView = null;
	private View crm;
	private TextView tvCrmData;
	/**
	 * Hidden at start and initialised in initInCallView. It is shown or hidden only by the switch
	 * handler calling switchShow.
	 */
	private USDKDialPlate dialPlate;
	
	private ImageView dialPlateSwitch = null;
	private boolean visibleNetState;
	public OutCallView(Context context) {
		super(context);

		initInCallView(context);
	}

	/**
	 * Every lookup must succeed, since each result is used unchecked. The name is shared with the
	 * incoming screen, but this inflates the outgoing layout.
	 */
	public void initInCallView(Context context) {

		this.context = context;
		contentView = ResourceFinder.inflateLayout(context,
				"uxin_call_sdk_activity_out_call");

		iv_incall_head = (CircleImageView) ResourceFinder.findView(context,
				"uxin_call_sdk_iv_incall_head", contentView);

		tv_incall_name = (TextView) ResourceFinder.findView(context,
				"uxin_call_sdk_tv_incall_name", contentView);
		tv_incall_time_state = (TextView) ResourceFinder.findView(context,
				"uxin_call_sdk_tv_incall_time_state", contentView);

		layout_incall_mute = (LinearLayout) ResourceFinder.findView(context,
				"uxin_call_sdk_layout_incall_mute", contentView);
		layout_incall_hangup = (LinearLayout) ResourceFinder.findView(context,
				"uxin_call_sdk_layout_incall_hangup", contentView);
		
		
		layout_incall_speaker = (LinearLayout) ResourceFinder.findView(context,
				"uxin_call_sdk_layout_incall_speaker", contentView);

		iv_incall_mute = (ImageView) ResourceFinder.findView(context,
				"uxin_call_sdk_iv_incall_mute", contentView);
		iv_incall_speaker = (ImageView) ResourceFinder.findView(context,
				"uxin_call_sdk_iv_incall_speaker", contentView);
		// 显示CRM 信息
		crm = ResourceFinder.findView(context, "uxin_call_sdk_call_layout_crm",contentView);
		tvCrmData=(TextView)ResourceFinder.findView(context,"uxin_call_sdk_call_crmInfo",crm);
		// INVISIBLE, unlike GONE on the incoming screen, keeps the CRM panel's space in the layout
		// until showCrm reveals it.
		crm.setVisibility(View.INVISIBLE);		
		// 拨号面板
		dialPlateSwitch = (ImageView) ResourceFinder.findView(context, "uxin_call_sdk_call_callout_dialplate_switch", contentView);
		dialPlate=(USDKDialPlate) ResourceFinder.findView(context, "uxin_call_sdk_call_layout_dialplate",contentView);
		dialPlate.setVisibility(View.INVISIBLE);
		dialPlate.init(context);
		layout_net_error = ResourceFinder.findView(context,
				"uxin_call_sdk_layout_net_change_error", contentView);
		handupTextView = (TextView) ResourceFinder.findView(context,
				"uxin_call_sdk_refuse_textview", contentView);
		String hangup_text = ResourceFinder.getString(context,
				"uxin_call_sdk_btn_text_hangup");
		// The label is hang-up from the start, because an outgoing call has no refuse stage.
		handupTextView.setText(hangup_text);

		layout_incall_speaker.setTag(TAG_NORMAL);
		layout_incall_mute.setTag(TAG_NORMAL);
		// The switch starts as NORMAL, matching the dial pad being hidden.
		dialPlateSwitch.setTag(TAG_NORMAL);

		setupListener();
	}
	
	public void showCrm(String html){
		try {
			crm.setVisibility(View.VISIBLE);
			tvCrmData.setText(Html.fromHtml(html));
		} catch (Exception e) {
			Logger.error(TAG, "CRM 显示CRM错误 e="+e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Does nothing here, since this screen has no answer button to hide.
	 */
	public void setRingMode(){
	}
	
	public View getContentView(){
		if(contentView == null){
			return null;
		}else{
			return contentView;
		}
	}

	public void setCallBack(InCallUICallBack callBack) {
		this.callBack = callBack;
	}

	private void setupListener() {
		
		
		
		// 显示拨号面板
		dialPlateSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pad is toggled before the tag check, so it still switches if the drawable
				// lookup throws. First click example: the tag is 1, so the selected icon is
				// applied and the tag becomes 0.
				dialPlate.switchShow();
				try {
					if(TAG_NORMAL==(Integer) dialPlateSwitch.getTag()){
						dialPlateSwitch.setBackgroundResource(ResourceFinder.getDrawableId(context,"uxin_call_sdk_dial_callout_dialplate_s"));
						dialPlateSwitch.setTag(TAG_PRESSED);
					}else{
						dialPlateSwitch.setBackgroundResource(ResourceFinder.getDrawableId(context,"uxin_call_sdk_dial_callout_dialplate_n"));
						dialPlateSwitch.setTag(TAG_NORMAL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});

		layout_incall_hangup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not wrapped in try, so the callback must be set before hang-up is tapped.
				callBack.hangup();
			}
		});

		layout_incall_mute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawable and tag change before the callback call. If the callback throws,
				// the exception is printed and the button still shows the new state.
				try {
					if (TAG_NORMAL == (Integer) layout_incall_mute.getTag()) {
						iv_incall_mute
								.setBackgroundResource(ResourceFinder
										.getDrawableId(
												context,
												"uxin_call_sdk_incall_btn_mute_sel"));
						layout_incall_mute.setTag(TAG_PRESSED);
						callBack.mute(true);
					} else {
						iv_incall_mute
								.setBackgroundResource(ResourceFinder
										.getDrawableId(
												context,
												"uxin_call_sdk_incall_btn_mute_nor"));
						layout_incall_mute.setTag(TAG_NORMAL);
						callBack.mute(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		layout_incall_speaker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle and exception handling as mute, sending speaker(true) or
				// speaker(false).
				try {
					if (TAG_NORMAL == (Integer) layout_incall_speaker.getTag()) {
						iv_incall_speaker
								.setBackgroundResource(ResourceFinder
										.getDrawableId(
												context,
												"uxin_call_sdk_incall_btn_speaker_sel"));
						layout_incall_speaker.setTag(TAG_PRESSED);
						callBack.speaker(true);
					} else {
						iv_incall_speaker
								.setBackgroundResource(ResourceFinder
										.getDrawableId(
												context,
												"uxin_call_sdk_incall_btn_speaker_nor"));
						layout_incall_speaker.setTag(TAG_NORMAL);
						callBack.speaker(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void setUserName(String userName) {
		tv_incall_name.setText(userName);
	}
	
	public String getUserName(){
		return tv_incall_name.getText().toString();
	}
	
	public void setUserHead(Bitmap bitmap) {
		iv_incall_head.setImageBitmap(bitmap);
	}

	/**
	 * Hides mute and speaker and seeds their tags. Only 1 is treated as off by the click handlers.
	 */
	public void initLayout(int muteTag, int speakerTag) {

		layout_incall_mute.setVisibility(View.GONE);
		layout_incall_speaker.setVisibility(View.GONE);
		layout_incall_mute.setTag(muteTag);
		layout_incall_speaker.setTag(speakerTag);
	}

	/**
	 * Shows mute and speaker and centres the hang-up button's content. There is no answer button
	 * to remove.
	 */
	public void changeAnswerLayout() {
		layout_incall_mute.setVisibility(View.VISIBLE);
		layout_incall_speaker.setVisibility(View.VISIBLE);
		
		layout_incall_hangup.setGravity(Gravity.CENTER);
	}

	public void setNetErrorLayout(int value) {
		if (value == 0) {
			layout_net_error.setVisibility(View.VISIBLE);
		} else {
			layout_net_error.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The parameter shadows the static TAG_NORMAL, so the speaker tag takes whatever value the
	 * caller passes.
	 */
	public void  setSpeakerImagePlugIn(int TAG_NORMAL){
		iv_incall_speaker.setImageResource(ResourceFinder.getDrawableId(context, "uxin_call_sdk_incall_btn_speaker_nor"));
		layout_incall_speaker.setTag(TAG_NORMAL);
	}
	

	public void setInCallTime(String time) {
		tv_incall_time_state.setText(time);
	}
	
	/**
	 * true writes the connecting string into the status line; false only records the flag.
	 */
	public void setVisibleNetState(boolean visibleNetState){
		this.visibleNetState = visibleNetState;
		if(visibleNetState){
			tv_incall_time_state.setText(ResourceFinder.getString(context, "uxin_call_sdk_incall_connecting"));
		}
	}
	public boolean getVisibleNetState(){
		
		return this.visibleNetState;
	}
	public void setInCallTimeState(int state) {
		if (state == 1) {
			tv_incall_time_state.setVisibility(View.VISIBLE);
		} else {
			tv_incall_time_state.setVisibility(View.GONE);
		}
	}

	public String getInCallTime() {
		return tv_incall_time_state.getText().toString();
	}

	/**
	 * Same code-to-tip mapping as the incoming screen: 0 to 4 have their own strings, and anything
	 * else gives the network-error hang-up text.
	 */
	public String getEndCallTip(int state) {
		String text;
		switch (state) {
		case 0:
			text = ResourceFinder.getString(context,
					"uxin_call_sdk_incall_caller_cancel");
			break;
		case 1:
			text = ResourceFinder.getString(context,
					"uxin_call_sdk_incall_caller_hangup");
			break;
		case 2:
			text = ResourceFinder.getString(context,
					"uxin_call_sdk_incall_callee_cancel");
			break;
		case 3:
			text = ResourceFinder.getString(context,
					"uxin_call_sdk_incall_callee_hangup");
			break;
		case 4:
			text = ResourceFinder.getString(context,
					"uxin_call_sdk_incall_hangup_other");
			break;
		default:
			text = ResourceFinder.getString(context,
					"uxin_call_sdk_incall_net_error_hangup");
			break;
		}
		return text;
	}
	
	/**
	 * Shows the status line with the connecting string, where the incoming screen clears it
	 * instead.
	 */
	public void setAnswerState(){
		tv_incall_time_state.setVisibility(View.VISIBLE);
		String text=ResourceFinder.getString(context, "uxin_call_sdk_incall_connecting");
		tv_incall_time_state.setText(text);
	}
	public void setCallMessage(String text){
		tv_incall_time_state.setVisibility(View.VISIBLE);
		tv_incall_time_state.setText(text);
	}

	/**
	 * Only the hang-up button is dimmed, from alpha 1 to 0.3 with zero duration, so the change is
	 * immediate.
	 */
	public void changeButtonWithGray() {

		AnimatorSet set = new AnimatorSet();
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(layout_incall_hangup,
				"alpha", 1f, 0.3f);
		animator2.setDuration(0);
		set.play(animator2);
		set.start();

	}
		
	public String getUserDefaultLocation(){
		return ResourceFinder.getString(context, "uxin_call_sdk_incall_no_unknown");
	}
	
	public ImageView getHeadView(){
		return iv_incall_head;
	}
	
	public TextView getNameView(){
		return tv_incall_name;
	}
	/**
	 * Forwards the listener to the dial pad. If the pad lookup produced null, the listener is
	 * dropped silently.
	 */
	public void setOnKeyListener(USDKDialPlateOnKeyListener listener){
		if(dialPlate!=null)dialPlate.setOnKeyListener(listener);
	}
}
