/*
 * Stand-in for Fresco's ImageRequest (com.facebook.imagepipeline.request), which no registry here
 * serves as a jar: the source of an image to show.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {

    private final Uri sourceUri;

    ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}
