/*
 * Starts network requests: a subclass builds the task in createNetTask and handles its callbacks.
 * process sets this processor as the task's listener, then hands the task to the TaskManager if
 * one was set. Otherwise it runs the task on ThreadManager's long pool.
 */
package com.zenlalio.sdk.ad.asdkBase.core.net;

import com.zenlalio.sdk.ad.asdkBase.common.schedule.TaskManager;
import com.zenlalio.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zenlalio.sdk.ad.asdkBase.common.utils.HjAdLogUtils;

/**
 * 网络分发 事件处理类
 * 
 * 
 */
public abstract class AbsNetProcessor implements INetTaskListener {
	public final static String TAG = "AbsNetProccse";
	/** 任务管理分发器 当前的任务对于管理集合 */
	protected TaskManager mTaskManager = null;

	protected abstract AbsNetTask createNetTask();

	/** 设置 网络分发 任务分发管理器 */
	public void setNetTaskManager(TaskManager taskManager) {
		this.mTaskManager = taskManager;
	}

	public void process() {
		// 抽象工厂生产出 网络任务 进行监听加入 线程池
		AbsNetTask task = createNetTask();
		HjAdLogUtils.d(task.getName() + "  start process");
		task.setListenter(this);
		if (mTaskManager != null) {
			mTaskManager.addTask(task);
		} else {
			// 可以不用 内存管理器， 直接启动任务网络通信
			ThreadManager.getLongPool().execute(task);
		}

	}
}
