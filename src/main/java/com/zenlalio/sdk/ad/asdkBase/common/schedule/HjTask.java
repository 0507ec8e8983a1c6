/*
 * A named Runnable whose launch mode tells TaskManager whether it replaces a queued task of the
 * same name.
 */
package com.zenlalio.sdk.ad.asdkBase.common.schedule;

/**
 * 可被 TaskManager 调度的任务
 */
public interface HjTask extends Runnable {
    enum LaunchMode {
        /** 新任务直接加入 */
        ADD_NEW,
        /** 替换尚未执行的同名任务 */
        REPLACE_OLD
    }

    LaunchMode getLaunchMode();

    String getName();
}
