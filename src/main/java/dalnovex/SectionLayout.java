package dalnovex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A SectionLayout contains the methods that are used to place some symbols to
 * well-computed addresses on sections.
 */
public final class SectionLayout {
	/** The section to align. */
	private final Section section;
	/** The set of resolved sections. */
	private final Set placed;
	/** A boolean indicating if it is the first. */
	private boolean first = true;
	/** The next symbol to add. */
	private Symbol nextSymbol;
	/** The address after the previous symbol. */
	private Address nextAddress;

	/**
	 * Creates a SectionLayout.
	 * 
	 * @param section
	 *            the current section to align
	 */
	public SectionLayout(Section section) {
		/* Initialize the parameters. */
		section.createSizeFixups();
		// createSizeFixups must run before the fields below, because computeNextAddress reads the
		// pending splits.
		this.section = section;
		this.placed = new TreeSet();
		/* Initialize the fields. */
		this.nextSymbol = pollNextSymbol();
		this.nextAddress = computeNextAddress();
	}

	/**
	 * Aligns the section.
	 * 
	 * @return the set of the new sections
	 */
	public final Set layout() {
		ElfSymbolInfoSet pending = section.getPending();
		// Splits are taken from the highest address down. Each new section therefore ends where
		// the previous one began, and nextAddress holds that boundary.
		while (!pending.isEmpty()) {
			ElfSectionSymbolInfo split = (ElfSectionSymbolInfo) pending.pollLast();

			Section found = new Section(split, section.isFixed());

			/* Pick the section name from the original section if it has none. */
			if (found.getName().isEmpty()) {
				found.setName(section.getName());
			}

			/* Create a one-symbol hole if needed. */
			if (nextSymbol != null) {
				int size = nextSymbol.getAddress().difference(
						split.getAddress()).value();
				// Symbols at least this far above the split start are moved into a fixed section
				// of their own instead of this one.
				if (size >= 1677216) {
					/*
					 * Move the symbols that lie far from the split symbol into
					 * a separate fixed section.
					 */
					Section hole = new Section(section.getOwner(),
							nextSymbol.getAddress(), nextSymbol.getName(),
							nextSymbol.getSize(), true);
					while (nextSymbol != null
							&& (nextSymbol.getAddress().difference(
									split.getAddress()).value() >= 1677216)) {
						hole.addSymbol(nextSymbol);
						nextSymbol = pollNextSymbol();
					}
					placed.add(hole);
					nextAddress = computeNextAddress();
				}
			}

			/* Add all symbols. */
			while (nextSymbol != null
					&& nextSymbol.getAddress().isAtOrAfter(found.getAddress())) {
				found.addSymbol(nextSymbol);
				nextSymbol = pollNextSymbol();
			}

			/* Resize the current available section. */
			int padding;
			// There are three cases. A non-fixed section crossing the original end is cut at that
			// end. An empty split is stretched up to the next boundary. Otherwise the space up to
			// the boundary becomes padding.
			if (!section.isFixed()
					&& found.getAddress().isBefore(getSectionEnd())
					&& nextAddress.isAfter(getSectionEnd())) {
				/*
				 * The found section crosses the end of the original section.
				 */
				found.setSize(getSectionEnd().difference(found.getAddress())
						.value());
				padding = 0;
			} else if (found.getSize() == 0) {
				/* This is a completely empty section. */
				found.setSize(nextAddress.difference(found.getAddress())
						.value());
				padding = 0;
			} else {
				/* Compute the available section. */
				padding = nextAddress.difference(found.getEndAddress()).value();
			}

			/* Only add the available padding to the first new generated one. */
			if (first) {
				first = false;
				padding += section.getPadding();
			}

			/* Set the new size computed. */
			found.setPadding(padding);

			/* Split off the part that exceeds the split symbol's size. */
			if (!section.isFixed() && found.getSize() < split.getSize()) {
				int size = split.getSize() - found.getSize();
				Section hole = new Section(section.getOwner(),
						found.getEndAddress(), found.getName(), size, true);
				/*
				 * Compute a sub set of the symbols that are already added to
				 * avoid concurrent access.
				 */
				Collection saved = new ArrayList();
				Iterator it = found.getSymbols().iterator();
				while (it.hasNext()) {
					Symbol symbol = (Symbol) it.next();
					if (symbol.getAddress().isAtOrAfter(hole.getAddress())) {
						hole.addSymbol(symbol);
						saved.add(symbol);
					}
				}
				/*
				 * Move the saved symbols from the found section to the hole.
				 */
				if (!saved.isEmpty()) {
					found.removeSymbols(saved);
					placed.add(hole);
					/*
					 * The padding lies between the end address of the found
					 * section and the smallest saved symbol.
					 */
					Symbol smallest = (Symbol) saved.iterator().next();
					it = saved.iterator();
					while (it.hasNext()) {
						Symbol symbol = (Symbol) it.next();
						if (symbol.getAddress().isBefore(smallest.getAddress())) {
							smallest = symbol;
						}
					}
					// Padding now runs only up to the lowest moved symbol, not to the previous
					// boundary.
					found.setPadding(smallest.getAddress().difference(
							found.getAddress().plus(found.getSize())).value());
				}
			}

			/* Mark the first section to avoid creating padding. */
			if (!section.isFixed()
					&& found.getAddress().isAtOrAfter(getSectionEnd())) {
				found.markFixed();
			}

			/* Add the section and update the address of the next symbol. */
			placed.add(found);
			// The next section built ends where this one starts.
			nextAddress = found.getAddress();
		}

		/*
		 * Add the rest of the section only if it is not empty, giving it the
		 * remaining symbol if any.
		 */
		int rest = nextAddress.difference(section.getAddress()).value();
		if (rest != 0) {
			if (placed.add(section)) {
				if (nextSymbol != null) {
					section.addSymbol(nextSymbol);
				}
				section.setSize(rest);
			}
		}

		return placed;
	}

	/**
	 * Returns the next symbol.
	 * 
	 * @return the next symbol
	 */
	private Symbol pollNextSymbol() {
		return (Symbol) section.getSymbols().pollLast();
	}

	/**
	 * Returns the end address of the section, without padding.
	 * 
	 * @return the end address of the section
	 */
	private Address getSectionEnd() {
		// Padding is left out on purpose. The crossing and marking tests compare against the
		// unpadded end.
		return section.getAddress().plus(section.getSize());
	}

	/**
	 * Computes the address of the last symbol or pending split symbol.
	 * 
	 * @return the address of the last symbol or pending split symbol
	 */
	private Address computeNextAddress() {
		Address sectionEnd = getSectionEnd();
		/* The section is empty, return the beginning of the current section. */
		Address lastSymbol;
		if (section.getSymbols().isEmpty()) {
			lastSymbol = section.getAddress();
		} else {
			Symbol symbol = (Symbol) section.getSymbols().last();
			lastSymbol = symbol.getAddress().plus(symbol.getSize());
		}
		/*
		 * There is no pending symbol, return the beginning of the current
		 * section.
		 */
		Address lastSplit;
		if (section.getPending().isEmpty()) {
			lastSplit = section.getAddress();
		} else {
			ElfSectionSymbolInfo split = (ElfSectionSymbolInfo) section.getPending().last();
			lastSplit = split.getAddress().plus(split.getSize());
		}
		/*
		 * Get the smallest address. If two of them are equal, the symbol is
		 * preferred to the split symbol.
		 */
		if (lastSymbol.isAtOrAfter(sectionEnd)
				&& lastSymbol.isAtOrAfter(lastSplit)) {
			return lastSymbol;
		} else if (lastSplit.isAtOrAfter(sectionEnd)
				&& lastSplit.isAtOrAfter(lastSymbol)) {
			return lastSplit;
		} else {
			return sectionEnd;
		}
	}

}
