/*
 * Single-button prompt dialog showing an icon, a message and an optional secondary text. The
 * constructor inflates the layout and wires the confirm button to one private click handler. That
 * handler dismisses the dialog and then notifies the listener registered through
 * setOnConfirmButtonClickListener, if any. The setters only change view contents, and setting a
 * secondary text also makes it visible.
 */
package com.lantefen.intellimd.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.common.BaseDialog;

/**
 * 提示弹出框
 *
 */

public class PromptDialog extends BaseDialog {

    private ImageView viewIcon;
    private TextView viewMessage;
    private TextView viewSubText;

    private TextView buttonConfirm;
    /**
     * Holds the caller's callback; it may stay null, and then a confirm click only dismisses.
     */
    private BaseDialog.OnClickListener onConfirmButtonClickListener;

    public PromptDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
        initUI(context);
    }

    private void initUI(Context context) {
        setContentView(R.layout.layout_prompt_dialog);

        viewIcon = (ImageView) findViewById(R.id.viewIcon);
        viewMessage = (TextView) findViewById(R.id.viewMessage);
        viewSubText = (TextView) findViewById(R.id.viewSubText);
        buttonConfirm = (TextView) findViewById(R.id.buttonConfirm);

        // The listener is assigned in a field initializer, which runs before the constructor body,
        // so it is non-null here.
        buttonConfirm.setOnClickListener(onClickListener);
    }

    public void setIcon(int iconResId) {
        viewIcon.setImageResource(iconResId);
    }

    public void setMessage(int messageResId) {
        viewMessage.setText(messageResId);
    }

    public void setMessage(String message) {
        viewMessage.setText(message);
    }

    /**
     * The secondary text is shown as soon as any text is set, whether from a resource id or a
     * string; nothing here hides it again.
     */
    public void setSubText(int resId) {
        viewSubText.setText(resId);
        viewSubText.setVisibility(View.VISIBLE);
    }

    public void setSubText(String content) {
        viewSubText.setText(content);
        viewSubText.setVisibility(View.VISIBLE);
    }

    public void setButtonText(int textResId) {
        buttonConfirm.setText(textResId);
    }

    public void setButtonText(String buttonText) {
        buttonConfirm.setText(buttonText);
    }

    public void setOnConfirmButtonClickListener(BaseDialog.OnClickListener onClickListener) {
        this.onConfirmButtonClickListener = onClickListener;
    }

    /**
     * Dispatches on view id. buttonConfirm is the only view registered, so the switch has a single
     * case.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonConfirm: {
                    // Dismissing before the callback means the listener receives a dialog that is
                    // already closing, and it may show it again if needed.
                    dismiss();
                    if (onConfirmButtonClickListener != null) {
                        onConfirmButtonClickListener.onClickListener(PromptDialog.this);
                    }
                }
                break;
            }
        }
    };

}
