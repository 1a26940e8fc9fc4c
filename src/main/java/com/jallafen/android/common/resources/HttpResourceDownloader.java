/*
 * Downloads a URL's contents into a file in a "downloads" folder under the app's private files
 * directory, on a new thread, and reports to an optional Listener. All callbacks are posted
 * through mHandler, so they run on the thread that built the downloader. The listener gets
 * onStartDownloading and then either onReceived with the file's absolute path or onErrorReceived.
 */
package com.jallafen.android.common.resources;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class HttpResourceDownloader {
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the instance must
     * be created on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler();

    public interface Listener {
        void onErrorReceived(final Throwable e);

        void onReceived(final String fileName);

        void onStartDownloading();
    }

    public void download(final Context context, final String url, final String fName, final Listener listener) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    File root = new File(context.getFilesDir() + File.separator + "downloads");
                    if (!root.exists()) {
                        root.mkdirs();
                    }

                    final File file = new File(root, fName);
                    // The target file is created or truncated before the URL is parsed or opened.
                    FileOutputStream f = new FileOutputStream(file);

                    final URL finalUrl = new URL(url);

                    if (null != listener) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                listener.onStartDownloading();
                            }
                        });
                    }

                    //Open a connection to that URL.
                    InputStream is = finalUrl.openStream();

                    final int bufLen = 1024;
                    int read;
                    byte[] buffer = new byte[bufLen];

                    // Copies up to 1024 bytes per pass until read returns -1 at end of stream.
                    while ((read = is.read(buffer)) > 0) {
                        f.write(buffer, 0, read);
                    }

                    f.close();
                    is.close();

                    if (null != listener) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                listener.onReceived(file.getAbsolutePath());
                            }
                        });
                    }
                } catch (final Throwable e) {
                    // Any Throwable from any earlier step reaches the listener here, even after
                    // onStartDownloading was posted.
                    if (null != listener) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                listener.onErrorReceived(e);
                            }
                        });
                    }
                }
            }
        });
        // download returns at once and keeps no reference to the thread.
        t.start();
    }
}
