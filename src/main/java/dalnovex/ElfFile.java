package dalnovex;

/**
 * An ElfFile represents the top of the hierarchy of classes constituting our
 * abstraction of a ELF file.
 */
public interface ElfFile extends Visitable {

	int getMachine();
	
	int getFlags();
	
	int getHeaderSize();
	
	ElfSection[] getSections();
	
	/**
	 * Only segments of type 1 can be turned into a LoadSegment.
	 */
	ElfLoadSegment[] getSegments();
	
}
