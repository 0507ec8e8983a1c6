/*
 * Holds process-wide thread pools by purpose: five threads for long work, two for short work, four
 * for view checks, and one single-thread pool per name. Each ThreadPoolProxy creates its
 * ThreadPoolExecutor on the first execute, and again after a shutdown. As a result, onDestroy
 * stops the current executors without refusing later submissions.
 */
package com.zenlalio.sdk.ad.asdkBase.common.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理: 长任务、短任务、单线程(可按名称区分)与视图检测线程池
 */
public class ThreadManager {
    private static final String DEFAULT_SINGLE_POOL_NAME = "DEFAULT_SINGLE_POOL_NAME";

    private static ThreadPoolProxy mLongPool = new ThreadPoolProxy(5);
    private static ThreadPoolProxy mShortPool = new ThreadPoolProxy(2);
    private static ThreadPoolProxy mCheckViewPool = new ThreadPoolProxy(4);
    private static final Map<String, ThreadPoolProxy> mSinglePools = new HashMap<>();

    /** 网络请求等耗时任务 */
    public static ThreadPoolProxy getLongPool() {
        return mLongPool;
    }

    /** 本地短任务 */
    public static ThreadPoolProxy getShortPool() {
        return mShortPool;
    }

    /** 原生广告的展现检测 */
    public static ThreadPoolProxy getCheckViewPool() {
        return mCheckViewPool;
    }

    public static ThreadPoolProxy getSinglePool() {
        return getSinglePool(DEFAULT_SINGLE_POOL_NAME);
    }

    /** 同名任务共用一个单线程池, 依次执行 */
    public static synchronized ThreadPoolProxy getSinglePool(String name) {
        ThreadPoolProxy singlePool = mSinglePools.get(name);
        if (singlePool == null) {
            singlePool = new ThreadPoolProxy(1);
            mSinglePools.put(name, singlePool);
        }
        return singlePool;
    }

    /** 关闭所有线程池; 之后再提交的任务会在新建的线程池中执行 */
    public static synchronized void onDestroy() {
        mLongPool.shutdown();
        mShortPool.shutdown();
        mCheckViewPool.shutdown();
        for (ThreadPoolProxy pool : mSinglePools.values()) {
            pool.shutdown();
        }
    }

    /**
     * Wraps one lazily created executor of a fixed size. Its methods are synchronized so that
     * recreating the executor and submitting to it cannot interleave.
     */
    public static class ThreadPoolProxy {
        private ThreadPoolExecutor mPool;
        private final int mPoolSize;

        private ThreadPoolProxy(int poolSize) {
            mPoolSize = poolSize;
        }

        public synchronized void execute(Runnable run) {
            if (run == null) {
                return;
            }
            // After a shutdown a new executor is built. ThreadPoolExecutor.shutdown still runs
            // tasks that were already queued in the old executor.
            if (mPool == null || mPool.isShutdown()) {
                // Core and maximum sizes are equal and the queue is unbounded, so at most
                // mPoolSize threads run and extra tasks wait. With allowCoreThreadTimeOut, threads
                // that sit idle for 5 s exit.
                mPool = new ThreadPoolExecutor(mPoolSize, mPoolSize, 5000L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
                mPool.allowCoreThreadTimeOut(true);
            }
            mPool.execute(run);
        }

        /** 取消尚在队列中的任务 */
        public synchronized void cancel(Runnable run) {
            if (mPool != null && !mPool.isShutdown()) {
                // Removal matches the exact Runnable object while it is still queued. A running
                // task is not interrupted, and tasks queued in an executor that has since been
                // replaced are not reached.
                mPool.getQueue().remove(run);
            }
        }

        private synchronized void shutdown() {
            if (mPool != null) {
                mPool.shutdown();
            }
        }
    }
}
