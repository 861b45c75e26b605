/*
 * Builds a title bar from the tool_bar layout. The constructor inflates it and looks up the left
 * and right image buttons, the left and right texts, the title and the content container. It then
 * applies the CustomToolBar XML attributes for visibility, text and backgrounds, and adds the
 * inflated tree as its child. Clicks are wired by the four set...Listener methods, each attaching
 * a standard OnClickListener straight to one child view. The setOnTitle... methods only store the
 * given listener objects, and the touch overrides pass every event to LinearLayout unchanged.
 */
package com.brasalio.isalessystem.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalio.isalessystem.R;

/**
 * customToolBar
 */

public class CustomToolBar extends LinearLayout {

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView leftTextView;
    private TextView titleTextView;
    private TextView rightTextView;
    private RelativeLayout contentLayout;

    /**
     * Read from XML; each text stays null when its attribute is absent.
     */
    private String leftText, rightText, titleText;
    /**
     * Background resource ids, -1 when the attribute is not set.
     */
    private int leftButtonBackgroundRes, rightButtonBackgroundRes ,contentBackgroundRes;
    private Boolean showLeftButton, showRightButton, showLeftText, showRightText, showTitle;

    private OnTitleImageClickListener titleImageClickListener;
    private OnTitleTextClickListener titleTextClickListener;
    private OnTitleLeftButtonClickListener leftButtonClickListener;
    private OnTitleLeftTextClickListener leftTextClickListener;
    private OnTitleRightTextClickListener rightTextClickListener;
    private OnTitleRightButtonClickListener rightButtonClickListener;


    public CustomToolBar(Context context) {
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated without a parent, so the root's layout_ attributes are not applied; addView
        // below gives it LinearLayout's default layout params.
        View view = View.inflate(context, R.layout.tool_bar, null);
        // Child views must be found before initAttributes, which writes into them.
        initViews(view);
        initAttributes(context, attrs);
        addView(view);

    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void initViews(View view) {
        leftButton = findChildView(view, R.id.toolbar_left_btn);
        leftTextView = findChildView(view,R.id.toolbar_left_tv);
        titleTextView = findChildView(view,R.id.toolbar_title_tv);
        rightButton = findChildView(view,R.id.toolbar_right_btn);
        rightTextView = findChildView(view,R.id.toolbar_right_tv);
        contentLayout = findChildView(view,R.id.toolbar_content_rlyt);
    }

    /**
     * Reads every attribute into fields, recycles the TypedArray, then applies the copied values,
     * so nothing reads the array after recycle.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomToolBar);
        // Each show flag defaults to false when its attribute is absent.
        showLeftButton = attributes.getBoolean(R.styleable.CustomToolBar_showLeftButton, false);
        leftButtonBackgroundRes = attributes.getResourceId(R.styleable.CustomToolBar_leftButtonBackground, -1);
        showLeftText = attributes.getBoolean(R.styleable.CustomToolBar_showLeftText, false);
        if (attributes.hasValue(R.styleable.CustomToolBar_leftText)) {
            leftText = attributes.getString(R.styleable.CustomToolBar_leftText);
        }
        showRightButton = attributes.getBoolean(R.styleable.CustomToolBar_showRightButton, false);
        rightButtonBackgroundRes = attributes.getResourceId(R.styleable.CustomToolBar_rightButtonBackground, -1);
        showRightText = attributes.getBoolean(R.styleable.CustomToolBar_showRightText, false);
        if (attributes.hasValue(R.styleable.CustomToolBar_rightText)) {
            rightText = attributes.getString(R.styleable.CustomToolBar_rightText);
        }
        showTitle = attributes.getBoolean(R.styleable.CustomToolBar_showTitle, false);
        if (attributes.hasValue(R.styleable.CustomToolBar_titleText)) {
            titleText = attributes.getString(R.styleable.CustomToolBar_titleText);
        }
        contentBackgroundRes = attributes.getResourceId(R.styleable.CustomToolBar_contentBackground, -1);
        attributes.recycle();

//        设置是否展示
        if (showLeftButton) leftButton.setVisibility(VISIBLE);
        if (showLeftText) leftTextView.setVisibility(VISIBLE);
        if (showRightButton) rightButton.setVisibility(VISIBLE);
        if (showRightText) rightTextView.setVisibility(VISIBLE);
        if (showTitle) titleTextView.setVisibility(VISIBLE);

//      设置文字
        leftTextView.setText(leftText);
        rightTextView.setText(rightText);
        titleTextView.setText(titleText);

//      设置背景
        if (leftButtonBackgroundRes != -1) leftButton.setBackgroundResource(leftButtonBackgroundRes);
        if (rightButtonBackgroundRes != -1) rightButton.setBackgroundResource(rightButtonBackgroundRes);
        if (contentBackgroundRes != -1) contentLayout.setBackgroundResource(contentBackgroundRes);
    }

    /**
     * The null checks only matter if the layout lacks the id, since initViews runs in the
     * constructor.
     */
    public void setLefeButtionListener(View.OnClickListener onClickListener){
        if (leftButton != null){
            leftButton.setOnClickListener(onClickListener);
        }
    }

    public void setRightButtionListener(View.OnClickListener onClickListener){
        if (rightButton != null){
            rightButton.setOnClickListener(onClickListener);
        }
    }

    public void setLefeTvListener(View.OnClickListener onClickListener){
        if (leftTextView != null){
            leftTextView.setOnClickListener(onClickListener);
        }
    }

    public void setRightTvListener(View.OnClickListener onClickListener){
        if (rightTextView != null){
            rightTextView.setOnClickListener(onClickListener);
        }
    }

    public void setOnTitleTextClickListener(OnTitleTextClickListener titleClickListener) {
        this.titleTextClickListener = titleClickListener;
    }

    public void setOnTitleImageClickListener(OnTitleImageClickListener titleImageClickListener) {
        this.titleImageClickListener = titleImageClickListener;
    }

    public void setOnTitleLeftBtnClickListener(OnTitleLeftButtonClickListener leftButtonClickListener) {
        this.leftButtonClickListener = leftButtonClickListener;
    }

    public void setOnTitleLeftTvlickListener(OnTitleLeftTextClickListener leftTextClickListener) {
        this.leftTextClickListener = leftTextClickListener;
    }

    public void setOnTitleRightBtnClickListener(OnTitleRightButtonClickListener rightButtonClickListener) {
        this.rightButtonClickListener = rightButtonClickListener;
    }

    public void setOnTitleRightTvClickListener(OnTitleRightTextClickListener rightTextClickListener) {
        this.rightTextClickListener = rightTextClickListener;
    }

    /**
     * Unchecked cast to the caller's target type: a wrong type fails with ClassCastException at
     * the assignment, and an id not in the layout gives null.
     */
    protected <VT extends View> VT findChildView(View parentView, @IdRes int resId) {
        return (VT) parentView.findViewById(resId);
    }

    public interface OnTitleTextClickListener {
    }

    public interface OnTitleImageClickListener {
    }

    public interface OnTitleLeftButtonClickListener {
    }

    public interface OnTitleLeftTextClickListener {
    }

    public interface OnTitleRightTextClickListener {
    }

    public interface OnTitleRightButtonClickListener {
    }
}
