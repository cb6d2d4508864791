package dalnovex;

/**
 * An ElfItem is a visitable item held by a composite section.
 */
public interface ElfItem extends Visitable {
}
