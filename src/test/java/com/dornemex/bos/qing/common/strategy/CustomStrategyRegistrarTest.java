/*
 * Checks CustomStrategyRegistrar: a second registration with the same ID keeps the first instance,
 * and getStrategy finds a strategy only when its getId returns the name of the interface being
 * looked up.
 */
package com.dornemex.bos.qing.common.strategy;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class CustomStrategyRegistrarTest {

	interface ITestStrategy extends ICustomStrategy {
	}

	interface IOtherStrategy extends ICustomStrategy {
	}

	/**
	 * The ID equals the interface name, which is the key getStrategy looks up.
	 */
	static class TestStrategy implements ITestStrategy {
		public String getId() {
			return ITestStrategy.class.getName();
		}
	}

	/**
	 * The ID is the class name, so a lookup by IOtherStrategy finds nothing.
	 */
	static class OwnIdStrategy implements IOtherStrategy {
		public String getId() {
			return OwnIdStrategy.class.getName();
		}
	}

	@Test
	void firstRegistrationWinsAndLookupIsByInterfaceName() {
		TestStrategy first = new TestStrategy();
		CustomStrategyRegistrar.register(first);
		// Same ID as first; the assertion below requires this one to be ignored.
		CustomStrategyRegistrar.register(new TestStrategy());
		assertSame(first, CustomStrategyRegistrar.getStrategy(ITestStrategy.class));

		CustomStrategyRegistrar.register(new OwnIdStrategy());
		assertNull(CustomStrategyRegistrar.getStrategy(IOtherStrategy.class));
	}
}
