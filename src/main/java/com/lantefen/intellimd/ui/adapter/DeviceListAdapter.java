/*
 * Adapter that shows each DeviceInformation as a single text row holding its name.
 */
package com.lantefen.intellimd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.branoro.foundation.simple.adapter.DataListAdapter;

public class DeviceListAdapter extends DataListAdapter<DeviceInformation> {
    @Override
    protected View getView(int position, View convertView, ViewGroup parent, DeviceInformation item) {
        Context context = parent.getContext();
        TextView view;
        // A new row is inflated only when there is nothing to recycle; a recycled view is assumed
        // to be the TextView made here and only gets new text.
        if (convertView == null) {
            view = (TextView) View.inflate(context, R.layout.layout_list_item_text, null);
        } else {
            view = (TextView) convertView;
        }
        view.setText(item.name);
        return view;
    }
}
