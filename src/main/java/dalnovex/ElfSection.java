/*
 * A read-only view of an ELF section: name characters, flags, address, size and file offset.
 */
package dalnovex;

public abstract interface ElfSection extends ElfElement {
	public abstract char[] getNameChars();

	public abstract int getFlags();

	public abstract Address getAddress();

	public abstract int getSize();

	public abstract int getOffset();
}
