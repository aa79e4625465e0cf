/*
 * Hands out the shared thread pools of the app: the normal pool runs short background jobs
 * (audio capture loops, feedback tasks) and can drop a queued job again.
 */
package cn.velvirio.sc_uni_app.ThreadPool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolProxyFactory {
    private static volatile ThreadPoolProxy normalThreadPoolProxy;

    public static ThreadPoolProxy getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            synchronized (ThreadPoolProxyFactory.class) {
                if (normalThreadPoolProxy == null) {
                    normalThreadPoolProxy = new ThreadPoolProxy(5, 5);
                }
            }
        }
        return normalThreadPoolProxy;
    }

    /** A lazily made fixed pool. */
    public static class ThreadPoolProxy {
        private final int corePoolSize;
        private final int maximumPoolSize;
        private ThreadPoolExecutor executor;

        public ThreadPoolProxy(int corePoolSize, int maximumPoolSize) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
        }

        private synchronized ThreadPoolExecutor executor() {
            if (executor == null || executor.isShutdown()) {
                executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
            }
            return executor;
        }

        public void execute(Runnable task) {
            executor().execute(task);
        }

        public void remove(Runnable task) {
            executor().remove(task);
        }
    }
}
