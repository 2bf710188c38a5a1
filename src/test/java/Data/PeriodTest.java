package Data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PeriodTest {
	@Test
	void kindFollowsLength() {
		Period period = new Period();
		assertEquals(2, Period.kind(period));
		period.length = 5;
		assertEquals(1, Period.kind(period));
		period.length = -1;
		assertEquals(0, Period.kind(period));
	}
}
