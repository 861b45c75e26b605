/*
 * Builds the incoming-call screen: it inflates a layout by resource name through ResourceFinder,
 * looks up its widgets, and exposes setters that the caller uses to move the screen through its
 * ringing, answered and ended states. The constructor does not add the inflated tree as a child of
 * this view; callers get it through getContentView. Clicks on the answer, hang-up, mute and
 * speaker buttons are forwarded to an InCallUICallBack, so setCallBack must run before any button
 * is tapped. Mute and speaker keep their on/off state in their view tags, and the click handlers,
 * initLayout and setSpeakerImagePlugIn all read and write those tags. The single status TextView
 * is shared by the timer, call messages, hang-up tips and the net-state flag.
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

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.ResourceFinder;

@SuppressLint("NewApi")
public class InCallView extends RelativeLayout {

	private static final String TAG = USDKCallClient.TAG_USDK;

	/**
	 * Tag values stored on the mute and speaker layouts. The handlers treat 1 as off and any other
	 * Integer as on.
	 */
	private static int TAG_PRESSED = 0;
	private static int TAG_NORMAL = 1;

	private InCallUICallBack callBack;

	private CircleImageView iv_incall_head = null;

	private LinearLayout layout_incall_mute = null;
	private LinearLayout layout_incall_hangup = null;
	private TextView handupTextView = null;
	private LinearLayout layout_incall_answer = null;
	private LinearLayout layout_incall_speaker = null;

	private ImageView iv_incall_mute = null;
	private ImageView iv_incall_speaker = null;

	private TextView tv_incall_name = null;
	private TextView tv_incall_time_state = null;
	private TextView callHeadTips;

	private View layout_net_error = null;

	private Context context;
	private View contentView = null;
	private View crm;
	private TextView tvCrmData;

	/**
	 * Recorded only by setVisibleNetState and returned by getVisibleNetState. Nothing else in this
	 * class reads it.
	 */
	private boolean visibleNetState;
	
	public InCallView(Context context) {
		super(context);

		initInCallView(context);
	}

	/**
	 * Every lookup must find its view, because each result is used without a null check. Calling
	 * this again replaces contentView and attaches new listeners to the new widgets.
	 */
	public void initInCallView(Context context) {

		this.context = context;
		contentView = ResourceFinder.inflateLayout(context,
				"uxin_call_sdk_activity_in_call");

		callHeadTips = (TextView) ResourceFinder.findView(context, "uxin_call_sdk_tv_incall_tips", contentView);

		iv_incall_head = (CircleImageView) ResourceFinder.findView(context,
				"uxin_call_sdk_iv_incall_head", contentView);

		tv_incall_name = (TextView) ResourceFinder.findView(context,
				"uxin_call_sdk_tv_incall_name", contentView);
		tv_incall_time_state = (TextView) ResourceFinder.findView(context,
				"uxin_call_sdk_tv_incall_time_state", contentView);
		// Starts the status line empty, so nothing shows until answer or timer text is set.
		tv_incall_time_state.setText("");

		layout_incall_mute = (LinearLayout) ResourceFinder.findView(context, "uxin_call_sdk_layout_incall_mute", contentView);
		layout_incall_hangup = (LinearLayout) ResourceFinder.findView(context, "uxin_call_sdk_layout_incall_hangup", contentView);
		layout_incall_answer = (LinearLayout) ResourceFinder.findView(context, "uxin_call_sdk_layout_incall_answer", contentView);
		layout_incall_speaker = (LinearLayout) ResourceFinder.findView(context, "uxin_call_sdk_layout_incall_speaker",contentView);

		iv_incall_mute = (ImageView) ResourceFinder.findView(context, "uxin_call_sdk_iv_incall_mute", contentView);
		iv_incall_speaker = (ImageView) ResourceFinder.findView(context, "uxin_call_sdk_iv_incall_speaker",contentView);

		layout_net_error = ResourceFinder.findView(context,	"uxin_call_sdk_layout_net_change_error", contentView);
		handupTextView = (TextView) ResourceFinder.findView(context, "uxin_call_sdk_refuse_textview", contentView);
		// The hang-up button first shows the refuse label while the call rings.
		// setHangupTextViewInfo later swaps in the hang-up label.
		String refuse_text = ResourceFinder.getString(context,"uxin_call_sdk_btn_text_refuse");
		handupTextView.setText(refuse_text);
		// 显示CRM 信息
		crm = ResourceFinder.findView(context, "uxin_call_sdk_call_layout_crm",contentView);
		// Searched inside the crm subtree, not the whole content view.
		tvCrmData=(TextView)ResourceFinder.findView(context,"uxin_call_sdk_call_crmInfo",crm);
		crm.setVisibility(View.GONE);		
		// The click handlers unbox getTag() as Integer, so both tags must be set before the first
		// click.
		layout_incall_speaker.setTag(TAG_NORMAL);
		layout_incall_mute.setTag(TAG_NORMAL);
		
		setupListener();
	}
	
	/**
	 * The panel is made visible before the HTML is parsed. If parsing or setText throws, the error
	 * is only logged and the panel stays shown with its previous text.
	 */
	public void showCrm(String html){
		try {
			crm.setVisibility(View.VISIBLE);
			tvCrmData.setText(Html.fromHtml(html));
		} catch (Exception e) {
			Logger.error(TAG, "CRM 显示CRM错误 e="+e.getLocalizedMessage());
		}
		
	}
	
	public void setHeadHintMessage(String msg){
		callHeadTips.setText(msg);
	}
	
	public void setRingMode(){
		layout_incall_answer.setVisibility(View.GONE);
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

		layout_incall_answer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shows and clears the status line before the callback runs, so any text the
				// callback sets afterwards is not wiped.
				setAnswerState();
				callBack.answer();
			}
		});

		layout_incall_hangup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.hangup();
			}
		});

		layout_incall_mute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle example: the tag is 1 (NORMAL), so the selected drawable is applied, the
				// tag becomes 0 and mute(true) is sent. The next click restores the normal
				// drawable, sets the tag back to 1 and sends mute(false).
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
			}
		});

		layout_incall_speaker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as mute. The tag decides whether speaker(true) or speaker(false) is
				// sent and which drawable is shown.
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
	 * Hides both buttons and seeds their tags from the caller. The handlers treat only 1 as off,
	 * so passing muteTag 0 means the next tap sends mute(false).
	 */
	public void initLayout(int muteTag, int speakerTag) {

		layout_incall_mute.setVisibility(View.GONE);
		layout_incall_speaker.setVisibility(View.GONE);
		layout_incall_mute.setTag(muteTag);
		layout_incall_speaker.setTag(speakerTag);
	}

	/**
	 * Called once the call is answered: the answer button goes, mute and speaker appear, and the
	 * hang-up button's content is centred.
	 */
	public void changeAnswerLayout() {
		layout_incall_answer.setVisibility(View.GONE);
		layout_incall_mute.setVisibility(View.VISIBLE);
		layout_incall_speaker.setVisibility(View.VISIBLE);
		
		layout_incall_hangup.setGravity(Gravity.CENTER);
	}

	/**
	 * 0 shows the network-error banner; any other value hides it.
	 */
	public void setNetErrorLayout(int value) {
		if (value == 0) {
			layout_net_error.setVisibility(View.VISIBLE);
		} else {
			layout_net_error.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The parameter shadows the static TAG_NORMAL, so the tag takes the caller's value, not
	 * necessarily 1. This sets the image resource, while the click handlers change the background.
	 */
	public void  setSpeakerImagePlugIn(int TAG_NORMAL){
		iv_incall_speaker.setImageResource(ResourceFinder.getDrawableId(context, "uxin_call_sdk_incall_btn_speaker_nor"));
		layout_incall_speaker.setTag(TAG_NORMAL);
	}
	
	public void setHangupTextViewInfo() {
		String hangup_text = ResourceFinder.getString(context,"uxin_call_sdk_btn_text_hangup");
		handupTextView.setText(hangup_text);
	}

	public void setInCallTime(String time) {
		tv_incall_time_state.setText(time);
	}
	/**
	 * When shouldShow is false, the call does nothing and the status text is left as it was.
	 */
	public void setHangUpTip(String tip,boolean shouldShow){
		if(shouldShow){
			tv_incall_time_state.setText(tip);
		}
	}
	
	/**
	 * true clears the status text; false only records the flag.
	 */
	public void setVisibleNetState(boolean visibleNetState){
		this.visibleNetState = visibleNetState;
		if(visibleNetState){
			tv_incall_time_state.setText("");
		}
	}
	public boolean getVisibleNetState(){
		
		return this.visibleNetState;
	}
	/**
	 * 1 shows the status line; any other value removes it from the layout.
	 */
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
	 * Maps an end-of-call code to a localized tip: 0 to 4 each pick their own string, and any
	 * other code, for example 7 or -1, falls to the network-error hang-up string.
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
	
	public void setAnswerState(){
		tv_incall_time_state.setVisibility(View.VISIBLE);
		tv_incall_time_state.setText("");
	}
	public void setCallMessage(String text){
		tv_incall_time_state.setVisibility(View.VISIBLE);
		tv_incall_time_state.setText(text);
	}

	/**
	 * Both animators have zero duration and run together, so alpha jumps from 1 to 0.3 at once on
	 * the answer and hang-up buttons. Only the look changes; their click listeners stay attached.
	 */
	public void changeButtonWithGray() {

		AnimatorSet set = new AnimatorSet();

		ObjectAnimator animator = ObjectAnimator.ofFloat(layout_incall_answer,
				"alpha", 1f, 0.3f);
		animator.setDuration(0);

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(layout_incall_hangup,
				"alpha", 1f, 0.3f);
		animator2.setDuration(0);

		set.play(animator2).with(animator);
		set.start();

	}
		
	/**
	 * Resource string used as the location text when the number's location is unknown.
	 */
	public String getUserDefaultLocation(){
		return ResourceFinder.getString(context, "uxin_call_sdk_incall_no_unknown");
	}
	
	public ImageView getHeadView(){
		return iv_incall_head;
	}
	
	public TextView getNameView(){
		return tv_incall_name;
	}
	
}
