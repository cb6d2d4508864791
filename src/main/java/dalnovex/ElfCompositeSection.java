/*
 * A section that exposes the ELF items it contains as an array.
 */
package dalnovex;

public abstract interface ElfCompositeSection extends ElfSection {
	public abstract ElfItem[] getChildren();
}
