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
		Address low = new Address(0x7FFFFFFF);
		Address high = new Address(0x80000000);
		assertTrue(low.isBefore(high));
		assertTrue(high.isAfter(low));
		assertFalse(high.isBefore(low));
		/* isAtOrBefore(a): a lies at or before this address. */
		assertTrue(high.isAtOrBefore(low));
		assertTrue(high.isAtOrBefore(high));
		assertFalse(low.isAtOrBefore(high));
		/* isAtOrAfter(a): a lies at or after this address. */
		assertTrue(low.isAtOrAfter(high));
		assertFalse(high.isAtOrAfter(low));
		assertEquals(1, high.difference(low).value());
		assertTrue(low.plus(1).sameAs(high));
		assertEquals("0x80000000", high.toString());
		assertEquals("0x0800001c", new Address(0x0800001c).toString());
	}
}
