/*
 * Creates four shared executors when the class loads and gives each one its own factory instance.
 * Threads are named sip-th-pool-<label>-p_<pool number>-t_<thread number> and are made non-daemon
 * with normal priority.
 */
package cn.jaldevel.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskThreadPoolFactory implements ThreadFactory {
    /**
     * Declared before the executors, so it is already initialized when their constructors run;
     * they take p_1 to p_4 in declaration order.
     */
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private static final int MAX_POOL_SIZE = 6;

    TaskThreadPoolFactory(String label) {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "sip-th-pool-" + label
                + "-" + "p_" + POOL_NUMBER.getAndIncrement()
                + "-t_";
    }

    /**
     * With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when the
     * queue is full, so tasks here wait behind one thread.
     */
    public static final ExecutorService COMMON_EXECUTOR = new ThreadPoolExecutor(1,
            MAX_POOL_SIZE,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new TaskThreadPoolFactory("common"));

    public static final ExecutorService VIDEO_MANAGER_EXECUTOR = new ThreadPoolExecutor(1,
            MAX_POOL_SIZE,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new TaskThreadPoolFactory("video exe"));

    /**
     * Even with a core size of 0, a thread is started when a task arrives and no workers exist,
     * and that thread exits after 60 idle seconds.
     */
    public static final ExecutorService AUDIO_VIDEO_EXECUTOR = new ThreadPoolExecutor(0,
            MAX_POOL_SIZE,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new TaskThreadPoolFactory("audio-video"));

    public static final ExecutorService RECORDER_EXECUTOR;

    static {
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(2,
                MAX_POOL_SIZE,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new TaskThreadPoolFactory("recorder"));

        // Lets the two core threads also exit after 60 idle seconds.
        poolExecutor.allowCoreThreadTimeOut(true);
        RECORDER_EXECUTOR = poolExecutor;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // A stack size of 0 leaves the platform default. The checks below override the daemon
        // status and priority inherited from the creating thread.
        Thread log = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
        if (log.isDaemon())
            log.setDaemon(false);
        if (log.getPriority() != Thread.NORM_PRIORITY)
            log.setPriority(Thread.NORM_PRIORITY);
        return log;
    }
}
