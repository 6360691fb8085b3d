package com.lantefen.intellimd.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 页面内的加载提示：旋转的图标和一行文字；隐藏时不遮挡下面的页面
 */
public class LoadingView extends CustomLoadingView {
    private TextView viewText;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewText = new TextView(context);
        viewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewText.setTextColor(0xFF666666);
        viewText.setPadding(0, (int) (8 * getResources().getDisplayMetrics().density), 0, 0);
        addView(viewText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        viewText.setVisibility(GONE);
    }

    public void setText(String text) {
        viewText.setText(text);
    }
}
