/*
 * A read-only view of an ELF symbol table entry: name, type, binding, section index and section,
 * value, size and info.
 */
package dalnovex;

public abstract interface ElfSymbol extends ElfElement {
	public abstract char[] getNameChars();

	public abstract int getType();

	public abstract int getBinding();

	public abstract int getSectionIndex();

	public abstract Address getValue();

	public abstract int getSymbolSize();

	public abstract int getInfo();

	public abstract ElfSection getSection();
}
