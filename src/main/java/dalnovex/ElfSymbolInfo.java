/*
 * Holds one symbol's cleaned name, address and size for a sorted symbol map. It also supplies the
 * static filters that decide which raw symbols are ignored, kept or treated as section symbols.
 * The ELF-based constructor calls the subclass's parseAddress during construction, so that method
 * must not rely on subclass fields. mergeFrom and isTerminatorFor let a set swap a duplicate for a
 * larger or better-named entry.
 */
package dalnovex;

import com.fenreren.generator.ElfMapBuilder;

public abstract class ElfSymbolInfo implements Comparable {
	private final ElfMapBuilder generator;
	private String name;
	private Address address;
	private int size;

	public ElfSymbolInfo(ElfMapBuilder generator, ElfSymbol paramElfSymbol) {
		this.generator = generator;
		String str = new String(paramElfSymbol.getNameChars());
		// On the RX machine a leading underscore is dropped, so _main becomes main. Otherwise, or
		// when no underscore leads, a leading i. is dropped, so i.foo becomes foo. Only one prefix
		// is ever removed.
		if ((this.generator.getMachine() == Machine.RX) && (str.startsWith("_"))) {
			str = str.substring(1);
		} else if ((str.startsWith("i."))) {
			str = str.substring(2);
		}
		this.name = str;
		this.address = parseAddress(paramElfSymbol);
		this.size = paramElfSymbol.getSymbolSize();
	}

	public ElfSymbolInfo(Section paramElfSection) {
		this.generator = paramElfSection.getOwner();
		this.name = paramElfSection.getName();
		this.address = paramElfSection.getAddress();
		// Uses the section's padded size rather than its raw size.
		this.size = paramElfSection.getPaddedSize();
	}

	public ElfSymbolInfo(Section paramElfSection, String paramString, Address address, int paramInt) {
		this.generator = paramElfSection.getOwner();
		this.name = paramString;
		this.address = address;
		this.size = paramInt;
	}

	protected final ElfMapBuilder getGenerator() {
		return this.generator;
	}

	public final String getName() {
		return this.name;
	}

	public final String getBaseName() {
		// Only the first matching suffix is stripped, tried in this order: _java_heap_start
		// becomes _java_heap, and X$$Limit becomes X. Other names come back unchanged.
		if ((this.name.endsWith("_start"))) {
			return this.name.substring(0, this.name.length() - "_start".length());
		}
		if ((this.name.endsWith("_end"))) {
			return this.name.substring(0, this.name.length() - "_end".length());
		}
		if ((this.name.endsWith("$$Base"))) {
			return this.name.substring(0, this.name.length() - "$$Base".length());
		}
		if ((this.name.endsWith("$$Limit"))) {
			return this.name.substring(0, this.name.length() - "$$Limit".length());
		}
		return this.name;
	}

	public final String describeValue() {
		return this.address.toString();
	}

	public final int getSize() {
		return this.size;
	}

	public final boolean overlaps(ElfSymbolInfo paramElfSymbolInfo) {
		// True only when the other symbol's range, from its address to its address plus size, lies
		// wholly inside this one's, with both ends included.
		return (paramElfSymbolInfo.address.isAtOrAfter(this.address)) &&
			(paramElfSymbolInfo.address.plus(paramElfSymbolInfo.size).isAtOrBefore(this.address.plus(this.size)));
	}

	protected abstract Address parseAddress(ElfSymbol paramElfSymbol);

	// True when the other symbol has a different name that is empty or an ".ARM.Collect" name
	public final boolean isTerminatorFor(ElfSymbolInfo paramElfSymbolInfo) {
		if (this.name.equals(paramElfSymbolInfo.name)) {
			return false;
		}
		if (paramElfSymbolInfo.name.isEmpty()) {
			return true;
		}
		if (paramElfSymbolInfo.name.startsWith(".ARM.Collect")) {
			return true;
		}
		return false;
	}

	public final boolean isStartSymbol() {
		return isStartName(this.name);
	}

	public final boolean isBaseSymbol() {
		return isBaseName(this.name);
	}

	public final boolean isEndSymbol() {
		return isEndName(this.name);
	}

	public final void mergeFrom(ElfSymbolInfo paramElfSymbolInfo) {
		// Keeps the larger of the two sizes. It adopts the other name only when this name is empty
		// or starts with .ARM.Collect and the two names differ.
		if (paramElfSymbolInfo.size > this.size) {
			this.size = paramElfSymbolInfo.size;
		}
		if (paramElfSymbolInfo.isTerminatorFor(this)) {
			this.name = paramElfSymbolInfo.name;
		}
	}

	public final Address getAddress() {
		return this.address;
	}

	protected final void setAddress(Address address) {
		this.address = address;
	}

	public int compareSymbol(ElfSymbolInfo paramElfSymbolInfo) {
		if (this.address.isBefore(paramElfSymbolInfo.address)) {
			return -1;
		}
		if (this.address.isAfter(paramElfSymbolInfo.address)) {
			return 1;
		}
		// At the same address a smaller size sorts first, and only equal sizes fall back to name
		// order. The result is therefore 0 only for the same address, size and name.
		if (this.size == paramElfSymbolInfo.size) {
			return this.name.compareTo(paramElfSymbolInfo.name);
		}
		return this.size - paramElfSymbolInfo.size;
	}

	public boolean equals(Object paramObject) {
		if (this == paramObject) {
			return true;
		}
		if ((paramObject instanceof ElfSymbolInfo)) {
			ElfSymbolInfo localElfSymbolInfo = (ElfSymbolInfo) paramObject;
			// Equality uses address and name but not size, whereas the ordering also looks at
			// size.
			return (this.address.sameAs(localElfSymbolInfo.address)) && (this.name.equals(localElfSymbolInfo.name));
		}
		return false;
	}

	public int hashCode() {
		int i = 17;
		i = 31 * i + this.address.value();
		i = 31 * i + this.name.hashCode();
		return i;
	}

	public String toString() {
		return "" + this.name + " (" + this.address + ")";
	}

	public static boolean isIgnorable(ElfSymbol paramElfSymbol) {
		String str = new String(paramElfSymbol.getNameChars());
		// Start and end marker names are always ignorable. Any other symbol is ignorable when it
		// sits in an allocatable section, has type 2 or 1 (function or object in ELF numbering)
		// and is not on the kept list.
		boolean bool = (isStartName(str)) || (isEndName(str));
		if (!bool) {
			return (paramElfSymbol.getSection() != null) && (Section.isAllocatable(paramElfSymbol.getSection())) && ((paramElfSymbol.getType() == 2) || (paramElfSymbol.getType() == 1)) && (!isKeptSymbol(paramElfSymbol));
		}
		return bool;
	}

	private static boolean isStartName(String paramString) {
		// Base names count as start names, so X$$Base is also a start symbol.
		return ((paramString.startsWith("_java")) && (paramString.endsWith("_start"))) || (isBaseName(paramString));
	}

	private static boolean isBaseName(String paramString) {
		// Names ending in VRAM_BLOCK$$Base are excluded; isEndName applies the same exclusion to
		// $$Limit.
		return ((paramString.endsWith("$$Base")) && (!paramString.endsWith("VRAM_BLOCK$$Base")));
	}

	private static boolean isEndName(String paramString) {
		return ((paramString.startsWith("_java")) && (paramString.endsWith("_end"))) ||
			((paramString.endsWith("$$Limit")) && (!paramString.endsWith("VRAM_BLOCK$$Limit")));
	}

	public static boolean isPlainSymbol(ElfSymbol paramElfSymbol) {
		// A plain symbol is untyped, has no section and is not on the kept list.
		return (paramElfSymbol.getType() == 0) && (paramElfSymbol.getSection() == null) && (!isKeptSymbol(paramElfSymbol));
	}

	private static boolean isKeptSymbol(ElfSymbol paramElfSymbol) {
		String str = new String(paramElfSymbol.getNameChars());
		return (str.equals("_java_main_thread_name")) || (str.isEmpty()) || (str.matches("^_java_.*_method_class\\$_V$")) || ("$a".equals(str)) || ("$d".equals(str)) || ("$t".equals(str)) || ("$d.realdata".equals(str)) || ("$v0".equals(str));
	}

	public static boolean isSectionSymbol(ElfSymbol paramElfSymbol) {
		// Requires type 3 (section in ELF numbering) and a nonzero value, so a symbol with value 0
		// never qualifies.
		return (Section.isAllocatable(paramElfSymbol.getSection())) && (paramElfSymbol.getType() == 3) &&
			(paramElfSymbol.getValue().value() != 0);
	}

	public int compareTo(Object paramObject) {
		return compareSymbol((ElfSymbolInfo) paramObject);
	}
}
