/*
 * Downloads IM voice files into a folder of the app's cache, running each download on the
 * two-thread download executor. A download task writes to a temporary file, renames it onto the
 * key's cache file, then tells each joined callback the path or the error. The map c, locked on
 * itself, lets a later request for the same key join a running task rather than start another. A
 * task leaves the map once it ends.
 */
package unnamed;

import android.os.Handler;

import com.autonavi.amap.app.AMapAppGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads IM voice files into the cache (a_3), one download per cache key (c, guarded by itself) on b;
 * d is the IM service's cloud services (the media service is there while logged in).
 */
public final class ImAudioLoader {

    private static ImAudioLoader instance;
    public final ImFileCache a_3;
    public final ImDownloadExecutor b = new ImDownloadExecutor();
    public final Map<String, a> c = new HashMap<>();
    public final ImCloudServices d = ImService.a().b;

    private ImAudioLoader() {
        a_3 = new ImFileCache(new File(AMapAppGlobal.getApplication().getCacheDir(), "im_audio"));
    }

    /**
     * The instance is created lazily under the class lock, so two first calls at once still share
     * one instance.
     */
    public static synchronized ImAudioLoader a() {
        if (instance == null) {
            instance = new ImAudioLoader();
        }
        return instance;
    }

    /** Hands the path to the callback, on the handler's thread when one is given. */
    public void a(final String path, final ImDownloadCallback callback, Handler handler) {
        // Without a handler the callback runs on the calling thread, which may be a download
        // thread.
        if (handler == null) {
            callback.a(path);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.a(path);
                }
            });
        }
    }

    /** One download of a url into the cache file of its key; callbacks that come meanwhile join it. */
    public class a implements Runnable {

        /**
         * Locking this shared map orders a late join against the task's end: a callback is either
         * added before done is set and is then told the result, or it is refused.
         */
        private final Map<String, a> tasks;
        private final String url;
        private final String key;
        private final List<ImDownloadCallback> callbacks = new CopyOnWriteArrayList<>();
        private boolean done;

        public a(Map<String, a> tasks, String url, String key, ImDownloadCallback callback) {
            this.tasks = tasks;
            this.url = url;
            this.key = key;
            callbacks.add(callback);
        }

        /** Joins the callback to this download; false when it has ended already. */
        public boolean a(ImDownloadCallback callback) {
            synchronized (tasks) {
                if (done) {
                    return false;
                }
                callbacks.add(callback);
                return true;
            }
        }

        @Override
        public void run() {
            // The key's cache file; its folder is created here when missing.
            File target = a_3.a(key);
            File temp = new File(target.getPath() + ".tmp");
            ImException error = null;
            try {
                URL source;
                // A string that does not parse as a URL is read as a local file path, so a local
                // file is copied through the same loop.
                try {
                    source = new URL(url);
                } catch (MalformedURLException e) {
                    source = new File(url).toURI().toURL();
                }
                URLConnection connection = source.openConnection();
                // This is -1 when the length is unknown, and it reaches the progress callbacks as
                // it is.
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        current += read;
                        for (ImDownloadCallback callback : callbacks) {
                            callback.a(current, total);
                        }
                    }
                }
                // Writing to the .tmp file first means the cache file appears only once it is
                // complete; a failed rename is treated like any other IOException.
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot keep " + target);
                }
            } catch (IOException e) {
                // Any read, write or rename failure deletes the partial temp file and becomes
                // error -9.
                temp.delete();
                error = new ImException(-9, "download fail, url: " + url + ", " + e);
            }
            // Done is set under the map lock before the callbacks run, so no callback can join
            // after the final loop. The entry is removed only when it is still this task.
            synchronized (tasks) {
                done = true;
                if (tasks.get(key) == this) {
                    tasks.remove(key);
                }
            }
            // Results are delivered on the download thread; the copy-on-write list lets joins
            // during progress leave the iteration undisturbed.
            for (ImDownloadCallback callback : callbacks) {
                if (error == null) {
                    callback.a(target.getAbsolutePath());
                } else {
                    callback.a(error);
                }
            }
        }
    }
}
