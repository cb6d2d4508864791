package dalnovex;

/**
 * A symbol read from the symbol table by an ElfReader.
 */
final class ParsedSymbol implements ElfSymbol {
	char[] name;
	Address value;
	int size;
	/** st_info */
	int info;
	/** st_shndx */
	int sectionIndex;
	/** The section at st_shndx, null for SHN_UNDEF and the reserved indexes. */
	ElfSection section;

	@Override
	public char[] getNameChars() {
		return name;
	}

	@Override
	public int getType() {
		return info & 0xF;
	}

	@Override
	public int getBinding() {
		return info >> 4;
	}

	@Override
	public int getSectionIndex() {
		return sectionIndex;
	}

	@Override
	public Address getValue() {
		return value;
	}

	@Override
	public int getSymbolSize() {
		return size;
	}

	@Override
	public int getInfo() {
		return info;
	}

	@Override
	public ElfSection getSection() {
		return section;
	}

	@Override
	public void accept(ElfVisitor v) {
		v.visit(this);
	}
}
