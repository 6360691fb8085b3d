/*
 * Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco), which no
 * registry here serves as a jar. SimpleDraweeView does the loading itself, so there is nothing to
 * set up.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class Fresco {

    public static void initialize(Context context) {
    }

    public static ControllerBuilder newDraweeControllerBuilder() {
        return new ControllerBuilder();
    }

    public static class ControllerBuilder {

        private ImageRequest imageRequest;

        public ControllerBuilder setImageRequest(ImageRequest imageRequest) {
            this.imageRequest = imageRequest;
            return this;
        }

        /**
         * Only the first frame of an image is shown, so there is no animation to play.
         */
        public ControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
            return this;
        }

        public DraweeController build() {
            final ImageRequest request = imageRequest;
            return new DraweeController() {
                @Override
                public ImageRequest getImageRequest() {
                    return request;
                }
            };
        }
    }
}
