/*
 * Checks that QueueAddRunnable and QueueClearRunnable change the aj list only when run, not when
 * constructed, and that a clear run on another thread empties it.
 */
package com.adcolony.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class QueueRunnableTest {
    @Test
    public void addPutsTheMessageInTheQueueOnlyWhenRun() {
        aj queue = new aj();
        z message = new z();

        Runnable task = new QueueAddRunnable(queue, message);
        assertTrue(queue.e.isEmpty());

        task.run();
        assertEquals(List.of(message), queue.e);
    }

    @Test
    public void clearEmptiesTheQueueOnlyWhenRunOnAnotherThread() throws InterruptedException {
        aj queue = new aj();
        new QueueAddRunnable(queue, new z()).run();

        Thread thread = new Thread(new QueueClearRunnable(queue));
        assertEquals(1, queue.e.size());

        thread.start();
        // Joining makes the other thread's clear visible here before the emptiness check.
        thread.join();
        assertTrue(queue.e.isEmpty());
    }
}
