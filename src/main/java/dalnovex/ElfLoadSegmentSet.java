/*
 * Collects loadable program segments into a sorted set, wrapping each one in a LoadSegment tied to
 * the shared builder; segments of any other type are dropped.
 */
package dalnovex;

import com.fenreren.generator.ElfMapBuilder;
import java.util.TreeSet;

public final class ElfLoadSegmentSet extends TreeSet {
	private final ElfMapBuilder generator;

	public ElfLoadSegmentSet(ElfMapBuilder generator) {
		this.generator = generator;
	}

	/**
	 * Returns false for a dropped segment, or when the set already holds a wrapper that orders
	 * equal to the new one.
	 */
	public final boolean addSegment(ElfLoadSegment paramElfLoadSegment) {
		int type = paramElfLoadSegment.getType();
		boolean result = false;
		// Only segments with p_type == 1 (PT_LOAD) are added
		switch (type) {
			case 1:
				result = add(new LoadSegment(this.generator, paramElfLoadSegment));
				break;
			// p_type == 0 (PT_NULL) is ignored
			case 0:
				break;
			default:
				break;
		}
		return result;
	}
}
