/*
 * A section that gives both its parsed symbols and its raw bytes.
 */
package dalnovex;

public abstract interface ElfSymbolTableSection extends ElfSection {
	public abstract ElfSymbol[] getSymbols();

	public abstract ElfDataSection getByteContents();
}
