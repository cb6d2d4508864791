package dalnovex;

import com.fenreren.generator.ElfMapBuilder;

/**
 * A symbol is a part of an ELF file that has an address and a size. Its size
 * is computed from the next symbol's address.
 */
public final class Symbol extends ElfSymbolInfo {
	/**
	 * The computed size of this symbol, -1 until it has been set.
	 */
	private int realSize = -1;

	/**
	 * Creates a Symbol parsed from an ElfSymbol.
	 * 
	 * @param symbol
	 *            the ElfSymbol from which to import data
	 */
	public Symbol(ElfMapBuilder owner, ElfSymbol symbol) {
		super(owner, symbol);
		// Only ignorable or plain ELF symbols can become a Symbol; any other throws.
		if (!(isIgnorable(symbol) || ElfSymbolInfo.isPlainSymbol(symbol))) {
			throw new IllegalArgumentException(
					"The given symbol is not allocable");
		}
	}

	/**
	 * Creates a Symbol that abstracts an area necessary for alignment.
	 * 
	 * @param section
	 *            the section on which the filler should be added
	 */
	public Symbol(Section section) {
		super(section);
	}

	/**
	 * Size accessor.
	 * 
	 * @return the size of this symbol
	 */
	public final int getRealSize() {
		// -1 means setSize has not run yet, so reading throws until then.
		if (realSize == -1) {
			throw new IllegalStateException(toString()
					+ " size has not been set yet");
		}
		return realSize;
	}

	/**
	 * Size setter.
	 * 
	 * @param size
	 *            new size of this symbol
	 */
	public final void setSize(int size) {
		if (size < 0) {
			throw new IllegalArgumentException("Size must be positive");
		} else {
			realSize = size;
			// Java special symbols are never logged. Others are logged at debug when they grow by
			// more than 16 bytes from a nonzero declared size (for example, declared 8 and real 32
			// gives a delta of 24), and at info when they shrink.
			if (!isJavaSpecial()) {
				int delta = getRealSize() - getSize();
				if ((delta > 16) && (getSize() != 0)) {
					getGenerator().debug(
							"Applying padding of " + delta + " to symbol "
									+ toString());
				} else if (delta < 0) {
					getGenerator().info(
							"Applying padding of " + delta + " to symbol "
									+ toString());
				}
			}
		}
	}

	/**
	 * Returns true if the name matches one of the special Java symbol
	 * patterns.
	 * 
	 * @return Whether this symbol is a special Java symbol
	 */
	public final boolean isJavaSpecial() {
		// String.matches must match the whole name, so the patterns work as anchored prefixes, as
		// in "_java_Foo_immutable_bar".
		return getName().matches("^_java_.*A?L.*_method_.*")
				|| getName().matches("^_java_.*immutable_.*")
				|| getName().equals("_java_Object_OutOfMemory")
				|| getName().equals("_java_signature_start");
	}

	/**
	 * Returns the Address parsed from an ELF symbol.
	 * 
	 * @param sym
	 *            Symbol to parse
	 * @return the address
	 */
	@Override
	protected final Address parseAddress(ElfSymbol sym) {
		int next = sym.getValue().value();
		if (getGenerator().getMachine() == Machine.ARM) {
			/*
			 * Clear the Thumb bit of odd-addressed symbols of type 2 on ARM.
			 */
			if (getGenerator().getMachine() == Machine.ARM
					&& sym.getValue().value() % 2 != 0 && sym.getType() == 2) {
				// Clearing bit 0 turns 0x8001 into 0x8000.
				return new Address(next & 0xFFFFFFFE);
			}
		}
		return new Address(next);
	}

}
