// Stand-in for the share SDK (not served): a platform is its client app, which gets the text,
// title, url or image with a send intent.
package cn.sharesdk.framework;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    public interface ClientValidCallback {
        void onResult(boolean valid);
    }

    public static class ShareParams {
        private Context activity;
        private int shareType;
        private String text = "";
        private String title;
        private String url;
        private String imagePath;

        public void setActivity(Context activity) { this.activity = activity; }

        public void setShareType(int shareType) { this.shareType = shareType; }

        public void setText(String text) { this.text = text; }

        public void setTitle(String title) { this.title = title; }

        public void setUrl(String url) { this.url = url; }

        public void setImagePath(String imagePath) { this.imagePath = imagePath; }

        public void setImageArray(String[] images) { this.imagePath = images.length > 0 ? images[0] : null; }

        public void setHashtags(String[] hashtags) {
            for (String tag : hashtags) {
                text += "#" + tag + " ";
            }
        }
    }

    private final String client;
    private PlatformActionListener listener;

    Platform(String client) {
        this.client = client;
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    public void isClientValid(ClientValidCallback callback) {
        boolean installed;
        try {
            context().getPackageManager().getPackageInfo(client, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        callback.onResult(installed);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        try {
            Intent send = new Intent(Intent.ACTION_SEND).setPackage(client);
            String text = params.url == null ? params.text : params.text + "\n" + params.url;
            send.putExtra(Intent.EXTRA_TEXT, text);
            if (params.title != null) {
                send.putExtra(Intent.EXTRA_SUBJECT, params.title);
            }
            if (params.shareType == SHARE_IMAGE) {
                send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
            } else {
                send.setType("text/plain");
            }
            Context from = params.activity != null ? params.activity : context();
            from.startActivity(send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // In this stub onComplete fires right after the send intent starts, with an empty
            // result map. The share SDK itself reports completion only after the target app
            // returns.
            if (listener != null) {
                listener.onComplete(this, ACTION_SHARE, new HashMap<>());
            }
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
        }
    }
}
