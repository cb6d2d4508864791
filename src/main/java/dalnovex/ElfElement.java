package dalnovex;

/**
 * An ElfElement is a visitable part of an ELF file: a segment, a section or a
 * symbol.
 */
public interface ElfElement extends Visitable {
}
