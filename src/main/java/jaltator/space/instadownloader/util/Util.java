/*
 * Static helpers for toasts, for checking whether a service class is running, for opening or
 * sharing a saved file through intents, and for making the save folder. shareImage and shareVideo
 * each build an ACTION_SEND intent with their MIME type and hand it to the private share, which
 * attaches the file as a file Uri and then either targets one package or wraps the intent in a
 * chooser.
 */
package jaltator.space.instadownloader.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import jaltator.space.instadownloader.R;

public class Util {

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will list; the match is by
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void openVideo(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
        context.startActivity(intent);
    }

    public static void shareImage(String filePath, boolean isInstagramOn, Context context) {
        share(new Intent(Intent.ACTION_SEND).setType("image/*"), filePath, isInstagramOn, context);
    }

    public static void shareVideo(String mediaId, String filePath, boolean isInstagramOn, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*");
        intent.putExtra(Intent.EXTRA_TITLE, mediaId);
        share(intent, filePath, isInstagramOn, context);
    }

    /**
     * A repost goes straight to the Instagram app; a plain share lets the user pick the app.
     */
    private static void share(Intent intent, String filePath, boolean isInstagramOn, Context context) {
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        try {
            if (isInstagramOn) {
                // setPackage limits the intent to that one app; if it isn't installed,
                // startActivity throws and the catch below shows the install message.
                context.startActivity(intent.setPackage(Constants.INSTA_PACKAGE_NAME));
            } else {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
            }
        } catch (ActivityNotFoundException e) {
            showToast(context, context.getString(R.string.install_instagram), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns the path of Constants.INSTA_SAVE_DIR/folderName on external storage, made when
     * missing.
     */
    public static String makeAndGetFolderName(String folderName) {
        // Example: folderName photos gives the photos folder under INSTA_SAVE_DIR on external
        // storage.
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.INSTA_SAVE_DIR + File.separator + folderName);
        if (!folder.exists()) {
            // mkdirs also makes any missing parent, such as the INSTA_SAVE_DIR folder itself.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
