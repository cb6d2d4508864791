/*
 * Sorted symbol set that keeps one entry per ordering position. A duplicate is replaced only when
 * the newcomer is larger or better named, and the method returns true only when the set changed.
 */
package dalnovex;

import java.util.TreeSet;

public class ElfSymbolInfoSet extends TreeSet {
	public final boolean addSymbol(ElfSymbolInfo paramElfSymbolInfo) {
		if (paramElfSymbolInfo == null) {
			throw new NullPointerException("Cannot add a null symbol");
		}
		if (contains(paramElfSymbolInfo)) {
			// Both contains and floor use compareSymbol, so floor returns the stored entry that
			// orders equal to the new one.
			ElfSymbolInfo localElfSymbolInfo = (ElfSymbolInfo) floor(paramElfSymbolInfo);
			assert (paramElfSymbolInfo.equals(localElfSymbolInfo));

			if ((paramElfSymbolInfo.getSize() > localElfSymbolInfo.getSize()) ||
				(paramElfSymbolInfo.isTerminatorFor(localElfSymbolInfo))) {
				paramElfSymbolInfo.mergeFrom(localElfSymbolInfo);
				remove(localElfSymbolInfo);
				add(paramElfSymbolInfo);
				return true;
			}
			return false;
		}
		add(paramElfSymbolInfo);
		return true;
	}
}
