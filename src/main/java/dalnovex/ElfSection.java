package dalnovex;

public abstract interface ElfSection extends ElfElement {
	public abstract char[] getNameChars();

	public abstract int getIndex();

	public abstract Address getAddress();

	public abstract int getInfo();

	public abstract int getSizeValue();
}
