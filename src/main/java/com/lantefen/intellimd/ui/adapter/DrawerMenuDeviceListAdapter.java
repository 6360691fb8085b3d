/*
 * Adapter for the side menu's device list, drawing each DeviceInformation with a
 * DrawerMenuDeviceListItemView.
 */
package com.lantefen.intellimd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.ui.view.DrawerMenuDeviceListItemView;
import com.branoro.foundation.simple.adapter.DataListAdapter;

/**
 * 左侧菜单的设备列表适配器
 *
 */
public class DrawerMenuDeviceListAdapter extends DataListAdapter<DeviceInformation> {
    @Override
    protected View getView(int position, View convertView, ViewGroup parent, DeviceInformation item) {
        Context context = parent.getContext();
        DrawerMenuDeviceListItemView view;
        if (convertView == null) {
            view = new DrawerMenuDeviceListItemView(context);
        } else {
            view = (DrawerMenuDeviceListItemView) convertView;
        }
        // setData runs on every call because a recycled view still shows the previous item's data.
        view.setData(item);
        return view;
    }
}
