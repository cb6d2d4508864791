package dalnovex;

import com.fenreren.generator.ElfMapBuilder;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A SectionGroup is a sorted collection of sections.
 */
public abstract class SectionGroup implements Comparable {
	private final ElfMapBuilder owner;
	/**
	 * The sections belonging to this group.
	 */
	private NavigableSet sections;

	/**
	 * Creates a SectionGroup.
	 */
	public SectionGroup(ElfMapBuilder owner) {
		this.owner = owner;
		this.sections = new TreeSet();
	}

	/**
	 * Returns the size covered by this group.
	 * 
	 * @return the size in bytes
	 */
	public abstract int getSize();
	
	protected final ElfMapBuilder getOwner(){
		return owner;
	}
	
	/**
	 * Returns the sections belonging to this group.
	 * 
	 * @return the sections belonging to this group
	 */
	public final Set getSections() {
		return sections;
	}

	/**
	 * Returns the address from which the first section starts.
	 * 
	 * @return the address from which the first section starts
	 */
	public Address getAddress() {
		// Throws NoSuchElementException on an empty group, and equals, hashCode and compareTo all
		// call this.
		return ((Section) sections.iterator().next()).getAddress();
	}

	/**
	 * Returns the textual representation of the address from which the first
	 * section starts.
	 * 
	 * @return the textual representation of the address from which the first 
	 * section starts
	 */
	public final String getAddressText() {
		return getAddress().toString();
	}

	/**
	 * Adds a section to this group if it is possible.
	 * 
	 * @param section
	 *            the section to add
	 * 
	 * @return a boolean indicating whether the section has been added
	 */
	public final boolean addSection(Section section) {
		// The owner hears only of sections actually added. Duplicates with the same address and
		// size are refused.
		if (sections.add(section)) {
			owner.addUnit(section);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Performs a set of alignments.
	 */
	public final void placeSections() {
		NavigableSet good = new TreeSet();

		// Sections are drained from the lowest address up, and each is split by its own
		// SectionLayout. The pieces fill a new set that replaces the old one.
		while (!sections.isEmpty()) {
			Section section = (Section) sections.pollFirst();
			SectionLayout layout = new SectionLayout(section);
			good.addAll(layout.layout());
		}

		this.sections = good;
		if (!sections.isEmpty()) {
			Section first = (Section) sections.first();
			// This only fires where getAddress is overridden, as in LoadSegment. For example, a
			// group at 0x1000 whose first section starts at 0x1010 gets a non-fixed filler of 0x10
			// bytes.
			if (first.getAddress().isAfter(getAddress())) {
				int difference = first.getAddress().value()
						- getAddress().value();
				Section found = new Section(owner, getAddress(),
						"Initial padding", difference, false);
				sections.add(found);
			}
		}

		Iterator iter = sections.iterator();
		while (iter.hasNext()) {
			Section section = (Section) iter.next();
			/* Prevent exceptions for empty sections. */
			section.ensureSymbol();
			section.alignFirstSymbol();
			section.assignOffsets();
		}
	}

	/*
	 * Object
	 */

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof SectionGroup) {
			SectionGroup other = (SectionGroup) obj;
			// Groups starting at the same address are equal whatever their sizes.
			return this.getAddress().sameAs(other.getAddress());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 17 * getAddress().value();
	}

	/*
	 * Comparable
	 */

	@Override
	public int compareTo(Object o) {
		SectionGroup group = (SectionGroup) o;
		if (this.getAddress().isBefore(group.getAddress())) {
			return -1;
		} else if (this.getAddress().isAfter(group.getAddress())) {
			return 1;
		}
		return this.getSize() - group.getSize();
	}
}
