/* Stand-in for the Facebook SDK's SharePhotoContent: photos to share, with a hashtag. */
package com.facebook.share.model;

import java.util.List;

public class SharePhotoContent {
    private final List<SharePhoto> photos;
    private final ShareHashtag shareHashtag;

    private SharePhotoContent(List<SharePhoto> photos, ShareHashtag shareHashtag) {
        this.photos = photos;
        this.shareHashtag = shareHashtag;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    public static class Builder {
        private List<SharePhoto> photos;
        private ShareHashtag shareHashtag;

        /**
         * The list is kept as given, not copied. If it is never set it stays null, where the SDK
         * gives an empty list.
         */
        public Builder setPhotos(List<SharePhoto> photos) {
            this.photos = photos;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos, shareHashtag);
        }
    }
}
