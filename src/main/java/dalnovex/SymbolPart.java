package dalnovex;

/**
 * A SymbolPart is part (or all) of an ELF symbol.
 */
public interface SymbolPart extends Visitable {

	ElfSymbol getSymbol();
	
	int getSize();
	
	/**
	 * Padding is reported separately and is not counted in getSize.
	 */
	int getPadding();
	
}
