package dalnovex;

/**
 * An Address is an address of a 32-bit target. Addresses are compared as
 * unsigned 32-bit values.
 */
public final class Address {
	/** The 32-bit value of this address. */
	private final int value;

	/**
	 * Creates an Address.
	 * 
	 * @param value
	 *            the 32-bit value
	 */
	public Address(int value) {
		this.value = value;
	}

	/**
	 * Returns the address that many bytes after this one.
	 */
	public final Address plus(int bytes) {
		// The sum wraps modulo 2^32 because int addition overflows silently, so 0xffffffff plus 1
		// gives 0x00000000.
		return new Address(value + bytes);
	}

	/**
	 * Returns the address that many bytes before this one.
	 */
	public final Address minus(int bytes) {
		return new Address(value - bytes);
	}

	/**
	 * Returns the distance from the given address to this one.
	 */
	public final Address difference(Address other) {
		// The result wraps like plus, so 0x80000000 minus 0x7fffffff is 1, even though the signed
		// ints lie on opposite sides of zero.
		return new Address(value - other.value);
	}

	/**
	 * Returns the 32-bit value of this address.
	 */
	public final int value() {
		return value;
	}

	/**
	 * Returns whether this address lies before the given one.
	 */
	public final boolean isBefore(Address other) {
		// An unsigned comparison keeps 0x80000000 after 0x7fffffff, where a signed < would put it
		// before.
		return Integer.compareUnsigned(value, other.value) < 0;
	}

	/**
	 * Returns whether this address lies after the given one.
	 */
	public final boolean isAfter(Address other) {
		return Integer.compareUnsigned(value, other.value) > 0;
	}

	/**
	 * Returns whether this address lies at or before the given one.
	 */
	public final boolean isAtOrBefore(Address other) {
		return !isAfter(other);
	}

	/**
	 * Returns whether this address lies at or after the given one.
	 */
	public final boolean isAtOrAfter(Address other) {
		return !isBefore(other);
	}

	/**
	 * Returns whether the given address has the same value.
	 */
	public final boolean sameAs(Address other) {
		return value == other.value;
	}

	/**
	 * Returns the hexadecimal form of this address, such as 0x0800001c.
	 */
	@Override
	public final String toString() {
		// %08x pads to eight digits and prints the raw bits of negative ints, so 0x80000000 is
		// never shown with a minus sign.
		return String.format("0x%08x", value);
	}
}
