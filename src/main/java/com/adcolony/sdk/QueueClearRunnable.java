/*
 * Defers calling b() on an aj until some executor runs this Runnable.
 */
package com.adcolony.sdk;

class QueueClearRunnable implements Runnable {

    final aj queue;

    QueueClearRunnable(aj queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.b();
    }
}
