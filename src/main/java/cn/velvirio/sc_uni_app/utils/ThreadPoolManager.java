/*
 * The executors the screens run their AsyncTasks on: a common pool for short jobs and a single
 * thread for page data loads, so loads of one page run in order.
 */
package cn.velvirio.sc_uni_app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService commonExecutor = Executors.newFixedThreadPool(4);
    private final ExecutorService pageDataLoadExecutor = Executors.newSingleThreadExecutor();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getCommonExecutor() {
        return commonExecutor;
    }

    public ExecutorService getPageDataLoadExecutor() {
        return pageDataLoadExecutor;
    }
}
