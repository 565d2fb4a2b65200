/*
 * Holds a list of z messages that callers append to directly through e and empty all at once
 * through b.
 */
package com.adcolony.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The message queue. QueueAddRunnable adds to e and QueueClearRunnable empties it through b().
 */
class aj {
    final List<z> e = new ArrayList<>();

    void b() {
        e.clear();
    }
}
