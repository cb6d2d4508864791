package dalnovex;

import com.fenreren.generator.ElfMapBuilder;
import java.util.Iterator;

/**
 * A PT_LOAD segment is a segment composed of sections that are loaded in
 * memory.
 */
public final class LoadSegment extends SectionGroup {

	/**
	 * The size of this segment in bytes. NB: Including padding.
	 */
	private final int size;

	/**
	 * The address of this segment.
	 */
	private final Address address;

	/**
	 * Creates a LoadSegment.
	 * 
	 * @param segment
	 *            the ELF segment to import
	 * 
	 * @throws IllegalArgumentException
	 *             if the segment type passed as argument is not PT_LOAD
	 */
	public LoadSegment(ElfMapBuilder owner, ElfLoadSegment segment) {
		super(owner);
		/* Type 1 is PT_LOAD. */
		if (segment.getType() == 1) {
			int size = 0;
			ElfSection[] sections = segment.getSections();
			for (int i = 0; i < sections.length; i++) {
				ElfSection section = sections[i];
				Section aligned = new Section(getOwner(), section);
				// A section equal to one already held (same address and size) is rejected and only
				// logged. Its bytes then do not count in the segment size.
				if (addSection(aligned)) {
					// The offset must be set here, because computePadding reads it and
					// getOffsetInSegment throws while it is unset.
					aligned.setOffsetInSegment(section.getOffset());
					size += section.getSize();
				} else {
					getOwner().info(
							"Could not add section " + aligned.toString());
				}
			}
			// Padding is computed only after every section is in, since it walks them in address
			// order. For example, sections of 0x10 and 0x20 with a 4-byte gap give a size of 0x34.
			int padding = computePadding();
			this.size = size + padding;
			this.address = segment.getVirtualAddress();
		} else {
			throw new IllegalArgumentException("Segment has not type LOAD");
		}
	}

	/**
	 * Returns the size of this segment in bytes.
	 */
	@Override
	public final int getSize() {
		return size;
	}

	/**
	 * Returns the address of this segment.
	 */
	@Override
	public final Address getAddress() {
		return address;
	}

	/**
	 * Adds padding to a section when the next section starts at most 26 bytes
	 * after its end in the segment, and returns the total padding added.
	 */
	private int computePadding() {
		int padding = 0;
		Section previous = null;
		Iterator it = getSections().iterator();
		while (it.hasNext()) {
			Section section = (Section) it.next();
			if (previous != null) {
				int realAddr = previous.getOffsetInSegment()
						+ previous.getPaddedSize();
				if (realAddr < section.getOffsetInSegment()) {
					int difference = section.getOffsetInSegment() - realAddr;
					// Gaps larger than this are left as they are and add nothing to the segment
					// size.
					if (difference <= 0x1A) {
						getOwner().debug(
								"Add a padding of " + difference
										+ " to section " + section.getName());
						previous.setPadding(difference);
						padding += difference;
					}
				}
			}
			previous = section;
		}
		return padding;
	}
}
