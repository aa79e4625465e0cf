/*
 * Makes named daemon threads for the stream-management executors.
 */
package org.jivesoftware.smack.sm;

import java.util.concurrent.ThreadFactory;

public class SmackExecutorThreadFactory implements ThreadFactory {
    private final String name;
    private int count = 0;

    public SmackExecutorThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public synchronized Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "Smack " + name + " (" + (count++) + ")");
        thread.setDaemon(true);
        return thread;
    }
}
