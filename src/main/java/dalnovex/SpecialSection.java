package dalnovex;

/**
 * A SpecialSection represents a named data area contained in an ElfFile.
 */
public interface SpecialSection extends ElfSection {
}
