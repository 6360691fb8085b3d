/*
 * Adapter that lists each DeviceInfo as a single text row showing its model string.
 */
package com.lantefen.intellimd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantefen.intellimd.R;
import com.branoro.foundation.simple.adapter.DataListAdapter;
import com.branoro.mdlink.DeviceInfo;

public class FindDeviceListAdapter extends DataListAdapter<DeviceInfo> {
    @Override
    protected View getView(int position, View convertView, ViewGroup parent, DeviceInfo item) {
        Context context = parent.getContext();
        TextView view;
        // Inflates a row only when none is recycled; otherwise the recycled TextView is cast and
        // relabeled.
        if (convertView == null) {
            view = (TextView) View.inflate(context, R.layout.layout_list_item_text, null);
        } else {
            view = (TextView) convertView;
        }
        view.setText(item.model);
        return view;
    }
}
