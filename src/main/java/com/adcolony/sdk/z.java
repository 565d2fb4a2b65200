package com.adcolony.sdk;

/**
 * A message held in the aj queue.
 */
class z {
}
