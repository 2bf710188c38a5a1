/*
 * Checks ExportTarget's monster rule, which is a lower-case first letter, and its smoothing over
 * preceding values.
 */
package Converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ExportTargetTest {
	@Test
	void monstersBeginWithLowerCase() {
		assertTrue(ExportTarget.excludes("the troll king"));
		assertFalse(ExportTarget.excludes("Alice"));
		assertFalse(ExportTarget.excludes(""));
	}

	@Test
	void smoothAveragesWithValuesBefore() {
		// With n = 2 the results are 3, then (3+6)/2 = 4, then (3+6+9)/3 = 6, then (6+9+0)/3 = 5,
		// each truncated.
		assertEquals(List.of(3, 4, 6, 5), ExportTarget.smooth(List.of(3, 6, 9, 0), 2));
		assertEquals(List.of(3, 6), ExportTarget.smooth(List.of(3, 6), 0));
	}
}
