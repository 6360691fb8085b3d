package com.lantefen.intellimd.ui.utils;

import android.graphics.Typeface;
import android.text.InputType;
import android.widget.EditText;

public class EditorHelper {

    /**
     * 设为密码输入框：输入内容以圆点显示，字体不变
     */
    public static void setToPasswordEditor(EditText editText) {
        Typeface typeface = editText.getTypeface();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTypeface(typeface);
    }
}
