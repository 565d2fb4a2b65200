/*
 * Defers adding one z to the e collection of an aj until some executor runs this Runnable.
 */
package com.adcolony.sdk;

class QueueAddRunnable implements Runnable {

    final aj queue;
    final z message;

    QueueAddRunnable(aj queue, z message) {
        this.queue = queue;
        this.message = message;
    }

    @Override
    public void run() {
        queue.e.add(message);
    }
}
