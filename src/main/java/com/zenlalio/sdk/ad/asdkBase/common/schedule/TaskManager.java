/*
 * Runs HjTask instances on the shared long thread pool. Each task is keyed by its name, so that a
 * REPLACE_OLD task can cancel the future of the task submitted before it under the same name.
 */
package com.zenlalio.sdk.ad.asdkBase.common.schedule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

/**
 * 网络任务分发: REPLACE_OLD 的任务会取消尚未执行的同名任务
 */
public class TaskManager {
    private final Map<String, FutureTask<Void>> mTasks = new ConcurrentHashMap<>();

    public void addTask(HjTask task) {
        FutureTask<Void> future = new FutureTask<>(task, null);
        // put stores the newest future even for ADD_NEW, so only the latest task of a name can be
        // cancelled later. An ADD_NEW task leaves its predecessor running.
        FutureTask<Void> old = mTasks.put(task.getName(), future);
        if (old != null && task.getLaunchMode() == HjTask.LaunchMode.REPLACE_OLD) {
            // 正在执行的任务不中断, 只丢弃排队中的
            old.cancel(false);
        }
        ThreadManager.getLongPool().execute(future);
    }
}
