package dalnovex;

/**
 * A section read from a section header by an ElfReader.
 */
abstract class ParsedSection implements ElfDataSection {
	char[] name;
	/** sh_flags */
	int flags;
	/** sh_addr, one object for all calls. */
	Address address;
	/** sh_offset */
	int offset;
	/** sh_size */
	int size;
	byte[] bytes;

	@Override
	public char[] getNameChars() {
		return name;
	}

	/**
	 * Returns the section's flags (sh_flags).
	 */
	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public Address getAddress() {
		// Every call returns the same object, which ElfReaderTest checks with assertSame.
		return address;
	}

	/**
	 * Returns the section's size (sh_size).
	 */
	@Override
	public int getSize() {
		return size;
	}

	/**
	 * Returns the section's file offset (sh_offset).
	 */
	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public void accept(ElfVisitor v) {
		// The cast sends every subclass, regular or special, to the visit(ElfDataSection)
		// overload.
		v.visit((ElfDataSection) this);
	}
}
