package com.lantefen.intellimd.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantefen.intellimd.model.vo.PushObject;

/**
 * 消息列表的一行：标题和内容
 */
public class MessageListItemView extends LinearLayout {
    private TextView viewTitle;
    private TextView viewBody;

    public MessageListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);

        viewTitle = new TextView(context);
        viewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        viewTitle.setTextColor(0xFF333333);
        addView(viewTitle);

        viewBody = new TextView(context);
        viewBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        viewBody.setTextColor(0xFF666666);
        addView(viewBody);
    }

    public void setData(PushObject pushObject) {
        viewTitle.setText(pushObject.content.title);
        viewBody.setText(pushObject.content.body);
    }
}
