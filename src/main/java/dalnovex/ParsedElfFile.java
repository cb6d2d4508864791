package dalnovex;

/**
 * The ElfFile built by an ElfReader.
 */
final class ParsedElfFile implements ElfFile {
	/** The target machine, e_machine. */
	int machine;
	/** The header's e_flags. */
	int flags;
	/** The header's e_ehsize. */
	int headerSize;
	/**
	 * Returned as is by getSections and shared with every caller.
	 */
	ElfSection[] sections;
	ElfLoadSegment[] segments;

	/**
	 * Returns the target machine (e_machine).
	 */
	@Override
	public int getMachine() {
		return machine;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public int getHeaderSize() {
		return headerSize;
	}

	@Override
	public ElfSection[] getSections() {
		// The array itself is returned, not a copy, so a caller's change to it shows in this file.
		return sections;
	}

	@Override
	public ElfLoadSegment[] getSegments() {
		return segments;
	}

	@Override
	public void accept(ElfVisitor v) {
		v.visit(this);
	}
}
