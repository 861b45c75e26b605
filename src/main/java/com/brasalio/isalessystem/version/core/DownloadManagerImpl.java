/*
 * Keeps one process-wide manager that tracks download entries in a list loaded from storage, runs
 * them on a fixed thread pool and caps how many run at once. addTask and resumeTask go through
 * startTask, which either starts a DownloadTask recorded in runningTasks or marks the entry
 * waiting. Pausing, deleting or a task's own removal frees a slot, and startNextWaitingTask then
 * starts the first waiting entry in list order. Every status change goes to the notifier, which is
 * built over the same storage.
 */
package com.brasalio.isalessystem.version.core;

import android.content.Context;

import com.brasalio.isalessystem.common.utils.FileUtil;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.version.core.api.DownloadManager;
import com.brasalio.isalessystem.version.core.config.DownloadConfig;
import com.brasalio.isalessystem.version.core.task.DownloadTask;
import com.brasalio.isalessystem.version.core.task.DownloadTaskNotifier;
import com.brasalio.isalessystem.version.core.task.DownloadTaskNotifierImpl;
import com.brasalio.isalessystem.version.core.storage.DatabaseDownloadStorage;
import com.brasalio.isalessystem.version.core.storage.DownloadStorage;
import com.brasalio.isalessystem.version.core.domain.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理器
 */
public final class DownloadManagerImpl implements DownloadManager, DownloadTask.DownloadTaskListener {
    /**
     * TAG
     */
    private static final String TAG = DownloadManagerImpl.class.getSimpleName();

    /**
     * 单例模式
     */
    private static DownloadManagerImpl instance;

    /**
     * 下载设置
     */
    private final DownloadConfig config;

    /**
     * 当前任务存活期间的任务列表
     */
    private final List<DownloadInfo> tasks;

    /**
     * 任务存储器
     */
    private final DownloadStorage storage;

    /**
     * 上下文环境
     */
    private final Context context;

    /**
     * 用于快速定位下载中的任务
     */
    private final ConcurrentHashMap<String, Object> runningTasks;

    /**
     * 线程池，用于执行任务
     */
    private final ExecutorService executor;

    /**
     * 任务监听器
     */
    private final DownloadTaskNotifier taskListener;

    /**
     * 最后一次检查的时间戳
     */
    private long lastCheckTime;

    /**
     * 私有构造方法，初始化任务管理器。
     *
     * @param context 上下文
     * @param config  下载配置
     */
    private DownloadManagerImpl(Context context, DownloadConfig config) {
        this.context = context;

        // A null config falls back to defaults, and when the config gives no storage, a database
        // storage is built from it.
        if (config == null) {
            this.config = new DownloadConfig();
        } else {
            this.config = config;
        }

        if (this.config.getStorage() == null) {
            this.storage = new DatabaseDownloadStorage(context, this.config);
        } else {
            this.storage = this.config.getStorage();
        }

        if (this.storage.getAllTasks()==null){
            this.tasks = new ArrayList<>();
        }else {
            this.tasks = this.storage.getAllTasks();
        }

        MyLog.wtf(TAG,"findAllDownloading 初始化 DownloadManagerImpl"+tasks.size());
        this.runningTasks = new ConcurrentHashMap<>();
        // The pool size and the running limit in startTask both come from getThreadCount.
        this.executor = Executors.newFixedThreadPool(this.config.getThreadCount());
        this.taskListener = new DownloadTaskNotifierImpl(storage);  //这个作用主要是通知状态变化了
    }

    /**
     * 通过单例模式获取任务管理器。
     *
     * @param context 上下文
     * @param config  下载设置，可以传null
     * @return 任务管理器
     */
    public static DownloadManager getInstance(Context context, DownloadConfig config) {
        // Only the first call's context and config are used; later calls return the same instance
        // and ignore their arguments.
        synchronized (DownloadManagerImpl.class) {
            if (instance == null) {
                instance = new DownloadManagerImpl(context, config);
            }
        }
        return instance;
    }

    /**
     * 添加任务，并执行
     *
     * @param info 任务
     */
    @Override
    public void addTask(DownloadInfo info) {
        // The entry is appended even if one with the same id is already listed, and findTask
        // returns the first match.
        tasks.add(info);
        startTask(info);
    }

    /**
     * 执行指定的任务
     */
    private void startTask(DownloadInfo info) {
        //判断是否超过最大允许执行的数量
        if (runningTasks.size() >= config.getThreadCount()) {
            // 达到上限就添加到等待队列，并通知状态变化
            info.setStatus(3);
            // Once the limit is reached, for example two running with a thread count of two, the
            // entry gets status 3 and waits for startNextWaitingTask.
            taskListener.addTask(info);
        } else {
            //未达到上限就添加到下载队列
            DownloadTask task = new DownloadTask(executor, taskListener, info, config, this);
            // The entry is registered under its id before it starts, so stopTask, deleteTask and
            // removeTask can free its slot.
            runningTasks.put(info.getId(), task);
            info.setStatus(1);
            taskListener.addTask(info);
            task.start();
        }
    }

    /**
     * 暂停指定的任务
     *
     * @param info 任务
     */
    @Override
    public void pauseTask(DownloadInfo info) {
        // Pause and resume share one gate, so this does nothing if either passed it within the
        // last 500 ms.
        if (!isIntervalElapsed()) {
            return;
        }

        stopTask(info);
    }

    /**
     * 根据取消了的任务，判断是否有等待的任务，有的话，就执行
     */
    private void startNextWaitingTask() {
        // Only the first waiting entry in list order is started, and startTask may set it back to
        // waiting if no slot is free.
        for (DownloadInfo task : tasks) {
            if (task.getStatus() == 3) {
                startTask(task);
                break;
            }
        }
    }

    /**
     * 恢复指定的任务
     *
     * @param info 任务
     */
    @Override
    public void resumeTask(DownloadInfo info) {
        if (!isIntervalElapsed()) {
            return;
        }

        startTask(info);
    }

    /**
     * 删除指定的任务
     *
     * @param info 任务
     */
    @Override
    public void deleteTask(DownloadInfo info) {
        // with the notifier's store, so a task ending just now is not stored again once removed
        synchronized (info) {
            // Status 7 is set and the entry leaves the running map, the list and storage while its
            // lock is held; the file deletion and the notification follow outside the lock.
            info.setStatus(7);
            runningTasks.remove(info.getId());
            tasks.remove(info);
            storage.removeTask(info);
        }

        FileUtil.deleteFile(info.getPath());
        taskListener.addTask(info);
    }

    /**
     * 暂停全部任务
     */
    @Override
    public void pauseAll() {
        // Stopping a running entry can start a later waiting one with status 1, which this loop
        // then reaches and stops too.
        for (DownloadInfo task : tasks) {
            if (task.getStatus() == 3 ||
                    task.getStatus() == 2 ||
                    task.getStatus() == 1) {
                stopTask(task);
            }
        }
    }

    /**
     * 查找指定的任务
     * <p>
     * 如果返回的不是null，就可以调用那个恢复或暂停任务了。
     *
     * @param id 下载地址
     *
     * @return 任务
     */
    @Override
    public DownloadInfo findTask(String id) {
        // The in-memory list is searched first. An entry found only in storage is returned without
        // being added to the list, and null means neither holds the id.
        DownloadInfo task = null;
        for (DownloadInfo i : tasks) {
            if (i.getId().equals(id)) {
                task = i;
                break;
            }
        }

        //没找到当前，再查找是否有原来的任务没被删除
        if (task == null) {
            task = storage.findTask(id);
        }

        return task;
    }

    /**
     * 关闭指定的任务
     *
     * @param info 任务
     */
    private void stopTask(DownloadInfo info) {
        // Status 4 frees the slot, and the next waiting entry is started right after.
        info.setStatus(4);
        runningTasks.remove(info.getId());
        taskListener.addTask(info);
        startNextWaitingTask();
    }

    /**
     * 删除指定的任务
     *
     * @param info 任务
     */
    @Override
    public void removeTask(DownloadInfo info) {
        // Unlike deleteTask, this leaves status, storage and the file untouched; it only frees the
        // slot before starting a waiting entry.
        runningTasks.remove(info.getId());
        tasks.remove(info);
        startNextWaitingTask();
    }

    /**
     * 距上次检查超过500毫秒时更新时间戳
     *
     * @return true表示可以执行操作
     */
    public boolean isIntervalElapsed() {
        // A refused check leaves the timestamp unchanged. With a pass at 1000 ms, a check at 1300
        // ms is refused and one at 1501 ms passes. lastCheckTime starts at 0, so the first check
        // passes.
        if (System.currentTimeMillis() - lastCheckTime > 500) {
            lastCheckTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
}
