package dalnovex;

import com.fenreren.generator.ElfMapBuilder;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A ContiguousGroup is a collection of contiguous sections. Two or more
 * sections are said to be contiguous if the next section starts directly after
 * the previous one ends.
 */
public final class ContiguousGroup extends SectionGroup {

	/**
	 * Creates a ContiguousGroup.
	 */
	public ContiguousGroup(ElfMapBuilder owner) {
		super(owner);
	}

	/**
	 * Returns the size covered by this group.
	 * 
	 * @return the size in bytes
	 */
	@Override
	public final int getSize() {
		// Padding counts toward the group size, because padded sizes are summed. An empty group
		// has size 0.
		int size = 0;
		Iterator iter = getSections().iterator();
		while (iter.hasNext()) {
			Section section = (Section) iter.next();
			size += section.getPaddedSize();
		}
		return size;
	}

	/**
	 * Splits the sections of this group wherever a section starts after the
	 * end of the previous one and returns the resulting contiguous groups.
	 * 
	 * @return a new set of split contiguous sections
	 */
	public final Set groupContiguous() {
		// Groups sort by start address, then size, so the result lists the runs from the lowest
		// address up.
		Set splitted = new TreeSet();
		Section previous = null;
		SectionGroup current = new ContiguousGroup(getOwner());
		Iterator iter = getSections().iterator();
		while (iter.hasNext()) {
			Section next = (Section) iter.next();
			if (previous == null) {
				current.addSection(next);
				// A group goes into the sorted set only once it holds a section, because comparing
				// groups reads the first section's address.
				splitted.add(current);
			} else {
				// The gap is the next start minus the previous padded end. For example, 0x100 plus
				// 0x20 ends at 0x120, so a next start of 0x124 gives 4 and opens a new group. A
				// gap of zero or less stays in the current group.
				int difference = next.getAddress().difference(
						previous.getAddress().plus(previous.getPaddedSize()))
						.value();
				if (difference > 0) {
					current = new ContiguousGroup(getOwner());
					current.addSection(next);
					splitted.add(current);
				} else {
					current.addSection(next);
				}
			}
			previous = next;
		}
		return splitted;
	}

}
