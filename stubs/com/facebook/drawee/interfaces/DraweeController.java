/*
 * Stand-in for Fresco's DraweeController (com.facebook.drawee.interfaces), which no registry here
 * serves as a jar: what a SimpleDraweeView is to show.
 */
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public interface DraweeController {

    ImageRequest getImageRequest();
}
