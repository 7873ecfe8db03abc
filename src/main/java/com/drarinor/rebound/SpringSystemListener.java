/*
 * Hooks a Rebound spring system calls before and after each integration pass.
 */
package com.drarinor.rebound;

import com.facebook.rebound.BaseSpringSystem;

public interface SpringSystemListener {


    void onBeforeIntegrate(BaseSpringSystem springSystem);

    void onAfterIntegrate(BaseSpringSystem springSystem);
}
