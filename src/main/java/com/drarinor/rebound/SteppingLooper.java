/*
 * Drives a Rebound spring system from a simulated clock that moves only by the steps a caller
 * passes to step, not by real frames.
 */
package com.drarinor.rebound;

import com.facebook.rebound.SpringLooper;

public class SteppingLooper extends SpringLooper {

    private boolean mStarted;
    private long mLastTime;

    public SteppingLooper() {

    }

    @Override
    public void start() {
        mStarted = true;
        mLastTime = 0;
    }

    /**
     * Advances the clock by timeStep and runs one loop. For example, after start(), step(16) then
     * step(16) loops at times 16 and 32. Returns false when stopped or when no system is attached,
     * and otherwise whether the system is idle.
     */
    public boolean step(long timeStep) {
        boolean idle = false;
        if (mSpringSystem != null && mStarted) {
            long lastTime = mLastTime + timeStep;
            mSpringSystem.loop(lastTime);
            mLastTime = lastTime;
            idle = mSpringSystem.getIsIdle();
        }
        return idle;
    }

    @Override
    public void stop() {
        mStarted = false;
    }
}
