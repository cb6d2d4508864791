package dalnovex;

/**
 * The context in which an ElfReader parses files. The reader keeps all that
 * it needs of a file in the ElfFile it builds, so the context holds nothing.
 */
public final class ReaderContext {
}
