/*
 * Stand-in for the Facebook Android SDK 4.x (com.facebook.share.widget.ShareDialog), which no
 * registry serves. There is no Facebook app here, so nothing is posted: canShow answers true for
 * photo content (SharePhotoContent) and false for anything else; show(content) keeps the content
 * in the public static field lastShown (where tests read it) and then, on the main thread after
 * show has returned, reports success with a made-up post id to the callback given to
 * registerCallback (if any). The post id of that report is kept in lastPostId.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {

    /** The content of the last show() call in this process, or null. */
    public static volatile SharePhotoContent lastShown;
    /** The made-up post id reported for the last show() call, or null. */
    public static volatile String lastPostId;

    private static final AtomicLong postCounter = new AtomicLong(1000);

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType != null && SharePhotoContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        final String postId = "standin_post_" + postCounter.incrementAndGet();
        lastShown = content;
        lastPostId = postId;
        final FacebookCallback<Sharer.Result> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(new Sharer.Result(postId));
                }
            });
        }
    }
}
