package dalnovex;

/**
 * A RegularSection represents a named data area contained in an ElfFile.
 */
public interface RegularSection extends ElfSection {
}
