package dalnovex;

/**
 * A SHT_NOBITS section, which takes memory but no room in the file.
 */
final class ParsedSpecialSection extends ParsedSection implements SpecialSection {
}
