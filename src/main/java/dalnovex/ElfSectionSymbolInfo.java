/*
 * Symbol record for section symbols. A symbol is accepted only when ElfSymbolInfo.isSectionSymbol
 * holds, and its address is taken straight from the symbol value. Records are identified and
 * ordered by address and size, and the name is ignored.
 */
package dalnovex;

import com.fenreren.generator.ElfMapBuilder;

public final class ElfSectionSymbolInfo extends ElfSymbolInfo {
	public ElfSectionSymbolInfo(ElfMapBuilder generator, ElfSymbol paramElfSymbol) {
		super(generator, paramElfSymbol);
		// Anything else is rejected with IllegalArgumentException, after the base constructor has
		// already cleaned the name and parsed the address.
		if (!isSectionSymbol(paramElfSymbol)) {
			throw new IllegalArgumentException("The given symbol is not a section");
		}
	}

	public ElfSectionSymbolInfo(Section paramElfSection, String paramString, Address address, int paramInt) {
		super(paramElfSection, paramString, address, paramInt);
	}

	protected final Address parseAddress(ElfSymbol paramElfSymbol) {
		return paramElfSymbol.getValue();
	}

	public final boolean equals(Object paramObject) {
		if (this == paramObject) {
			return true;
		}
		if ((paramObject instanceof ElfSectionSymbolInfo)) {
			ElfSectionSymbolInfo localElfElfSection = (ElfSectionSymbolInfo) paramObject;
			// Two section symbols with the same start and size are equal even when their names
			// differ, and hashCode mixes the same two fields.
			return (getAddress().sameAs(localElfElfSection.getAddress())) && (getSize() == localElfElfSection.getSize());
		}
		return false;
	}

	public final int hashCode() {
		int i = 17;
		i = 31 * i + getAddress().value();
		i = 31 * i + getSize();
		return i;
	}

	public final int compareSymbol(ElfSymbolInfo paramElfSymbolInfo) {
		if ((paramElfSymbolInfo instanceof ElfSectionSymbolInfo)) {
			ElfSectionSymbolInfo localElfElfSection = (ElfSectionSymbolInfo) paramElfSymbolInfo;
			if (getAddress().isBefore(localElfElfSection.getAddress())) {
				return -1;
			}
			if (getAddress().isAfter(localElfElfSection.getAddress())) {
				return 1;
			}
			// There is no name tiebreak, so equal address and size compare as 0; against a
			// non-section symbol, the base ordering is used instead.
			return getSize() - localElfElfSection.getSize();
		}
		return super.compareSymbol(paramElfSymbolInfo);
	}

	public final int compareTo(Object paramObject) {
		return compareSymbol((ElfSymbolInfo) paramObject);
	}
}
