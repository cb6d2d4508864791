package com.fenreren.generator;

import com.fenreren.product.Tool;

import dalnovex.BlockGroup;
import dalnovex.ElfDataSection;
import dalnovex.ElfDynamicSection;
import dalnovex.ElfFile;
import dalnovex.ElfHashSection;
import dalnovex.ElfHeader;
import dalnovex.ElfNoteSection;
import dalnovex.ElfRecord;
import dalnovex.ElfRelocationSection;
import dalnovex.ElfSection;
import dalnovex.ElfSegment;
import dalnovex.ElfStatus;
import dalnovex.ElfStringTable;
import dalnovex.ElfSymbol;
import dalnovex.ElfSymbolTable;
import dalnovex.ElfVisitor;
import dalnovex.MappedSection;
import dalnovex.PendingSymbol;
import dalnovex.SectionGroups;
import dalnovex.SegmentGroups;
import dalnovex.SymbolKinds;
import dalnovex.SymbolReference;
import dalnovex.SymbolSet;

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
	
	private final Tool getStatus;
	private ElfStatus status;
	private final SegmentGroups blocks;
	private final SectionGroups groups;
	private final SymbolSet symbols;
	private final Set    units;
	
	
	/**
	 * Builds a new element querier.
	 */
	public ElfMapBuilder() {
		this(null);
	}
	

	/**
	 * Builds a new element querier.
	 */
	public ElfMapBuilder(Tool context) {
		getStatus = context;
		status = ElfStatus.UNKNOWN;
		blocks = new SegmentGroups(this);
		groups = new SectionGroups(this);
		symbols = new SymbolSet();
		units = new TreeSet();
	}

	/**
	 * Gets the ELF file status.
	 * 
	 * @return
	 *     the status.
	 */
	public final ElfStatus getFileStatus() {
		return status;
	}
	
	/**
	 * Logs an information text.
	 * 
	 * @param message
	 *     the message to log.
	 */
	public final void info(final String message) {
		if (getStatus == null) System.err.println(message);
		else getStatus.log(1, message);
	}
	
	/**
	 * Logs an debug message.
	 * 
	 * @param message
	 *     the message to log.
	 */
	public final void debug(final String message) {
		if (getStatus == null) System.err.println(message);
		else getStatus.log(3, message);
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
		final Set result = new TreeSet(); 
		result.addAll(blocks);
		result.addAll(groups.groupContiguous());
		return result;
	}
	
	// Internal ....................................................................................

	public final void addUnit(final MappedSection unit) {
		units.add(unit);
	}
	
	
	@Override
	public final void visit(final ElfFile elf) {
		
		status = ElfStatus.fromCode(elf.getVersion());
		
		// For each and every segment, initialize the block group they define and the
		// corresponding blocks.
		
		for (final ElfSegment segment : elf.getSegments()) {
			segment.accept(this);
		}
		
		// Then process sections. The symbol table is kept aside so that it is
		// visited once all other sections are known.
		
		ElfSection symbolSection = null;
		for (final ElfSection section : elf.getSections()) {
			if (section instanceof ElfSymbolTable) symbolSection = section;
			else section.accept(this);
		}

		// The symbol table is the last element to be visited.
		
		symbolSection.accept(this);

		// Place the sections of each segment group, then resolve the section groups.
		
		for (final Iterator i = blocks.iterator(); i.hasNext();) {
			final BlockGroup group = (BlockGroup) i.next();
			group.placeSections();
		}
		
		groups.resolve();
		
	}
	
	@Override
	public final void visit(final ElfSegment segment) {

		// Initialize a block group for the segment.
		
		blocks.addSegment(segment);
		
	}

	@Override
	public final void visit(final ElfSymbolTable table) {
		// The first symbol entry is skipped.
		for (int i = 1; i < table.getSymbols().length; i++) {
			table.getSymbols()[i].accept(this);
		}
	}

	@Override
	public final void visit(final ElfSymbol table) {
		
		// Ignorable and plain symbols are added to the symbol set and to their unit.
		// Section symbols are recorded as pending on their unit.
		
		final boolean addable = 
			SymbolKinds.isIgnorable   ( table ) || 
			SymbolKinds.isPlainSymbol ( table );
		
		if (addable) {
			
			// The symbol is added only if its unit has been found and both
			// insertions succeed.
			
			boolean done = false;
			final MappedSection unit = findUnit(table);
			if (unit != null) {
				final SymbolReference reference = new SymbolReference(this, table);
				done = symbols.register(reference) && unit.addSymbol(reference);
			}
			if (!done) reportFailure(table);
		}
		else if (SymbolKinds.isSectionSymbol(table)) {
			
			boolean done = false;
			final MappedSection unit = findUnit(table);
			if (unit != null) {
				final PendingSymbol pending = new PendingSymbol(this, table);
				unit.addPending(pending);
				done = true;
			}
			if (!done) reportFailure(table);
		}
	}

	private void reportFailure(final ElfSymbol table) {
		final String unit = 
			table.getSection() == null ? 
					"unknown" :
					new String(table.getSection().getNameChars());
		info(new String(table.getNameChars())+" from "+unit+" could not be added");
	}
	
	public final boolean addSymbol(final SymbolReference reference) {
		return symbols.add(reference);
	}

	private MappedSection findUnit(final ElfSymbol table) {
		if (table.getSection() == null) {
			// Without a section, look for the unit whose address range contains the symbol.
			for (final Iterator i = units.iterator(); i.hasNext();) {
				final MappedSection unit = (MappedSection) i.next();
				
				final boolean contained = 
					table.getValue().notBefore(unit.getAddress()) && 
					table.getValue()
						.plus(table.getSymbolSize())
						.notAfter(unit.getAddress().plus(unit.getPaddedSize()));
				
				if (contained) {
					return unit;
				}
			}
		}
		else if (MappedSection.isAllocatable(table.getSection())) {
			final MappedSection reference = new MappedSection(this, table.getSection());
			for (final Iterator i = units.iterator(); i.hasNext();) {
				final MappedSection unit = (MappedSection) i.next();
				if (unit.equals(reference)) return unit;
			}
		}
		
		return null;
	}

	@Override
	public final void visit(final ElfDataSection section) {
		
		// Not all section are mapped ! only those which are allocatable are
		// mapped to the memory space.
		
		if (MappedSection.isAllocatable(section)) {
			groups.addSection(new MappedSection(this, section));
		}
	}

	@Override
	public final void visit(final ElfHeader header) { }

	@Override
	public final void visit2(final ElfHeader header) { }
	
	@Override
	public final void visit3(final ElfRecord header) { }


	@Override
	public final void visit(final ElfStringTable header) { }


	@Override
	public final void visit(ElfRecord header) { }

	@Override
	public final void visit(ElfNoteSection header) { }
	

	@Override
	public final void visit(ElfRelocationSection header) { }

	@Override
	public final void visit(ElfDynamicSection header) { }

	@Override
	public final void visit(ElfHashSection header) { }

	@Override
	public final void visit4(ElfRecord header) { }
	
	@Override
	public final void visit2(ElfRecord header) { }
}
