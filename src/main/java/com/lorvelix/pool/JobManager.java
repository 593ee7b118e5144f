/*
 * Lazily creates one shared pool for background jobs and hands each submitted Runnable to it. The
 * pool sizes are worked out from the processor count when the class loads. Threads are named
 * "JobManager #n" in the order they are created, and waiting jobs sit in an unbounded priority
 * queue.
 */
package com.lorvelix.pool;

import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background jobs, run on one shared XThreadPoolExecutor. Its queue sorts waiting jobs
 * whose runnables are Comparable; the others run in no set order.
 */
public final class JobManager {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * This gives between 2 and 4 core threads: 8 processors give max(2, min(7, 4)) = 4, and 2
     * processors give max(2, min(1, 4)) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * 8 processors give 17, and 2 processors give 5.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Passed to the pool as the keep-alive time, in seconds, for idle threads.
     */
    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * The field is volatile so that a thread which sees it non-null also sees the fully built
     * pool.
     */
    private static volatile JobManager sInstance;

    private final XThreadPoolExecutor mExecutor;

    private JobManager() {
        ThreadFactory factory = new ThreadFactory() {
            // The counter belongs to this factory, so the first thread is named "JobManager #1".
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "JobManager #" + mCount.getAndIncrement());
            }
        };
        mExecutor = new XThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), factory);
    }

    public static JobManager getInstance() {
        // Double-checked locking: the lock is taken only during the first calls, and the second
        // check stops two threads from each building a pool.
        if (sInstance == null) {
            synchronized (JobManager.class) {
                if (sInstance == null) {
                    sInstance = new JobManager();
                }
            }
        }
        return sInstance;
    }

    public Future<?> submitRunnable(Runnable runnable) {
        // The returned Future can be used to cancel the job or to wait for it.
        return mExecutor.submit(runnable);
    }
}
