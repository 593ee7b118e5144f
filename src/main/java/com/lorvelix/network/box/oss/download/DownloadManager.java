/*
 * A process-wide singleton that runs BasePriorityTask downloads on a thread pool whose work queue
 * is a priority queue, so waiting tasks start by priority and then by submission order. Each new
 * task gets immediate priority and the previous newest task drops to high, so the newest waiting
 * download holds the top priority. Submitted tasks are tracked as TaskWrapper cancelables, which
 * also let addDownloadTask skip a URL that is still queued or running. A static map from URL to
 * weakly held listeners feeds progress from the OkHttp client built by getDownloadEngine.
 */
package com.lorvelix.network.box.oss.download;

import android.text.TextUtils;

import com.lorvelix.common.interfaces.Cancelable;
import com.lorvelix.common.interfaces.CheckedCancelable;
import com.lorvelix.log.CommonLogger;
import com.lorvelix.network.box.OnProgressUpdateListener;
import com.lorvelix.network.box.ProgressResponseBody;
import com.lorvelix.network.box.oss.DummyCancelImpl;
import com.lorvelix.utils.CollectionUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 CPUs this gives max(2, min(7, 4)) = 4 core threads and a maximum of 17; with 2 CPUs
     * it gives max(2, 1) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final int SIZE_MAX_WAITING = 12;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order.
            return new Thread(r, "DownloadManager #" + mCount.getAndIncrement());
        }
    };

    private static volatile DownloadManager sInst;
    /**
     * Weak references let a listener's owner be collected without calling removeListener. The map
     * is synchronized because network threads read it during downloads.
     */
    private static Map<String, WeakReference<OnProgressUpdateListener>> mListenerMap =
            Collections.synchronizedMap(new HashMap<String, WeakReference<OnProgressUpdateListener>>());
    private PriorityBlockingQueue<Runnable> mTaskQueue;
    private ExecutorService mExecutor;
    private AtomicInteger mAtomicInteger;
    /**
     * The newest submitted task, kept so it can be demoted when the next one arrives.
     */
    private BasePriorityTask mLastTask;
    private Cancelable mDummyCancelable;
    /**
     * Wrappers of submitted tasks. checkTask prunes the canceled and finished ones, and
     * cancelOldestTask prunes the canceled ones.
     */
    private List<CheckedCancelable> mCancelableTasks;

    public static DownloadManager getInstance() {
        if (sInst == null) {
            synchronized (DownloadManager.class) {
                if (sInst == null) {
                    sInst = new DownloadManager();
                }
            }
        }
        return sInst;
    }

    private DownloadManager() {
        mAtomicInteger = new AtomicInteger();
        mDummyCancelable = new DummyCancelImpl();
        mTaskQueue = new PriorityBlockingQueue<>();
        mCancelableTasks = new ArrayList<>();
    }

    /**
     * Created on the first submission. It shares mTaskQueue, so the queue the pool takes work from
     * is the one whose size addDownloadTask checks.
     */
    private ExecutorService getExecutor() {
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS,
                    mTaskQueue,
                    sThreadFactory,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return mExecutor;
    }

    public Cancelable addDownloadTask(BasePriorityTask request) {
        if (request == null) {
            return mDummyCancelable;
        }
        // Fires only when exactly 12 runnables are waiting. cancelOldestTask cancels every tracked
        // task not already canceled, running ones included, and removes only those already
        // canceled.
        if (mTaskQueue.size() == SIZE_MAX_WAITING) {
            cancelOldestTask();
        }
        if (!checkTask(request)) {
            // The counter rises with each accepted task, so equal priorities run in submission
            // order.
            request.setSequence(mAtomicInteger.incrementAndGet());
            request.setPriority(BasePriorityTask.PRIORITY_IMMEDIATELY);
            if (mLastTask != null) {
                mLastTask.setPriority(BasePriorityTask.PRIORITY_HIGH);
            }
            mLastTask = request;
            // execute queues the Runnable it is given, so the queue compares PriorityFutures. The
            // FutureTask also supplies the done and canceled state that TaskWrapper reports.
            PriorityFuture future = new PriorityFuture(request);
            getExecutor().execute(future);
            TaskWrapper cancelable = new TaskWrapper(request, future);
            mCancelableTasks.add(cancelable);
            return cancelable;
        }
        // For a duplicate, the sequence logged is the one the request arrived with, because none
        // is assigned on this path. The fresh no-op returned here cannot cancel the existing
        // download.
        CommonLogger.e(this.getClass().getSimpleName(), "Task already exists, taskId=" + request.getSequence());
        return new DummyCancelImpl();
    }


    private void cancelOldestTask() {
        Iterator<CheckedCancelable> iterator = mCancelableTasks.iterator();
        while (iterator.hasNext()) {
            CheckedCancelable cancelable = iterator.next();
            if (cancelable.isCanceled()) {
                iterator.remove();
            } else {
                cancelable.cancel();
            }
        }
    }

    /**
     * Returns true when a tracked task that is neither canceled nor done has the same URL; a null
     * request counts as existing. It prunes finished entries while scanning and stops at the first
     * match.
     */
    private boolean checkTask(BasePriorityTask request) {
        if (request == null) {
            return true;
        }
        boolean exist = false;
        Iterator<CheckedCancelable> iterator = mCancelableTasks.iterator();
        while (iterator.hasNext()) {
            CheckedCancelable cancelable = iterator.next();
            if (cancelable.isCanceled() || cancelable.isDone()) {
                iterator.remove();
            } else {
                //至此cancelable.isCanceled = false && isDone = false, 表示当前任务正在下载
                if (TextUtils.equals(request.getDownloadUrl(), cancelable.getTaskUrl())) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    /**
     * Builds a new client on each call. The network interceptor wraps every response body in
     * ProgressResponseBody with an empty path and a zero offset. Because it sees each request
     * actually sent, the URL used for the listener lookup after a redirect is the redirected one.
     */
    public OkHttpClient getDownloadEngine() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //custom interceptor
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Request request = chain.request();
                final Response response = chain.proceed(request);
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), "", 0L, new OnProgressUpdateListener() {
                            @Override
                            public void onProgressUpdate(long fileLength, int progress) {
                                OnProgressUpdateListener listener = getListener(request.url().toString());
                                if (listener != null) {
                                    listener.onProgressUpdate(fileLength, progress);
                                }
                            }
                        }))
                        .build();
            }
        });
        builder.retryOnConnectionFailure(true);
        builder.followRedirects(true);
        builder.followSslRedirects(true);

        builder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    public void addListener(String downloadUrl, OnProgressUpdateListener listener) {
        if (TextUtils.isEmpty(downloadUrl) || listener == null) {
            return;
        }
        mListenerMap.put(downloadUrl, new WeakReference<>(listener));
        // The new listener is called at once with fileLength 100 and progress 1, before any
        // download progress.
        listener.onProgressUpdate(100, 1);
    }

    public void removeListener(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        mListenerMap.remove(downloadUrl);
    }

    public OnProgressUpdateListener getListener(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl) || CollectionUtils.isEmpty(mListenerMap)) {
            return null;
        }
        WeakReference<OnProgressUpdateListener> listenerRef = mListenerMap.get(downloadUrl);
        // A collected listener gives null, but its entry stays in the map until removeListener.
        if (listenerRef == null || listenerRef.get() == null) {
            return null;
        }
        return listenerRef.get();
    }


    /**
     * The executor's priority queue orders what it holds, so the future keeps its task's order.
     */
    static class PriorityFuture extends FutureTask<Void> implements Comparable<PriorityFuture> {
        private final BasePriorityTask mTask;

        PriorityFuture(BasePriorityTask task) {
            super(task, null);
            mTask = task;
        }

        @Override
        public int compareTo(PriorityFuture other) {
            // Delegates to the tasks, so futures order exactly as their BasePriorityTasks do.
            return mTask.compareTo(other.mTask);
        }
    }

    class TaskWrapper implements CheckedCancelable {

        /**
         * Held weakly, so getTaskUrl returns an empty string once the task has been collected.
         */
        private WeakReference<BasePriorityTask> mTaskRef;
        private Future mFuture;

        public TaskWrapper(BasePriorityTask task, Future future) {
            mTaskRef = new WeakReference<>(task);
            mFuture = future;
        }

        @Override
        public String getTaskUrl() {
            if (mTaskRef == null || mTaskRef.get() == null) {
                return "";
            }
            return mTaskRef.get().getDownloadUrl();
        }

        @Override
        public void cancel() {
            if (mFuture != null) {
                // true interrupts the thread if the task is already running; a future canceled
                // while queued does nothing when its turn comes.
                mFuture.cancel(true);
            }
        }

        @Override
        public boolean canCancel() {
            if (mFuture != null) {
                return !mFuture.isDone();
            }
            return false;
        }

        @Override
        public boolean isCanceled() {
            if (mFuture != null) {
                return mFuture.isCancelled();
            }
            // Without a future the wrapper counts as canceled, so checkTask and cancelOldestTask
            // drop it.
            return true;
        }

        @Override
        public boolean isDone() {
            if (mFuture != null) {
                return mFuture.isDone();
            }
            return false;
        }
    }

}
