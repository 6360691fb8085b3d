/*
 * Two-button question dialog with an icon, a message, an optional secondary text and negative and
 * positive buttons. Both buttons share one private click handler. On either click, that handler
 * dismisses the dialog, then calls whichever BaseDialog listener was registered for that button.
 * The visibility setters keep the extra view viewDriver in step with the buttons, so it shows only
 * while both buttons are visible.
 */
package com.lantefen.intellimd.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.common.BaseDialog;

/**
 * 请示弹出框
 *
 */

public class QueryDialog extends BaseDialog {

    private ImageView viewIcon;
    private TextView viewMessage;
    private TextView viewSubText;

    private TextView buttonNegative;
    private BaseDialog.OnClickListener onNegativeButtonClickListener;

    private TextView buttonPositive;
    private BaseDialog.OnClickListener onPositiveButtonClickListener;

    /**
     * Its visibility follows the two buttons: it is visible only when both buttons are visible.
     */
    private View viewDriver;

    public QueryDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
        initUI(context);
    }


    private void initUI(Context context) {
        setContentView(R.layout.layout_query_dialog);

        viewIcon = (ImageView) findViewById(R.id.viewIcon);
        viewMessage = (TextView) findViewById(R.id.viewMessage);
        viewSubText = (TextView) findViewById(R.id.viewSubText);
        buttonNegative = (TextView) findViewById(R.id.buttonNegative);
        // The click listener is a field initialized before this constructor body runs, so both
        // buttons get a non-null handler.
        buttonNegative.setOnClickListener(onClickListener);
        buttonPositive = (TextView) findViewById(R.id.buttonPositive);
        buttonPositive.setOnClickListener(onClickListener);
        viewDriver = findViewById(R.id.viewDriver);

    }

    /**
     * Same effect as setPositiveButtonText; both overload pairs write to buttonPositive.
     */
    public void setTextPositive(String text){
        buttonPositive.setText(text);
    }

    public void setTextPositive(int resId){
        buttonPositive.setText(resId);
    }

    public void setIcon(int iconResId) {
        viewIcon.setImageResource(iconResId);
        // The icon is made visible when an image is set; nothing here hides it again.
        viewIcon.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageResId) {
        viewMessage.setText(messageResId);
    }

    public void setMessage(String message) {
        viewMessage.setText(message);
    }

    public void setSubText(int resId) {
        viewSubText.setText(resId);
        viewSubText.setVisibility(View.VISIBLE);
    }

    public void setSubText(String content) {
        viewSubText.setText(content);
        viewSubText.setVisibility(View.VISIBLE);
    }

    public void setNegativeButtonText(int textResId) {
        buttonNegative.setText(textResId);
    }

    public void setNegativeButtonText(String buttonText) {
        buttonNegative.setText(buttonText);
    }

    /**
     * 设置取消按钮的监听器
     * @param onClickListener
     */
    public void setOnNegativeButtonClickListener(BaseDialog.OnClickListener onClickListener) {
        this.onNegativeButtonClickListener = onClickListener;
    }

    /**
     * 设置确定按钮的文字
     * @param textResId
     */
    public void setPositiveButtonText(int textResId) {
        buttonPositive.setText(textResId);
    }

    /**
     * 设置确定按钮的文字
     * @param buttonText
     */
    public void setPositiveButtonText(String buttonText) {
        buttonPositive.setText(buttonText);
    }

    /**
     * 设置取消按钮是否可见
     * @param isVisible
     */
    public void setNegativeBtnVisible(boolean isVisible){
        // Showing the negative button copies the positive button's visibility onto viewDriver. For
        // example, if the positive button is GONE, viewDriver stays GONE even though the negative
        // button is now visible.
        if (isVisible){
            buttonNegative.setVisibility(View.VISIBLE);
            viewDriver.setVisibility(buttonPositive.getVisibility());
        }else {
            // With either button gone, viewDriver is hidden regardless of the other button.
            buttonNegative.setVisibility(View.GONE);
            viewDriver.setVisibility(View.GONE);
        }
    }

    /**
     * 设置确定按钮是否可见
     * @param isVisible
     */
    public void setPositiveBtnVisible(boolean isVisible){
        if (isVisible){
            buttonPositive.setVisibility(View.VISIBLE);
            // Mirrors setNegativeBtnVisible: viewDriver takes the negative button's visibility, so
            // it appears only if both buttons end up visible.
            viewDriver.setVisibility(buttonNegative.getVisibility());
        }else {
            buttonPositive.setVisibility(View.GONE);
            viewDriver.setVisibility(View.GONE);
        }
    }


    /**
     * 设置确定按钮单击监听器
     * @param onClickListener
     */
    public void setOnPositiveButtonClickListener(BaseDialog.OnClickListener onClickListener) {
        this.onPositiveButtonClickListener = onClickListener;
    }

    /**
     * Each button dismisses first and then calls its own listener with this dialog. A null
     * listener means the click just closes the dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonNegative: {
                    dismiss();
                    if (onNegativeButtonClickListener != null) {
                        onNegativeButtonClickListener.onClickListener(QueryDialog.this);
                    }
                }
                break;
                case R.id.buttonPositive: {
                    dismiss();
                    if (onPositiveButtonClickListener != null) {
                        onPositiveButtonClickListener.onClickListener(QueryDialog.this);
                    }
                }
                break;
            }
        }
    };

}
