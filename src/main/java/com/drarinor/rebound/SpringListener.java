/*
 * Callback contract for a Rebound spring: update ticks, coming to rest, activation and end-state
 * changes.
 */
package com.drarinor.rebound;

import com.facebook.rebound.Spring;

public interface SpringListener {
    void onSpringUpdate(Spring spring);

    void onSpringAtRest(Spring spring);

    void onSpringActivate(Spring spring);

    void onSpringEndStateChange(Spring spring);
}
