/*
 * Shows an image verification code with an input field for the user's answer and cancel and next
 * buttons, all inflated from one layout. The caller stores the image URL with setImageVCodeUrl and
 * then calls loadImageVCodePicture, which builds a Fresco request and hands it to the picture
 * view. The change button repeats that load with the same stored URL. The typed code is read back
 * with getImageVCode.
 */
package com.lantefen.intellimd.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.utils.AppUtils;

/**
 * 图形验证码
 */
public class ImageVerifyView extends FrameLayout {
    private EditText viewImageVCode;
    private SimpleDraweeView viewImageVCodePicture;

    /**
     * Written by setImageVCodeUrl and read on each load, so it must be set before the first load
     * or the first press of the change button.
     */
    private String imageVCodeUrl;

    public ImageVerifyView(Context context) {
        super(context);
        initUI(context, null, 0);
    }

    public ImageVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context, attrs, 0);
    }

    public ImageVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context, attrs, defStyleAttr);
    }

    private void initUI(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_image_verify_code, this);
        // The fields and the change-button listener are assigned only outside the layout editor,
        // so in edit mode the other methods would reach null views.
        if(!isInEditMode()) {
            viewImageVCode = (EditText) findViewById(R.id.viewImageVCode);
            viewImageVCodePicture = (SimpleDraweeView) findViewById(R.id.viewImageVCodePicture);

            //换一张图片
            findViewById(R.id.viewButtonChange).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImageVCodePicture();
                }
            });
        }
    }

    public void setImageVCodeUrl(String imageVCodeUrl) {
        this.imageVCodeUrl = imageVCodeUrl;
    }

    public void setImageVCode(String imageVCode) {
        viewImageVCode.setText(imageVCode);
    }

    public String getImageVCode() {
        return viewImageVCode.getText().toString();
    }

    /**
     * 取消按钮
     * @param listener
     */
    public void setOnButtonCancelClickListener(OnClickListener listener) {
        findViewById(R.id.buttonCancel).setOnClickListener(listener);
    }

    /**
     * “下一步”按钮
     * @param listener
     */
    public void setOnButtonNextClickListener(OnClickListener listener) {
        findViewById(R.id.buttonNext).setOnClickListener(listener);
    }

    public void loadImageVCodePicture() {
        // What gets parsed and requested is the result of AppUtils.addNonceToUrl on each call, not
        // the stored URL itself.
        String imageVCodeUrl = AppUtils.addNonceToUrl(this.imageVCodeUrl);
        Uri imageUri = Uri.parse(imageVCodeUrl);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        // Setting a new controller replaces the previous one, so the picture view shows whatever
        // image the latest load returns.
        viewImageVCodePicture.setController(controller);
    }
}
