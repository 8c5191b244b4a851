/*
 * Stand-in for the Facebook SDK's ShareDialog: shows link or photo content by starting
 * FacebookActivity for result, which then calls the share callback. Link and photo content can be
 * shown unless a run says otherwise with setCanShow.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface + 1;
    private static final Set<Class<?>> unshowable = new HashSet<>();

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any class counts as showable, not only link and photo content, until setCanShow marks it
     * otherwise.
     */
    public static boolean canShow(Class<?> contentType) {
        return !unshowable.contains(contentType);
    }

    public static void setCanShow(Class<?> contentType, boolean canShow) {
        if (canShow)
            unshowable.remove(contentType);
        else
            unshowable.add(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            FacebookException error = FacebookActivity.errorOf(resultCode, data);
            if (error != null)
                callback.onError(error);
            else if (resultCode == Activity.RESULT_CANCELED)
                callback.onCancel();
            else
                callback.onSuccess(new Sharer.Result());
        });
    }

    public void show(ShareLinkContent content) {
        show(new Intent(activity, FacebookActivity.class).putExtra("link", content.getContentUrl()));
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos())
            bitmaps.add(photo.getBitmap());
        // Photo content without a hashtag throws here, whereas the SDK shares it without one.
        show(new Intent(activity, FacebookActivity.class).putParcelableArrayListExtra("photos", bitmaps)
                .putExtra("hashtag", content.getShareHashtag().getHashtag()));
    }

    private void show(Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
