/*
 * Declares visitor callbacks for the ELF element types, picked by overload on the argument's
 * static type; visit2 to visit4 add further, separately named callbacks for RegularSection and
 * ElfItem.
 */
package dalnovex;

public interface ElfVisitor {

	void visit(ElfSymbolTableSection desc);

	void visit(ElfDataSection desc);

	void visit(ElfCompositeSection desc);

	void visit(SymbolPart desc);

	void visit(OrderedElfItem desc);

	void visit(SpecialSection desc);

	void visit(ElfLoadSegment desc);

	void visit(SymbolHolder desc);

	void visit(RegularSection desc);

	void visit(ElfSymbol desc);

	void visit2(RegularSection desc);

	void visit(ElfFile desc);
	
	void visit(ElfItem block);
	
	void visit2(ElfItem block);
	
	void visit3(ElfItem block);
	
	void visit4(ElfItem block);
}
