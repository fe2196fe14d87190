/*
 * Stand-in for the Places SDK's FetchPhotoRequest (its answers come from a Google server, absent
 * here): a photo and the largest size wanted.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.PhotoMetadata;

public final class FetchPhotoRequest {

    private FetchPhotoRequest() {
    }

    public static Builder builder(PhotoMetadata photoMetadata) {
        return new Builder(photoMetadata);
    }

    public static final class Builder {
        private final PhotoMetadata photoMetadata;
        private int maxWidth, maxHeight;

        private Builder(PhotoMetadata photoMetadata) {
            this.photoMetadata = photoMetadata;
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public FetchPhotoRequest build() {
            // The photo and the sizes are dropped, since fetchPhoto always fails and never reads
            // the request.
            return new FetchPhotoRequest();
        }
    }
}
