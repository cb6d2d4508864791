package dalnovex;

import java.io.File;

/**
 * Directories makes the folders that output files are written to.
 */
public final class Directories {

	/**
	 * Creates the given folder and its missing parents.
	 * 
	 * @param dir
	 *            the folder, or null for the current one
	 */
	public static void create(String dir) {
		if (dir != null) {
			new File(dir).mkdirs();
		}
	}
}
