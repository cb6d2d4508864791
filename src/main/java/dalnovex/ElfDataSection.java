/*
 * A section whose raw contents are read back as a byte array.
 */
package dalnovex;

public abstract interface ElfDataSection extends ElfSection {
	public abstract byte[] getBytes();
}
