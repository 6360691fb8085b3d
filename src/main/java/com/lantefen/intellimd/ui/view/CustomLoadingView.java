package com.lantefen.intellimd.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantefen.intellimd.R;

/**
 * 加载中动画：旋转的图标，隐藏时只隐藏内容，自身的可见性由使用者控制
 */
public class CustomLoadingView extends LinearLayout {
    private ImageView viewIcon;

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        viewIcon = new ImageView(context);
        viewIcon.setImageResource(R.drawable.loading_dialog);
        addView(viewIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        hideLoading();
    }

    public void showLoading() {
        setContentVisibility(VISIBLE);
        // Already spinning: keep the running animation instead of restarting it.
        if (viewIcon.getAnimation() == null) {
            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
            operatingAnim.setInterpolator(new LinearInterpolator());
            viewIcon.startAnimation(operatingAnim);
        }
    }

    public void hideLoading() {
        viewIcon.clearAnimation();
        setContentVisibility(GONE);
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }
}
