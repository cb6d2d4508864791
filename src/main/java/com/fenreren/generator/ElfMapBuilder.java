package com.fenreren.generator;

import com.fenreren.product.Product;

import dalnovex.ContiguousGroup;
import dalnovex.ElfCompositeSection;
import dalnovex.ElfDataSection;
import dalnovex.ElfFile;
import dalnovex.ElfItem;
import dalnovex.ElfLoadSegment;
import dalnovex.ElfLoadSegmentSet;
import dalnovex.ElfSection;
import dalnovex.ElfSectionSymbolInfo;
import dalnovex.ElfSymbol;
import dalnovex.ElfSymbolInfo;
import dalnovex.ElfSymbolInfoSet;
import dalnovex.ElfSymbolTableSection;
import dalnovex.ElfVisitor;
import dalnovex.Machine;
import dalnovex.OrderedElfItem;
import dalnovex.RegularSection;
import dalnovex.Section;
import dalnovex.SectionGroup;
import dalnovex.SpecialSection;
import dalnovex.Symbol;
import dalnovex.SymbolHolder;
import dalnovex.SymbolPart;

import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A data collector that receives information on the traversal of a given
 * ELF file. It builds the structures required to generate the 
 * map document.
 * <p>
 * A map document contains a list of collected symbols and a list of block groups.
 *
 */
public final class ElfMapBuilder implements ElfVisitor {
	
	private final Product product;
	private Machine machine;
	private final ElfLoadSegmentSet blocks;
	private final ContiguousGroup groups;
	private final ElfSymbolInfoSet symbols;
	/**
	 * Units are ordered by the Section ordering, and findUnit returns the first match in that
	 * order.
	 */
	private final Set    units;
	
	
	/**
	 * Builds a new element querier.
	 */
	public ElfMapBuilder() {
		// With no product, info and debug both go to stderr.
		this(null);
	}
	

	/**
	 * Builds a new element querier.
	 */
	public ElfMapBuilder(Product context) {
		product = context;
		machine = Machine.UNKNOWN;
		blocks = new ElfLoadSegmentSet(this);
		groups = new ContiguousGroup(this);
		symbols = new ElfSymbolInfoSet();
		units = new TreeSet();
	}

	/**
	 * Gets the ELF file's machine.
	 * 
	 * @return
	 *     the machine.
	 */
	public final Machine getMachine() {
		return machine;
	}
	
	/**
	 * Logs an information text.
	 * 
	 * @param message
	 *     the message to log.
	 */
	public final void info(final String message) {
		if (product == null) System.err.println(message);
		else product.logInfo(1, message);
	}
	
	/**
	 * Logs an debug message.
	 * 
	 * @param message
	 *     the message to log.
	 */
	public final void debug(final String message) {
		if (product == null) System.err.println(message);
		else product.logInfo(3, message);
	}
	
	/**
	 * Gets the collected symbols.
	 * 
	 * @return
	 *     the list.
	 */
	public final NavigableSet getSymbols() {
		return symbols;
	}
	
	/**
	 * Gets the collected and resolved block groups.
	 * 
	 * @return
	 *     the list.
	 */
	public final Set getBlocks() {
		// A new sorted set is built on each call from the segment groups and the contiguous
		// groups. Call it after visit(ElfFile), once the sections have been placed.
		final Set result = new TreeSet(); 
		result.addAll(blocks);
		result.addAll(groups.groupContiguous());
		return result;
	}
	
	// Internal ....................................................................................

	public final void addUnit(final Section unit) {
		units.add(unit);
	}
	
	
	@Override
	public final void visit(final ElfFile elf) {
		
		machine = Machine.fromCode(elf.getMachine());
		
		// For each and every segment, initialize the block group they define and the
		// corresponding blocks.
		
		for (final ElfLoadSegment segment : elf.getSegments()) {
			// Segments go first so their block groups exist before any section is seen.
			segment.accept(this);
		}
		
		// Then process sections. The symbol table is kept aside so that it is
		// visited once all other sections are known.
		
		ElfSection symbolSection = null;
		for (final ElfSection section : elf.getSections()) {
			// If there are several symbol tables, only the last one is kept and visited.
			if (section instanceof ElfSymbolTableSection) symbolSection = section;
			else section.accept(this);
		}

		// The symbol table is the last element to be visited.
		
		if (symbolSection != null) symbolSection.accept(this);

		// Place the sections of each segment group, then resolve the section groups.
		
		for (final Iterator i = blocks.iterator(); i.hasNext();) {
			// The cast assumes every entry in blocks is a SectionGroup.
			final SectionGroup group = (SectionGroup) i.next();
			group.placeSections();
		}
		
		// Contiguous groups are placed after all segment groups.
		groups.placeSections();
		
	}
	
	@Override
	public final void visit(final ElfLoadSegment segment) {

		// Initialize a block group for the segment.
		
		blocks.addSegment(segment);
		
	}

	@Override
	public final void visit(final ElfSymbolTableSection table) {
		// The first symbol entry is skipped.
		for (int i = 1; i < table.getSymbols().length; i++) {
			table.getSymbols()[i].accept(this);
		}
	}

	@Override
	public final void visit(final ElfSymbol symbol) {
		
		// Ignorable and plain symbols are added to the symbol set and to their unit.
		// Section symbols are recorded as pending on their unit.
		
		final boolean addable = 
			ElfSymbolInfo.isIgnorable   ( symbol ) || 
			ElfSymbolInfo.isPlainSymbol ( symbol );
		
		if (addable) {
			
			// The symbol is added only if its unit has been found and both
			// insertions succeed.
			
			boolean done = false;
			final Section unit = findUnit(symbol);
			if (unit != null) {
				final Symbol reference = new Symbol(this, symbol);
				// The && short-circuits: a symbol the set rejects is never given to its unit. A
				// symbol the unit rejects still stays in the set, although a failure is reported.
				done = symbols.addSymbol(reference) && unit.addSymbol(reference);
			}
			if (!done) reportFailure(symbol);
		}
		else if (ElfSymbolInfo.isSectionSymbol(symbol)) {
			
			boolean done = false;
			final Section unit = findUnit(symbol);
			if (unit != null) {
				// Section symbols never enter the symbol set; they only wait on their unit.
				final ElfSectionSymbolInfo pending = new ElfSectionSymbolInfo(this, symbol);
				unit.addPending(pending);
				done = true;
			}
			if (!done) reportFailure(symbol);
		}
	}

	private void reportFailure(final ElfSymbol symbol) {
		final String unit = 
			symbol.getSection() == null ? 
					"unknown" :
					new String(symbol.getSection().getNameChars());
		info(new String(symbol.getNameChars())+" from "+unit+" could not be added");
	}
	
	public final boolean addSymbol(final Symbol reference) {
		return symbols.add(reference);
	}

	private Section findUnit(final ElfSymbol symbol) {
		if (symbol.getSection() == null) {
			// Without a section, look for the unit whose address range contains the symbol.
			for (final Iterator i = units.iterator(); i.hasNext();) {
				final Section unit = (Section) i.next();
				
				// The symbol must lie wholly inside the unit's padded range. For a unit at 0x1000
				// with padded size 0x100, a symbol at 0x10F0 of size 0x10 ends at 0x1100 and fits;
				// size 0x11 does not.
				final boolean contained = 
					symbol.getValue().isAtOrAfter(unit.getAddress()) && 
					symbol.getValue()
						.plus(symbol.getSymbolSize())
						.isAtOrBefore(unit.getAddress().plus(unit.getPaddedSize()));
				
				if (contained) {
					return unit;
				}
			}
		}
		else if (Section.isAllocatable(symbol.getSection())) {
			// This Section exists only to compare by equals with the registered units. A symbol in
			// a non-allocatable section finds no unit.
			final Section reference = new Section(this, symbol.getSection());
			for (final Iterator i = units.iterator(); i.hasNext();) {
				final Section unit = (Section) i.next();
				if (unit.equals(reference)) return unit;
			}
		}
		
		return null;
	}

	@Override
	public final void visit(final ElfDataSection section) {
		
		// Not all section are mapped ! only those which are allocatable are
		// mapped to the memory space.
		
		if (Section.isAllocatable(section)) {
			// Only allocatable sections reach the contiguous groups, so only they appear in the
			// map.
			groups.addSection(new Section(this, section));
		}
	}

	@Override
	public final void visit(final RegularSection header) { }

	@Override
	public final void visit2(final RegularSection header) { }
	
	@Override
	public final void visit3(final ElfItem header) { }


	@Override
	public final void visit(final ElfCompositeSection header) { }


	@Override
	public final void visit(ElfItem header) { }

	@Override
	public final void visit(SymbolPart header) { }
	

	@Override
	public final void visit(OrderedElfItem header) { }

	@Override
	public final void visit(SpecialSection header) { }

	@Override
	public final void visit(SymbolHolder header) { }

	@Override
	public final void visit4(ElfItem header) { }
	
	@Override
	public final void visit2(ElfItem header) { }
}
