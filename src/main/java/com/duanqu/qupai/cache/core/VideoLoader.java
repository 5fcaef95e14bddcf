package com.duanqu.qupai.cache.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.duanqu.qupai.cache.DiscCacheAware;
import com.duanqu.qupai.cache.core.assist.FailReason;
import com.duanqu.qupai.cache.core.assist.QueueProcessingType;
import com.duanqu.qupai.cache.videoaware.VideoNonViewAware;
import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads videos and other files into the disc cache of its configuration and tells listeners
 * on the main thread. A file already cached is handed over at once. A download started for a view
 * replaces the one that view had; a download without a view is known by its address.
 */
public class VideoLoader {

    private static final String TAG = "VideoLoader";
    private static final int BUFFER = 32 * 1024;
    private static final int TIMEOUT = 20 * 1000;

    private static volatile VideoLoader instance;

    public static VideoLoader getInstance() {
        if (instance == null) {
            synchronized (VideoLoader.class) {
                if (instance == null) {
                    instance = new VideoLoader();
                }
            }
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Object, Task> tasks = new HashMap<Object, Task>();
    private VideoLoaderConfiguration configuration;
    private ExecutorService executor;

    protected VideoLoader() {
    }

    /**
     * Only the first call counts.
     */
    public synchronized void init(final VideoLoaderConfiguration config) {
        if (configuration != null) {
            return;
        }
        configuration = config;
        BlockingQueue<Runnable> queue = config.tasksProcessingType == QueueProcessingType.LIFO
                ? new LIFOLinkedBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, TAG + "-" + count.incrementAndGet());
                t.setPriority(config.threadPriority);
                t.setDaemon(true);
                return t;
            }
        };
        executor = new ThreadPoolExecutor(config.threadPoolSize, config.threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                queue, factory);
    }

    public boolean isInited() {
        return configuration != null;
    }

    private VideoLoaderConfiguration config() {
        if (configuration == null) {
            throw new IllegalStateException("VideoLoader must be initialised with a configuration first");
        }
        return configuration;
    }

    public DiscCacheAware getDiscCache() {
        return config().discCache;
    }

    public void displayVideo(String uri, View view, VideoLoadingListener listener,
                             VideoLoadingProgressListener progressListener) {
        displayVideo(uri, view, null, listener, progressListener);
    }

    public void displayVideo(String uri, View view, DownloadFileOptions options, VideoLoadingListener listener,
                             VideoLoadingProgressListener progressListener) {
        start(view, uri, view, options, listener, progressListener);
    }

    public void loadVideo(String uri, VideoLoadingListener listener) {
        loadVideo(uri, null, listener, null);
    }

    public void loadVideo(String uri, DownloadFileOptions options, VideoLoadingListener listener,
                          VideoLoadingProgressListener progressListener) {
        start(uri, uri, null, options, listener, progressListener);
    }

    public void cancelDisplayTask(View view) {
        cancel(view);
    }

    public void cancelDisplayTask(VideoNonViewAware aware) {
        cancel(aware.getVideoUri());
    }

    private void start(Object key, String uri, View view, DownloadFileOptions options, VideoLoadingListener listener,
                       VideoLoadingProgressListener progressListener) {
        VideoLoaderConfiguration config = config();
        Task task = new Task(key, uri, view, options, listener, progressListener, config);
        Task old;
        synchronized (tasks) {
            old = tasks.put(key, task);
        }
        if (old != null) {
            old.cancel();
        }
        executor.execute(task);
    }

    private void cancel(Object key) {
        if (key == null) {
            return;
        }
        Task task;
        synchronized (tasks) {
            task = tasks.remove(key);
        }
        if (task != null) {
            task.cancel();
        }
    }

    private void done(Task task) {
        synchronized (tasks) {
            if (tasks.get(task.key) == task) {
                tasks.remove(task.key);
            }
        }
    }

    private class Task implements Runnable {

        final Object key;
        final String uri;
        final View view;
        final DownloadFileOptions options;
        final VideoLoadingListener listener;
        final VideoLoadingProgressListener progressListener;
        final VideoLoaderConfiguration config;
        final AtomicBoolean cancelled = new AtomicBoolean();
        /** Set once the listener got its last call. */
        final AtomicBoolean finished = new AtomicBoolean();

        Task(Object key, String uri, View view, DownloadFileOptions options, VideoLoadingListener listener,
             VideoLoadingProgressListener progressListener, VideoLoaderConfiguration config) {
            this.key = key;
            this.uri = uri;
            this.view = view;
            this.options = options;
            this.listener = listener;
            this.progressListener = progressListener;
            this.config = config;
        }

        void cancel() {
            cancelled.set(true);
            finish(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoadingCancelled(uri, view);
                    }
                }
            });
        }

        private void post(Runnable r) {
            mainHandler.post(r);
        }

        private void finish(Runnable r) {
            if (finished.compareAndSet(false, true)) {
                done(this);
                post(r);
            }
        }

        @Override
        public void run() {
            if (cancelled.get()) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !cancelled.get()) {
                        listener.onLoadingStarted(uri, view);
                    }
                }
            });
            File result;
            try {
                result = load();
            } catch (final IOException e) {
                Log.w(TAG, "download failed: " + uri, e);
                final FailReason.FailType type = e instanceof ProcessingException
                        ? FailReason.FailType.PROCESSING_ERROR : FailReason.FailType.IO_ERROR;
                finish(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoadingFailed(uri, view, new FailReason(type, e));
                        }
                    }
                });
                return;
            }
            if (result == null) {
                // cancelled while downloading; cancel() told the listener
                return;
            }
            final File file = result;
            finish(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoadingComplete(uri, view, file);
                    }
                }
            });
        }

        /**
         * The cached or processed file; null when cancelled.
         */
        private File load() throws IOException {
            boolean process = options != null && options.getPostProcessor() != null;
            if (!process && config.discCache.isFileExists(uri)) {
                return config.discCache.get(uri);
            }
            File temp = config.tempDiscCache.get(uri);
            if (!download(temp)) {
                temp.delete();
                return null;
            }
            if (process) {
                try {
                    return options.getPostProcessor().process(temp);
                } catch (IOException e) {
                    throw new ProcessingException(e);
                } finally {
                    temp.delete();
                }
            }
            config.discCache.put(uri, temp);
            return config.discCache.get(uri);
        }

        /**
         * False when cancelled on the way.
         */
        private boolean download(File target) throws IOException {
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            InputStream in = null;
            OutputStream out = null;
            try {
                int status = conn.getResponseCode();
                if (status / 100 != 2) {
                    throw new IOException("HTTP " + status + " for " + uri);
                }
                final int total = conn.getContentLength();
                in = conn.getInputStream();
                out = new FileOutputStream(target);
                byte[] buffer = new byte[BUFFER];
                int current = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled.get()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    if (progressListener != null && total > 0) {
                        final int now = current;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled.get()) {
                                    progressListener.onProgressUpdate(uri, view, now, total);
                                }
                            }
                        });
                    }
                }
                return !cancelled.get();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (out != null) {
                    out.close();
                }
                conn.disconnect();
            }
        }
    }

    private static class ProcessingException extends IOException {
        ProcessingException(IOException cause) {
            super(cause);
        }
    }
}
