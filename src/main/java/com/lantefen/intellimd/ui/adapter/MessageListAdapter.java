/*
 * Adapter that draws each PushObject as a MessageListItemView row.
 */
package com.lantefen.intellimd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.ui.view.MessageListItemView;
import com.branoro.foundation.simple.adapter.DataListAdapter;

public class MessageListAdapter extends DataListAdapter<PushObject> {
    @Override
    protected View getView(int position, View convertView, ViewGroup parent, PushObject item) {
        Context context = parent.getContext();
        MessageListItemView view;
        // Recycled rows are reused as they are, and setData then overwrites their content.
        if (convertView == null) {
            view = new MessageListItemView(context);
        } else {
            view = (MessageListItemView) convertView;
        }
        view.setData(item);
        return view;
    }
}
