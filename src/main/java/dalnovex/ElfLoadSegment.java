/*
 * A read-only view of an ELF program header: type, virtual and physical addresses, file offset and
 * size, flags, alignment and the sections it covers.
 */
package dalnovex;

public abstract interface ElfLoadSegment extends ElfElement {
	public abstract ElfSection[] getSections();

	public abstract int getType();

	public abstract Address getVirtualAddress();

	public abstract Address getPhysicalAddress();

	public abstract int getFileOffset();

	public abstract int getFlags();

	public abstract int getAlign();

	public abstract int getFileSize();
}
