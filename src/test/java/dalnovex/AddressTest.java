package dalnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Addresses compare as unsigned 32-bit values, across 0x80000000 too.
 */
public class AddressTest {

	@Test
	public void comparesAcrossTheSignBit() {
		// These two values sit on either side of the int sign bit, so a signed comparison would
		// order them the other way.
		Address low = new Address(0x7FFFFFFF);
		Address high = new Address(0x80000000);
		assertTrue(low.isBefore(high));
		assertTrue(high.isAfter(low));
		assertFalse(high.isBefore(low));
		/* isAtOrAfter(a): this address lies at or after a. */
		assertTrue(high.isAtOrAfter(low));
		assertTrue(high.isAtOrAfter(high));
		assertFalse(low.isAtOrAfter(high));
		/* isAtOrBefore(a): this address lies at or before a. */
		assertTrue(low.isAtOrBefore(high));
		assertFalse(high.isAtOrBefore(low));
		// The difference across the sign bit is 1, with no overflow.
		assertEquals(1, high.difference(low).value());
		assertTrue(low.plus(1).sameAs(high));
		// The unsigned bits are printed, not a negative number.
		assertEquals("0x80000000", high.toString());
		assertEquals("0x0800001c", new Address(0x0800001c).toString());
	}
}
