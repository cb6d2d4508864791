package dalnovex;

public interface ElfVisitor {

	void visit(SymbolTable desc);

	void visit(ElfData desc);

	void visit(Container desc);

	void visit(SymbolPart desc);

	void visit(Orderable desc);

	void visit(SpecialSection desc);

	void visit(ElfSegment desc);

	void visit(SymbolHolder desc);

	void visit(RegularSection desc);

	void visit(ElfSymbol desc);

	void visit2(RegularSection desc);

	void visit(ElfFile desc);
	
	void visit(Block block);
	
	void visit2(Block block);
	
	void visit3(Block block);
	
	void visit4(Block block);
}
