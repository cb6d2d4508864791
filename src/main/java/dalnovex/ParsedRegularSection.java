package dalnovex;

/**
 * A section that holds its data in the file.
 */
class ParsedRegularSection extends ParsedSection implements RegularSection {
}
