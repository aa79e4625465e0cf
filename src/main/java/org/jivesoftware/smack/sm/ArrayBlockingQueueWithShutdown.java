/*
 * Bounded queue of outgoing packets that can be shut down and started again: after shutdown, put
 * and take throw InterruptedException (the writer drains what is left itself), and start lets
 * them work again.
 */
package org.jivesoftware.smack.sm;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ArrayBlockingQueueWithShutdown<E> extends ArrayBlockingQueue<E> {

    private volatile boolean isShutdown = true;

    public ArrayBlockingQueueWithShutdown(int capacity, boolean fair) {
        super(capacity, fair);
    }

    public void start() {
        isShutdown = false;
    }

    public void shutdown() {
        isShutdown = true;
    }

    public boolean isShutdown() {
        return isShutdown;
    }

    @Override
    public void put(E e) throws InterruptedException {
        while (true) {
            if (isShutdown) {
                throw new InterruptedException("queue is shut down");
            }
            if (offer(e, 100, TimeUnit.MILLISECONDS)) {
                return;
            }
        }
    }

    @Override
    public E take() throws InterruptedException {
        while (true) {
            if (isShutdown) {
                throw new InterruptedException("queue is shut down");
            }
            E e = poll(100, TimeUnit.MILLISECONDS);
            if (e != null) {
                return e;
            }
        }
    }
}
