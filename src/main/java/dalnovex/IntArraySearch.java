package dalnovex;

/**
 * IntArraySearch searches sorted int arrays.
 */
public final class IntArraySearch {

	/**
	 * Searches the sorted entries from index from to index to, both included.
	 * 
	 * @return -2 when the key lies at or before the first entry, -1 when it
	 *         lies past the last, else the index of the last entry below the key
	 */
	public static int binarySearch(int[] array, int from, int to, int key) {
		if (key <= array[from]) {
			return -2;
		}
		if (key > array[to]) {
			return -1;
		}
		int low = from;
		int high = to;
		while (high - low > 1) {
			int middle = (low + high) >>> 1;
			if (array[middle] < key) {
				low = middle;
			} else {
				high = middle;
			}
		}
		return low;
	}
}
