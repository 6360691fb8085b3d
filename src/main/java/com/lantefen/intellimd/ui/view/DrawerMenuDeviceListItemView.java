package com.lantefen.intellimd.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.CheckedTextView;

import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.DeviceInformation;

/**
 * 左侧菜单设备列表的一行：设备名；选中的设备以主题色显示
 */
public class DrawerMenuDeviceListItemView extends CheckedTextView {
    private static final int[][] STATES = {{android.R.attr.state_checked}, {}};

    public DrawerMenuDeviceListItemView(Context context) {
        super(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setSingleLine(true);

        setTextColor(new ColorStateList(STATES, new int[]{Color.WHITE, 0xFF333333}));
        StateListDrawable background = new StateListDrawable();
        background.addState(STATES[0], new ColorDrawable(getResources().getColor(R.color.appMainColor)));
        background.addState(STATES[1], new ColorDrawable(Color.WHITE));
        setBackground(background);
    }

    public void setData(DeviceInformation deviceInformation) {
        setText(deviceInformation.name);
    }
}
