/*
 * Toast-style content with an optional icon, a message and an optional sub-text, inflated from one
 * layout. The icon and sub-text start hidden and appear only once given a non-zero or non-empty
 * value, while the message line is always present.
 */
package com.lantefen.intellimd.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.intellimd.R;

/**
 * Toast样式View
 */
public class ToastView extends FrameLayout {
    private ImageView viewIcon;
    private TextView viewMessage;
    private TextView viewSubText;

    public ToastView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_toast, this);

        viewIcon = (ImageView) findViewById(R.id.viewIcon);
        viewIcon.setVisibility(GONE);

        viewMessage = (TextView) findViewById(R.id.viewMessage);

        viewSubText = (TextView) findViewById(R.id.viewSubText);
        viewSubText.setVisibility(GONE);
    }

    public void setIcon(int imageResId) {
        // Zero is taken as no icon and hides the view, and any other id is shown. An image set
        // earlier stays in the hidden view.
        if(imageResId == 0) {
            viewIcon.setVisibility(GONE);
        } else {
            viewIcon.setImageResource(imageResId);
            viewIcon.setVisibility(VISIBLE);
        }
    }

    public void setMessage(int stringId) {
        viewMessage.setText(stringId);
    }

    public void setMessage(String message) {
        viewMessage.setText(message);
    }

    public void setSubText(int stringId) {
        // Resolves the resource to text first so the int overload shares the empty check below.
        setSubText(getContext().getString(stringId));
    }

    public void setSubText(String message) {
        // Null or empty text hides the sub-text line without clearing its previous text.
        if(TextUtils.isEmpty(message)) {
            viewSubText.setVisibility(GONE);
        } else {
            viewSubText.setText(message);
            viewSubText.setVisibility(VISIBLE);
        }
    }
}
