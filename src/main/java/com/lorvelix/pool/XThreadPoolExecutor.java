/*
 * A ThreadPoolExecutor that wraps tasks in ComparableFutureTask, so a priority work queue can
 * order them by the wrapped Runnable or Callable. submit and invokeAll go through the overridden
 * newTaskFor, which keeps the original task as its target. compareTo delegates to that target when
 * both targets share a class that implements Comparable. A Runnable passed straight to execute is
 * queued as is, without this wrapper.
 */
package com.lorvelix.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池,任务可按其包装的对象比较排序
 */
public class XThreadPoolExecutor extends ThreadPoolExecutor {

    public XThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public XThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public XThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public XThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    /**
     * Used by submit for a Runnable; value is what get returns once the task completes.
     */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new ComparableFutureTask<>(runnable, value);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new ComparableFutureTask<>(callable);
    }

    protected class ComparableFutureTask<V> extends FutureTask<V> implements Comparable<ComparableFutureTask<V>> {
        /**
         * The original Runnable or Callable, kept here because FutureTask does not expose it;
         * compareTo orders tasks by it.
         */
        private Object target;

        public ComparableFutureTask(Callable<V> callable) {
            super(callable);
            this.target = callable;
        }

        public ComparableFutureTask(Runnable runnable, V result) {
            super(runnable, result);
            this.target = runnable;
        }

        //包装的任务对象同类且实现了Comparable时按其规则比较，否则视为相等
        @Override
        public int compareTo(ComparableFutureTask<V> another) {
            if (this == another) {
                return 0;
            }
            // Returning -1 places a null argument after this task.
            if (another == null) {
                return -1;
            }
            // A null target or differing classes compare as equal, which leaves their relative
            // order to the queue.
            if (target == null || another.target == null
                    || !target.getClass().equals(another.target.getClass())) {
                return 0;
            }
            if (target instanceof Comparable) {
                // Raw call: another.target has the same class as target here, so the target's own
                // compareTo receives an object of its own type.
                return ((Comparable) target).compareTo(another.target);
            }
            return 0;

        }
    }
}
