/*
 * Holds a SHT_SYMTAB section with its parsed symbols, and returns itself as its byte contents.
 */
package dalnovex;

/**
 * The SHT_SYMTAB section, with its symbols.
 */
final class ParsedSymbolTable extends ParsedRegularSection implements ElfSymbolTableSection {
	/**
	 * Filled by ElfReader.parse after all sections are named, one symbol per 16-byte entry.
	 */
	ElfSymbol[] symbols;

	@Override
	public ElfSymbol[] getSymbols() {
		return symbols;
	}

	@Override
	public ElfDataSection getByteContents() {
		return this;
	}

	@Override
	public void accept(ElfVisitor v) {
		// The cast makes the call use the visit overload that takes an ElfSymbolTableSection.
		v.visit((ElfSymbolTableSection) this);
	}
}
