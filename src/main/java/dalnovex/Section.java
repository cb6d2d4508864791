package dalnovex;

import com.fenreren.generator.ElfMapBuilder;
import java.util.Collection;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * A Section is a region of a binary file.
 */
public final class Section implements Comparable {
	private final ElfMapBuilder owner;
	/** The address of the first byte of this section. */
	private final Address address;
	/**
	 * The offset from the beginning of the segment to which this section
	 * belongs.
	 */
	private int offsetInSegment = -1;
	/** The name of this section. */
	private String name;
	/** The size of this section in bytes. */
	private int size;
	/** The padding at the end of this section in bytes. */
	private int padding = 0;
	/**
	 * A boolean indicating whether it is possible to align symbols on this
	 * section.
	 */
	private boolean fixed;
	/** The symbols located on this section. */
	private final NavigableSet symbols;
	/** The split symbols to be added to this section. */
	private final ElfSymbolInfoSet pending;

	/**
	 * Creates an empty Section from an ElfSection.
	 * 
	 * @param section
	 *            the ElfSection from which to import data
	 */
	public Section(ElfMapBuilder owner, ElfSection section) {
		this.owner = owner;
		this.address = section.getAddress();
		this.name = new String(section.getNameChars());
		// Only a leading "i." is dropped, so "i.foo" becomes "foo".
		if (this.name.startsWith("i.")) {
			this.name = this.name.substring(2);
		}
		this.size = section.getSize();
		this.symbols = new TreeSet();
		this.pending = new ElfSymbolInfoSet();

		// An allocated special section is fixed and an allocated regular section is not. Any other
		// section keeps the default, not fixed.
		if (isSegmentAllocated(section)) {
			this.fixed = true;
		} else if (isSectionAllocated(section)) {
			this.fixed = false;
		}
	}

	/**
	 * Creates a Section from a single ElfSectionSymbolInfo.
	 * 
	 * @param split the split symbol
	 */
	public Section(ElfSectionSymbolInfo split, boolean fixed) {
		this.owner = split.getGenerator();
		this.address = split.getAddress();
		this.name = split.getName();
		this.size = split.getSize();
		this.fixed = fixed;
		this.symbols = new TreeSet();
		this.pending = new ElfSymbolInfoSet();
	}

	/**
	 * Creates a Section.
	 * 
	 * @param address
	 *            the start address of this section
	 * @param name
	 *            the name of this section
	 * @param size
	 *            the size of this section
	 * @param fixed
	 *            a boolean indicating whether it is possible to align symbols
	 *            on this section
	 */
	public Section(ElfMapBuilder owner, Address address, String name, int size,
			boolean fixed) {
		this.owner = owner;
		this.address = address;
		this.name = name;
		this.size = size;
		this.fixed = fixed;
		this.symbols = new TreeSet();
		this.pending = new ElfSymbolInfoSet();
	}

	public final ElfMapBuilder getOwner() {
		return owner;
	}

	/**
	 * Returns the start address of this section.
	 */
	public final Address getAddress() {
		return address;
	}

	/**
	 * Returns the address following the padded end of this section.
	 */
	public final Address getEndAddress() {
		return address.plus(getPaddedSize());
	}

	/**
	 * Returns the name of this section.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the name of this section.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the padded size of this section.
	 */
	public final int getPaddedSize() {
		// Example: a size of 0x30 with 4 bytes of padding gives 0x34. End addresses and grouping
		// all use this padded value.
		return size + padding;
	}

	/**
	 * Returns the size of this section in bytes.
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * Sets the size of this section in bytes.
	 */
	public final void setSize(int size) {
		this.size = size;
	}

	/**
	 * Returns the offset inside its segment.
	 * 
	 * @return The offset inside its segment
	 * 
	 * @throws IllegalStateException
	 *             if the value has not been set
	 */
	public final int getOffsetInSegment() {
		// -1 means the offset was never set. LoadSegment sets it for each section it accepts.
		if (offsetInSegment == -1) {
			throw new IllegalStateException(
					"Offset from segment has not been set");
		}
		return offsetInSegment;
	}

	/**
	 * Sets the offset inside its segment.
	 * 
	 * @param offset
	 *            Offset inside its segment
	 */
	public final void setOffsetInSegment(int offset) {
		this.offsetInSegment = offset;
	}

	/**
	 * Returns the padding at the end of this section.
	 * 
	 * @return the padding in bytes
	 */
	public final int getPadding() {
		return padding;
	}

	/**
	 * Sets the padding at the end of this section.
	 * 
	 * @param padding
	 *            size of the padding
	 */
	public final void setPadding(int padding) {
		// Zero padding is allowed. A negative value would make this section run into the next one.
		if (padding < 0) {
			throw new IllegalArgumentException(
					"Sections cannot overlap, the padding must be positive");
		}
		this.padding = padding;
	}

	/**
	 * Returns a boolean indicating whether it is possible to align symbols on
	 * this section.
	 * 
	 * @return a boolean indicating whether it is possible to align symbols
	 */
	public final boolean isFixed() {
		return fixed;
	}

	/**
	 * Marks the section as fixed.
	 */
	public final void markFixed() {
		this.fixed = true;
	}

	/**
	 * Returns the symbols of this section.
	 * 
	 * @return the symbols
	 */
	public final NavigableSet getSymbols() {
		return symbols;
	}

	/**
	 * Adds a symbol.
	 * 
	 * @param symbol
	 *            the symbol to add
	 * 
	 * @return a boolean indicating the success of the operation
	 */
	public final boolean addSymbol(Symbol symbol) {
		// The owner is told of the symbol even when an equal one was already in the set and the
		// add returned false.
		boolean result = symbols.add(symbol);
		owner.addSymbol(symbol);
		return result;
	}

	/**
	 * Removes some of the symbols contained in this section.
	 * 
	 * @param saved
	 *            the symbols to be removed
	 */
	public final void removeSymbols(Collection saved) {
		// Symbols are removed from this section only. The owner keeps the records it got from
		// addSymbol.
		symbols.removeAll(saved);
	}

	/**
	 * Returns the list of the split symbols waiting to be added.
	 * 
	 * @return the list of the split symbols
	 */
	public final ElfSymbolInfoSet getPending() {
		return pending;
	}

	/**
	 * Creates split symbols sized by the distance between start symbols and
	 * their matching end symbols.
	 */
	public final void createSizeFixups() {
		// Each start symbol with an end symbol of the same base name yields a split from start to
		// end. For example, start 0x200 and end 0x260 give a split of size 0x60. Pairs of zero
		// length are skipped.
		final ElfSymbolInfoSet split = new ElfSymbolInfoSet();

		// Scan all symbols to find $start symbols.
		Iterator it = symbols.iterator();
		candidates: while (it.hasNext()) {
			Symbol symbol = (Symbol) it.next();
			if (symbol.isStartSymbol()
					&& (symbol.isStartSymbol() || symbol.isEndSymbol())) {
				String name = symbol.getBaseName();
				// Base symbols whose base name contains "$$" never produce a split.
				if (symbol.isBaseSymbol() && name.contains("$$")) {
					continue candidates;
				}

				ElfSymbolInfo end = null;
				for (Iterator iter = symbols.iterator(); iter.hasNext(); end = null) {
					ElfSymbolInfo tmp = (ElfSymbolInfo) iter.next();
					if (tmp.isEndSymbol() && name.equals(tmp.getBaseName())) {
						end = tmp;
						break;
					}
				}
				if (end != null) {
					int real = end.getAddress().value()
							- symbol.getAddress().value();
					if (real != 0) {
						ElfSymbolInfo splitSymbol = new ElfSectionSymbolInfo(this, name,
								symbol.getAddress(), real);
						/*
						 * Remove all split symbols that overlap the newly
						 * created one.
						 */
						Iterator others = split.iterator();
						while (others.hasNext()) {
							ElfSymbolInfo tmp = (ElfSymbolInfo) others.next();
							// A new split replaces earlier splits it overlaps. If an earlier split
							// overlaps the new one instead, the new one is dropped.
							if (splitSymbol.overlaps(tmp)) {
								others.remove();
							} else if (tmp.overlaps(splitSymbol)) {
								continue candidates;
							}
						}
						split.add(splitSymbol);
					}
				}
			}
		}

		// Add the split symbols that do not collide with the pending ones.
		it = split.iterator();
		// A split goes into pending only if it overlaps no split already pending, so existing
		// pending splits always win.
		symbols: while (it.hasNext()) {
			ElfSectionSymbolInfo symbol = (ElfSectionSymbolInfo) it.next();
			if (symbol == null) {
				throw new NullPointerException("Cannot add a null symbol");
			}
			Iterator i = pending.iterator();
			while (i.hasNext()) {
				ElfSymbolInfo tmp = (ElfSymbolInfo) i.next();
				/* Overlap test. */
				boolean overlap;
				// Ranges are half-open. A pending split at 0x100 of size 0x10 does not overlap a
				// split starting at 0x110, but does overlap one at 0x10F.
				if (tmp.getAddress().isAtOrBefore(symbol.getAddress())) {
					overlap = tmp.getAddress().plus(tmp.getSize()).isAfter(
							symbol.getAddress());
				} else {
					overlap = tmp.getAddress().isBefore(
							symbol.getAddress().plus(symbol.getSize()));
				}
				/* Skip the symbol if it overlaps. */
				if (!overlap) {
					continue;
				}
				continue symbols;
			}
			pending.add(symbol);
		}
	}

	/**
	 * Adds a pending split symbol.
	 * 
	 * @param split
	 *            the split symbol to add
	 * 
	 * @return a boolean indicating the success of the operation
	 */
	public final boolean addPending(ElfSectionSymbolInfo split) {
		return pending.addSymbol(split);
	}

	/**
	 * Ensures the section contains at least one symbol before aligning it.
	 */
	public final void ensureSymbol() {
		// A filler symbol lets alignFirstSymbol and assignOffsets run on an empty section. Without
		// it, first() and the empty check would throw.
		if (this.symbols.isEmpty()) {
			Symbol symbol = new Symbol(this);
			boolean result = this.addSymbol(symbol);
			if (!result) {
				throw new RuntimeException(symbol + " could not been added");
			}
		}
	}

	/**
	 * Aligns the first symbol on the address of the current section.
	 */
	public final void alignFirstSymbol() {
		Symbol first = (Symbol) symbols.first();
		// The first symbol is only ever moved back to the section start, never forward.
		if (first.getAddress().isAfter(address)) {
			first.setAddress(address);
		}
	}

	/**
	 * Assigns the real size to every symbol by computing the difference between
	 * its address and the address of the next one.
	 */
	public final void assignOffsets() {
		// At least one symbol is required, so callers run ensureSymbol first.
		if (symbols.isEmpty()) {
			throw new IllegalStateException("Section " + name
					+ " contains no symbol");
		}
		if (!fixed) {
			Iterator it = symbols.iterator();
			Symbol previous = (Symbol) it.next();
			while (it.hasNext()) {
				Symbol next = (Symbol) it.next();
				// real is the gap between the previous symbol's declared end and the next start.
				// Example: a symbol at 0x100 of size 8 followed by one at 0x10C gives 4, and the
				// previous symbol grows to 12.
				int real = next.getAddress().minus(
						previous.getAddress().value() + previous.getSize())
						.value();
				if (previous.getName().equals("_java_signature_end")) {
					/*
					 * The signature end symbol has no size; the next symbol
					 * starts at its address.
					 */
					previous.setSize(0);
					next.setAddress(previous.getAddress());
				} else {
					// Between two Java special symbols, a gap is closed by moving the next symbol
					// back. An overlap of up to 128 bytes shrinks the previous symbol, and a
					// larger one throws.
					if (previous.isJavaSpecial() && next.isJavaSpecial()) {
						if (real > 0) {
							next.setAddress(next.getAddress().minus(real));
							previous.setSize(previous.getSize());
						} else if (real < 0) {
							if (real < -128) {
								throw new RuntimeException(
										"Symbols should not overlap");
							}
							previous.setSize(previous.getSize() + real);
						} else {
							previous.setSize(previous.getSize());
						}
					} else {
						previous.setSize(previous.getSize() + real);
					}
				}
				previous = next;
			}
			// The last symbol always runs to the padded end of the section.
			previous.setSize(address.plus(getPaddedSize()).difference(
					previous.getAddress()).value());
		} else {
			Iterator it = symbols.iterator();
			while (it.hasNext()) {
				Symbol symbol = (Symbol) it.next();
				// In a fixed section, a lone symbol covers the whole padded section. With several
				// symbols, each keeps its declared size.
				if (symbols.size() == 1) {
					symbol.setSize(getPaddedSize());
				} else {
					symbol.setSize(symbol.getSize());
				}
			}
		}
	}

	/*
	 * Object
	 */

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof Section) {
			Section other = (Section) obj;
			// Equality uses only address and size, matching compareTo. Name, padding and symbols
			// are ignored.
			return this.address.sameAs(other.address) && this.size == other.size;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = prime * 17 + address.value();
		result = prime * result + size;
		return result;
	}

	/**
	 * Returns true if the section is allocable.
	 * 
	 * @param els
	 * @return Whether the section is allocable
	 */
	private static boolean isSectionAllocated(ElfSection els) {
		return els instanceof RegularSection && hasAllocFlag(els);
	}

	/**
	 * Returns true if the segment is allocable.
	 * 
	 * @param els
	 * @return Whether the segment is allocable
	 */
	private static boolean isSegmentAllocated(ElfSection els) {
		return els instanceof SpecialSection && hasAllocFlag(els);
	}

	/**
	 * Returns true if the ELF section has the "allocable" flag.
	 * 
	 * @param els
	 * @return Whether the flag is set
	 */
	private static boolean hasAllocFlag(ElfSection els) {
		/* 0x2 represents the ALLOC flag. */
		return (els.getFlags() & 0x2) != 0;
	}

	/**
	 * Returns true if the section is allocable.
	 * 
	 * @param section
	 * @return Whether the section is allocable
	 */
	public static boolean isAllocatable(ElfSection section) {
		// Allocatable means the ALLOC flag is set on a regular or a special section.
		return isSectionAllocated(section) || isSegmentAllocated(section);
	}

	/*
	 * Comparable
	 */

	@Override
	public final int compareTo(Object o) {
		Section section = (Section) o;
		if (this.address.isBefore(section.address)) {
			return -1;
		} else if (this.address.isAfter(section.address)) {
			return 1;
		}
		// With the same start, the shorter section sorts first.
		return this.size - section.size;
	}

}
