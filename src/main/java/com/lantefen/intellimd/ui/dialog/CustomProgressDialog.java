/*
 * Progress dialog with an icon, a message and a secondary text line, plus two separate ways to
 * animate the icon. showLoading spins the icon with a rotate animation, which onStop clears. The
 * initDistributeNetwork family instead runs a frame animation taken from the icon's drawable, and
 * tracks a normal, loading or error state. Only that state, and not the rotate animation, decides
 * whether touches are swallowed. So initDistributeNetwork must run before the loading methods can
 * animate anything.
 */
package com.lantefen.intellimd.ui.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.intellimd.R;
import com.lantefen.intellimd.ui.common.BaseDialog;

/**
 * 自定义进度弹出框
 */

public class CustomProgressDialog extends BaseDialog {


    private ImageView viewIcon;
    private TextView viewMessage;
    private TextView viewSubText;

    public CustomProgressDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
        initUI(context);
    }

    private void initUI(Context context) {
        setContentView(R.layout.layout_progress_dialog);

        viewIcon = (ImageView) findViewById(R.id.viewIcon);
        viewMessage = (TextView) findViewById(R.id.viewMessage);
        viewSubText = (TextView) findViewById(R.id.viewSubText);
    }

    /**
     * Replaces the icon image. After initDistributeNetwork, animationDrawable still points at the
     * old drawable.
     */
    public void setIcon(int iconResId) {
        viewIcon.setImageResource(iconResId);
    }

    public void setMessage(int messageResId) {
        viewMessage.setText(messageResId);
    }

    public void setMessage(String message) {
        viewMessage.setText(message);
    }

    public void setSubText(int resId) {
        viewSubText.setText(resId);
    }

    public void setSubText(String content) {
        viewSubText.setText(content);
    }

    public void setSubTextVisible(int visibility) {
        viewSubText.setVisibility(visibility);
    }

    /**
     * 开启加载进度动画
     */
    public void showLoading() {
        // A linear interpolator makes the rotation turn at constant speed, with no easing at each
        // repeat; it does not change state, so touches still pass through.
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        viewIcon.startAnimation(operatingAnim);
    }


    /**
     * Stops the rotation started by showLoading so it does not keep running on a dialog that is no
     * longer shown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (viewIcon != null) {
            viewIcon.clearAnimation();
        }
    }

    /**
     * States used only by the frame-animation methods and by onTouchEvent.
     */
    private final static int STATE_NORMAL = 0;
    private final static int STATE_LOADING = 1;
    private final static int STATE_ERROR = 2;

    private AnimationDrawable animationDrawable;
    private int state = STATE_NORMAL;

    public void initDistributeNetwork(int iconResId) {
        viewIcon.setImageResource(iconResId);
        // The drawable set from iconResId must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) viewIcon.getDrawable();
    }

    public void showDistributeNetworkLoading() {
        // Repeated calls while already loading do nothing, so the running frame animation is not
        // restarted.
        if (state != STATE_LOADING) {
            state = STATE_LOADING;
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    public void hideDistributeNetworkLoading() {
        // Returns to normal, which lets touches reach the default dialog handling again.
        state = STATE_NORMAL;
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    public void errorLoaded(String info) {
        // The error state also ends touch blocking, because only the loading state swallows
        // touches.
        state = STATE_ERROR;
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while loading consumes the touch, so the base dialog never handles it,
        // for example to cancel on an outside tap.
        if (state == STATE_LOADING) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

}
