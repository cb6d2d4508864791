/*
 * Section exposing one ElfSymbol and an array of further sections.
 */
package dalnovex;

public interface SymbolHolder extends ElfSection {
	
	ElfSymbol getSymbol();
	
	ElfSection[] getParts();
	
}
