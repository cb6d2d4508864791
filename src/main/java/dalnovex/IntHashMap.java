/*
 * Int-to-int hash map whose buckets start as 21 ints: one counter slot followed by room for ten
 * key/value pairs.
 */
package dalnovex;

// Maps int keys to int values; 0 stands for "no value".
// Each bucket holds its next free slot at index 0, followed by key/value pairs.
public final class IntHashMap {
	private int[][] buckets;
	private int bucketCount;

	public IntHashMap() {
		this(50);
	}

	public IntHashMap(int paramInt) {
		this.buckets = new int[paramInt][];
		this.bucketCount = this.buckets.length;
		for (int i = paramInt; --i >= 0;) {
			this.buckets[i] = new int[21];
			this.buckets[i][0] = 1;
		}
	}

	public final int getValue(int paramInt) {
		// Masking the sign bit keeps the index non-negative. For example, key -1 becomes
		// 2147483647, which lands in bucket 47 of 50.
		int index = (paramInt & 0x7FFFFFFF) % this.bucketCount;
		int[] bucket = this.buckets[index];
		int i = bucket[0];
		// Scans pairs from newest to oldest. With a counter of 5 it checks the keys at 3 and then
		// 1, and returns the value stored just after the match.
		while (--i > 0) {
			i--;
			if (bucket[i] == paramInt) {
				return bucket[i + 1];
			}
		}
		return 0;
	}

	public final void put(int paramInt1, int paramInt2) {
		// A zero value makes put do nothing, so any earlier value for that key stays in place.
		// After a resize, the loop goes round again to retry the insert.
		while (paramInt2 != 0) {
			int index = (paramInt1 & 0x7FFFFFFF) % this.bucketCount;
			int[] bucket = this.buckets[index];
			int used = bucket[0];
			int i = used;
			while (--i > 0) {
				i--;
				if (bucket[i] == paramInt1) {
					bucket[i + 1] = paramInt2;
					return;
				}
			}
			if (used != 21) {
				bucket[used] = paramInt1;
				bucket[used + 1] = paramInt2;
				bucket[0] += 2;
				return;
			}
			// Bucket is full: double the bucket count and rehash until no bucket overflows
			boolean overflow;
			do {
				overflow = false;
				int[][] oldBuckets = this.buckets;
				this.buckets = new int[this.bucketCount = oldBuckets.length << 1][];
				for (int j = this.bucketCount; --j >= 0;) {
					this.buckets[j] = new int[21];
					this.buckets[j][0] = 1;
				}
				for (int j = oldBuckets.length; --j >= 0;) {
					int[] oldBucket = oldBuckets[j];
					int k = oldBucket[0];
					while (--k > 0) {
						k--;
						int key = oldBucket[k];
						int target = (key & 0x7FFFFFFF) % this.bucketCount;
						int[] newBucket = this.buckets[target];
						int count = newBucket[0];
						// A new bucket that fills during the rehash grows by one pair and forces
						// another doubling round.
						if (count == newBucket.length) {
							overflow = true;
							int[] enlarged = new int[count + 2];
							System.arraycopy(newBucket, 0, enlarged, 0, count);
							newBucket = enlarged;
							this.buckets[target] = enlarged;
						}
						newBucket[count] = key;
						newBucket[count + 1] = oldBucket[k + 1];
						newBucket[0] += 2;
					}
				}
			} while (overflow);
		}
	}
}
