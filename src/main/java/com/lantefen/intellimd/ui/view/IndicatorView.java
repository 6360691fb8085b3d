/*
 * Draws a row of image views, one per page: one child shows the selected drawable and the rest
 * show the normal drawable. Drawables and padding come from XML attributes or from setters. No
 * children exist until setIndicatorCount builds them, after which setCurrentIndex moves the
 * selected image from child to child. currentIndex is shared by all of these and is not reset when
 * the count changes.
 */
package com.lantefen.intellimd.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantefen.intellimd.R;

/**
 * 指示器控件
 */
public class IndicatorView extends LinearLayout {
    private int selectedResId;
    private int normalResId;
    private int indicatorPadding;
    private int indicatorCount;
    /**
     * Index of the child that shows the selected drawable; it starts at 0, so the first child is
     * selected when the indicators are first built.
     */
    private int currentIndex = 0;

    public IndicatorView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // The styleable index from getIndex picks the field that its attribute sets.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        int count = typeArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typeArray.getIndex(i);
            switch (attr) {
                case R.styleable.IndicatorView_indicatorDrawableNormal:
                    normalResId = typeArray.getResourceId(attr, 0);
                    break;
                case R.styleable.IndicatorView_indicatorDrawableSelected:
                    selectedResId = typeArray.getResourceId(attr, 0);
                    break;
                case R.styleable.IndicatorView_indicatorPadding:
                    indicatorPadding = typeArray.getDimensionPixelSize(attr, 0);
                    break;
            }
        }
        // The attributes only fill the fields here; they take effect when setIndicatorCount later
        // builds the children.
        typeArray.recycle();
    }

    /**
     * 设置当前状态为选中的位置
     * @param position 选中位置的下标
     */
    public void setCurrentIndex(int position) {
        // Out-of-range positions are ignored without changing currentIndex, and so is any position
        // while no indicators exist yet.
        if(position < 0 || position >= getChildCount()) {
            return;
        }

        // The previous child is reset before the new one is marked, so exactly one indicator shows
        // the selected image. After a smaller count the previous index may have no child left.
        if(currentIndex != position) {
            View childView = getChildAt(currentIndex);
            if(childView != null) {
                ((ImageView) childView).setImageResource(normalResId);
            }

            childView = getChildAt(position);
            ((ImageView) childView).setImageResource(selectedResId);

            currentIndex = position;
        }
    }

    /**
     * 设置未选中与选中的状态图资源id
     * @param normalResId 未选中状态图资源id
     * @param selectedResId 选中状态图资源id
     */
    public void setIndicatorDrawable(int normalResId, int selectedResId) {
        if(this.normalResId != normalResId || this.selectedResId != selectedResId) {
            this.normalResId = normalResId;
            this.selectedResId = selectedResId;
            updateIndicator();
        }
    }

    /**
     * 设置指示器数量
     * @param count 指示器数量
     */
    public void setIndicatorCount(int count) {
        // indicatorCount starts at 0, so setIndicatorCount(0) on a fresh view builds nothing, and
        // repeating the current count keeps the existing children.
        if(indicatorCount != count) {
            indicatorCount = count;
            initIndicators();
        }
    }

    /**
     * 设置每个选中状态图之间的填充大小
     * @param padding padding大小
     */
    public void setIndicatorPadding(int padding) {
        if(this.indicatorPadding != padding) {
            this.indicatorPadding = padding;
            updateIndicator();
        }
    }

    /**
     * 初始化指示器
     */
    private void initIndicators() {
        removeAllViews();
        for(int i = 0; i < indicatorCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);
            // currentIndex survives a count change, so shrinking can leave nothing selected: with
            // index 3 and a new count of 2, both children get the normal image until
            // setCurrentIndex is called again.
            imageView.setImageResource(i != currentIndex?normalResId:selectedResId);
            addView(imageView);
        }
    }

    /**
     * 更新每个指示器的状态
     */
    private void updateIndicator() {
        // The loop runs over indicatorCount rather than getChildCount. Both match because
        // initIndicators adds exactly that many children, and before any count is set the loop
        // runs zero times.
        for(int i = 0; i < indicatorCount; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);
            imageView.setImageResource(i != currentIndex?normalResId:selectedResId);
        }
    }
}
