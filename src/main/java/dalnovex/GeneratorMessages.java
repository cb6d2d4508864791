/*
 * Message templates for generator errors, looked up by index; slot 0 is never set and stays null.
 */
package dalnovex;

public final class GeneratorMessages {
	public static String[] messages = new String[8];

	static {
		messages[1] = "No provided elf file.";
		messages[2] = "The file \\0 could not be loaded.";
		messages[3] = "The elf file is invalid.";
		messages[4] = "No output file.";
		messages[5] = "IO Error when writing \\0.";
		messages[6] = "Elf loader class not found.";
		messages[7] = "Invalid output format.";
	}
}
