/*
 * Stand-in for the Facebook SDK's share dialog (see UiLifecycleHelper): present() hands the
 * description and the link to Android's own share (an ACTION_SEND chooser).
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {

    private Activity mActivity;
    private String mText;

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {
    }

    public static class ShareDialogBuilder {

        private Activity mActivity;
        private String mLink = "";
        private String mDescription = "";

        public ShareDialogBuilder(Activity activity) {
            mActivity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            mLink = link;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(mActivity, mDescription + " " + mLink);
        }
    }

    private FacebookDialog(Activity activity, String text) {
        mActivity = activity;
        mText = text;
    }

    public PendingCall present() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, mText);
        mActivity.startActivity(Intent.createChooser(share, null));
        return new PendingCall();
    }
}
