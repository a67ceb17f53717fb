package dalvonia.bdh.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download side of the update screen: fetches the update and reports to the registered
 * listeners, from a background thread.
 */
public class WindowHooks {
    public interface ProgressListener {
        void onProgress(long total, long downloaded);

        void onError(String message);

        void onDone(String path);
    }

    private static final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    public static void register(ProgressListener listener) {
        listeners.add(listener);
    }

    public static void unregister(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Downloads the link into the app's cache on a background thread, then opens the file in the
     * package installer. Any failure reaches the listeners as onError.
     */
    public static void openLink(final Context context, final String link) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    File file = new File(context.getCacheDir(), "update.apk");
                    HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        long total = connection.getContentLengthLong();
                        long downloaded = 0;
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            downloaded += n;
                            for (ProgressListener listener : listeners) {
                                listener.onProgress(total, downloaded);
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                    for (ProgressListener listener : listeners) {
                        listener.onDone(file.getPath());
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    for (ProgressListener listener : listeners) {
                        listener.onError(e.toString());
                    }
                }
            }
        }).start();
    }
}
