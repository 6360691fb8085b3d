/*
 * Title bar with a title, an optional message line, a left and a right button and a divider, all
 * inflated from one layout. Each side button holds a text view and an image button, and only one
 * of the two is shown at a time: setting text shows the text and hides the image, and setting an
 * image does the reverse. XML attributes are applied in init through these same public setters, so
 * they follow the same switching rules. Clicks are taken by the outer button containers, not by
 * the text or image inside.
 */
package com.lantefen.intellimd.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantefen.intellimd.R;

/**
 * 标题栏控件
 */
public class TitleBarView extends FrameLayout {
    private TextView viewTitleText;
    private TextView viewTitleMsg;

    private View buttonLeft, buttonRight;
    private TextView viewTextLeft, viewTextRight;
    private ImageButton viewImageLeft, viewImageRight;
    private View viewDivider;

    public TitleBarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The layout must be inflated before the lookups below, since findViewById searches this
        // view's children.
        inflate(context, R.layout.layout_title_bar, this);

        // View
        viewTitleText = (TextView) findViewById(R.id.viewTitleText);
        viewTitleMsg = (TextView) findViewById(R.id.viewTitleMsg);

        buttonLeft = findViewById(R.id.buttonLeft);
        buttonRight = findViewById(R.id.buttonRight);
        viewTextLeft = (TextView) findViewById(R.id.viewTextLeft);
        viewTextRight = (TextView) findViewById(R.id.viewTextRight);
        viewImageLeft = (ImageButton) findViewById(R.id.viewImageLeft);
        viewImageRight = (ImageButton) findViewById(R.id.viewImageRight);
        viewDivider = findViewById(R.id.viewDivider);


        // 初始化View
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        int count = typeArray.getIndexCount();
        for(int i = 0; i < count; i++) {
            int attr = typeArray.getIndex(i);
            switch (attr) {
                // The title is read as a resource id and passed to the int setter, so this
                // attribute is expected to reference a string resource. The side texts are read
                // with getText and may be literal strings.
                case R.styleable.TitleBarView_title:
                    int titleTextId = typeArray.getResourceId(attr, 0);
                    setTitleText(titleTextId);
                    break;
                // The text and image attributes for one side each switch visibility, so if both
                // are given, whichever is handled last decides what that side shows.
                case R.styleable.TitleBarView_titleLeftText:
                    CharSequence leftText = typeArray.getText(attr);
                    setLeftText(leftText);
                    break;
                case R.styleable.TitleBarView_titleRightText:
                    CharSequence rightText = typeArray.getText(attr);
                    setRightText(rightText);
                    break;
                case R.styleable.TitleBarView_titleSrcLeft:
                    int leftImageResId = typeArray.getResourceId(attr, 0);
                    setLeftImage(leftImageResId);
                    break;
                case R.styleable.TitleBarView_titleSrcRight:
                    int rightImageResId = typeArray.getResourceId(attr, 0);
                    setRightImage(rightImageResId);
                    break;
            }
        }
        // recycle hands the TypedArray back for reuse, so it is not touched after this point.
        typeArray.recycle();
    }

    /**
     * 设置标题
     * @param stringId 字符串资源id
     */
    public void setTitleText(int stringId) {
        viewTitleText.setText(stringId);
    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitleText(String title) {
        viewTitleText.setText(title);
    }

    /**
     * 设置标题下方消息
     * @param stringId 字符串资源id
     */
    public void setTitleMsgText(int stringId) {
        viewTitleMsg.setText(stringId);
    }

    /**
     * 设置标题下方消息
     * @param message 消息
     */
    public void setTitleMsgText(String message) {
        viewTitleMsg.setText(message);
    }

    /**
     * 设置标题下方消息view的可见状态
     * @param visible 可见状态
     */
    public void setTitleMsgVisible(int visible) {
        // Takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE and
        // passes it straight to the message view.
        viewTitleMsg.setVisibility(visible);
    }

    public void setTitleTextColor(int color) {
        viewTitleText.setTextColor(color);
    }

    /**
     * 设置左边按钮文字
     * @param leftText 按钮文字
     */
    public void setLeftText(int leftText) {
        // Setting text, even empty text, switches the left side to text mode and hides any image
        // set earlier.
        viewTextLeft.setText(leftText);
        innerShowLeftButtonImage(false);
    }

    /**
     * 设置左边按钮文字
     * @param leftText 按钮文字
     */
    public void setLeftText(CharSequence leftText) {
        viewTextLeft.setText(leftText);
        innerShowLeftButtonImage(false);
    }

    public void setLeftTextColor(int color) {
        viewTextLeft.setTextColor(color);
    }

    /**
     * 设置左边按钮图片
     * @param imageResId
     */
    public void setLeftImage(int imageResId) {
        viewImageLeft.setImageResource(imageResId);
        // Switches the left side to image mode; the earlier text is only hidden, not cleared.
        innerShowLeftButtonImage(true);
    }

    /**
     * 设置左边按钮是否可用
     * @param enable 是否可用
     */
    public void setLeftEnabled(boolean enable) {
        // All three views are toggled so the container stops taking clicks, and child views with
        // state-dependent colors or drawables reflect the state.
        viewTextLeft.setEnabled(enable);
        viewImageLeft.setEnabled(enable);
        buttonLeft.setEnabled(enable);
    }

    /**
     * 设置左边按钮是否可见
     * @param visible 是否可见
     */
    public void setLeftVisible(boolean visible) {
        if(visible) {
            buttonLeft.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, so hiding a side does not shift
            // the other views.
            buttonLeft.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnLeftButtonClickListener(OnClickListener listener) {
        // The listener goes on the container, so it fires whether the side currently shows text or
        // an image.
        buttonLeft.setOnClickListener(listener);
    }

    /**
     * 设置右边按钮文字
     * @param rightText 按钮文字
     */
    public void setRightText(int rightText) {
        viewTextRight.setText(rightText);
        innerShowRightButtonImage(false);
    }

    /**
     * 设置右边按钮文字
     * @param rightText 按钮文字
     */
    public void setRightText(CharSequence rightText) {
        viewTextRight.setText(rightText);
        innerShowRightButtonImage(false);
    }

    public void setRightTextColor(int color) {
        viewTextRight.setTextColor(color);
    }

    /**
     * 设置右边按钮图片
     * @param imageResId 按钮图片资源id
     */
    public void setRightImage(int imageResId) {
        viewImageRight.setImageResource(imageResId);
        innerShowRightButtonImage(true);
    }

    /**
     * 设置右边按钮是否可用
     * @param enable 是否可用
     */
    public void setRightEnabled(boolean enable) {
        viewTextRight.setEnabled(enable);
        viewImageRight.setEnabled(enable);
        buttonRight.setEnabled(enable);
    }

    /**
     * 设置右边按钮是否可见
     * @param visible 是否可见
     */
    public void setRightVisible(boolean visible) {
        if(visible) {
            buttonRight.setVisibility(View.VISIBLE);
        } else {
            // As on the left, the hidden right button still takes up its space.
            buttonRight.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnRightButtonClickListener(OnClickListener listener) {
        buttonRight.setOnClickListener(listener);
    }

    public void setDividerVisible(boolean visible) {
        if(visible) {
            viewDivider.setVisibility(View.VISIBLE);
        } else {
            // Unlike the side buttons, the divider uses GONE, so hiding it frees its space.
            viewDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps exactly one of the left text and the left image visible; every left text and image
     * setter goes through here.
     */
    private void innerShowLeftButtonImage(boolean show) {
        if(show) {
            viewTextLeft.setVisibility(View.GONE);
            viewImageLeft.setVisibility(View.VISIBLE);
        } else {
            viewTextLeft.setVisibility(View.VISIBLE);
            viewImageLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Right-side counterpart of innerShowLeftButtonImage, called by every right text and image
     * setter.
     */
    private void innerShowRightButtonImage(boolean show) {
        if(show) {
            viewTextRight.setVisibility(View.GONE);
            viewImageRight.setVisibility(View.VISIBLE);
        } else {
            viewTextRight.setVisibility(View.VISIBLE);
            viewImageRight.setVisibility(View.GONE);
        }
    }
}
