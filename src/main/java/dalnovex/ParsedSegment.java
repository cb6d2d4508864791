package dalnovex;

/**
 * A segment read from a program header by an ElfReader.
 */
final class ParsedSegment implements ElfLoadSegment {
	ElfSection[] sections;
	int type;
	Address virtualAddress;
	Address physicalAddress;
	int fileOffset;
	int flags;
	int align;
	int fileSize;

	/**
	 * Returns the allocatable sections whose address lies in the segment's
	 * memory.
	 */
	@Override
	public ElfSection[] getSections() {
		return sections;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public Address getVirtualAddress() {
		return virtualAddress;
	}

	@Override
	public Address getPhysicalAddress() {
		return physicalAddress;
	}

	@Override
	public int getFileOffset() {
		return fileOffset;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public int getAlign() {
		return align;
	}

	@Override
	public int getFileSize() {
		return fileSize;
	}

	@Override
	public void accept(ElfVisitor v) {
		v.visit(this);
	}
}
