/*
 * Stand-in for the Facebook Android SDK 4.x (com.facebook.share.widget.ShareButton), which no
 * registry serves. A plain Button that layouts can name; the app gives it its own click listener
 * (which opens the app's share dialog), so it needs nothing of its own. Its default word is
 * "Share" unless the layout sets android:text.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ShareButton extends Button {

    public ShareButton(Context context) {
        super(context);
        init();
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Share");
        }
    }
}
