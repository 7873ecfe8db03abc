/*
 * Steps a Rebound spring by hand through SteppingLooper. While the looper is stopped, step returns
 * false and the spring stays at 0. Once it is started, 16 ms steps bring the spring to rest near 1
 * within 1000 steps, and step returns true once the system goes idle.
 */
package com.drarinor.rebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;

import org.junit.Test;

public class SteppingLooperTest {

	@Test
	public void stepsMoveSpringToRestOnlyAfterStart() {
		SteppingLooper looper = new SteppingLooper();
		BaseSpringSystem system = new BaseSpringSystem(looper);
		Spring spring = system.createSpring();
		spring.setCurrentValue(0);

		looper.stop();
		spring.setEndValue(1);
		// setEndValue starts the looper through the system; stop it again to check nothing moves.
		looper.stop();
		assertFalse(looper.step(16));
		assertEquals(0, spring.getCurrentValue(), 0);

		looper.start();
		boolean idle = false;
		for (int i = 0; i < 1000 && !idle; i++) {
			idle = looper.step(16);
		}
		assertTrue(idle);
		assertTrue(system.getIsIdle());
		assertEquals(1, spring.getCurrentValue(), 0.01);
		assertTrue(spring.isAtRest());
	}
}
