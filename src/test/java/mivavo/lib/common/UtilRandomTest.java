/*
 * Plain JUnit tests, run without Robolectric, that draw from UtilRandom 500 times and check every
 * value seen.
 */
package mivavo.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/**
 * The random picks the quizzes rest on: bounds included, and taken indices never returned.
 */
public class UtilRandomTest {

	@Test
	public void randomReachesBothBoundsAndNothingOutside() {
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 500; i++) {
			// Both bounds are inclusive: 3 to 5 gives three values, and 500 draws make missing one
			// of them very unlikely.
			seen.add(UtilRandom.random(3, 5));
		}
		assertEquals(Set.of(3, 4, 5), seen);
	}

	@Test
	public void getRandomIndexNeverReturnsAnExcludedIndex() {
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 500; i++) {
			assertNotEquals(0, UtilRandom.getRandomIndex(0, 0, 1));
			int two = UtilRandom.getRandomIndex(1, 3, 0, 3);
			assertTrue(two == 0 || two == 2);
			seen.add(two);
			assertEquals(2, UtilRandom.getRandomIndex(3, 0, 1, 0, 3));
		}
		// Both 0 and 2 must turn up, so the pick is not stuck on just one of the allowed values.
		assertEquals(Set.of(0, 2), seen);
	}
}
