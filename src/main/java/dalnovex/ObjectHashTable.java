/*
 * Identity-keyed hash map: buckets are found with hashCode, but keys match only by ==. Keys are
 * appended to a growing array and never move, so a key's index stays valid across rebuilds. Each
 * rebuild re-appends the values in bucket order, which compacts the value array.
 */
package dalnovex;

// Maps objects to objects, comparing keys by reference.
// Keys and values live in separate arrays; each bucket holds its next free slot
// at index 0, followed by key index/value index pairs.
public final class ObjectHashTable {
	private Object[] keys;
	private Object[] values;
	private int lastKey = -1;
	private int lastValue = -1;
	private int[][] buckets;
	private int bucketLimit;

	public ObjectHashTable() {
		// Starts with room for 500 keys and 500 values, and 24 buckets of 21 ints, which is ten
		// pairs each.
		this(500);
	}

	private ObjectHashTable(int paramInt) {
		this(500, 24);
	}

	private ObjectHashTable(int paramInt1, int paramInt2) {
		this.keys = new Object[paramInt1];
		this.values = new Object[paramInt1];
		this.buckets = new int[paramInt2][];
		this.bucketLimit = 21;
		for (int i = paramInt2; --i >= 0;) {
			this.buckets[i] = new int[21];
			this.buckets[i][0] = 1;
		}
	}

	public final Object get(Object paramObject) {
		// A null key throws NullPointerException from hashCode, both here and in put.
		int i = (paramObject.hashCode() & 0x7FFFFFFF) % this.buckets.length;
		int[] bucket = this.buckets[i];
		int j = bucket[0];
		while (--j > 0) {
			j--;
			if (paramObject == this.keys[bucket[j]]) {
				return this.values[bucket[j + 1]];
			}
		}
		return null;
	}

	public final void put(Object paramObject1, Object paramObject2) {
		int[] bucket;
		int used;
		while (true) {
			int index = (paramObject1.hashCode() & 0x7FFFFFFF) % this.buckets.length;
			bucket = this.buckets[index];
			used = bucket[0];
			int n = used;
			while (--n > 0) {
				n--;
				if (paramObject1 == this.keys[bucket[n]]) {
					this.values[bucket[n + 1]] = paramObject2;
					return;
				}
			}
			// A bucket with room ends the search; otherwise the table is rebuilt and the loop
			// rehashes the key into the new layout.
			if (used != this.bucketLimit) {
				break;
			}
			// Bucket is full: rebuild the table, alternating between doubling the
			// bucket count and enlarging the buckets, until no bucket overflows
			boolean doubleCount = true;
			boolean overflow;
			do {
				overflow = false;
				Object[] oldValues = this.values;
				this.values = new Object[this.keys.length];
				this.lastValue = -1;
				int[][] oldBuckets = this.buckets;
				int count;
				int length;
				// The first round doubles the bucket count, for example 24 to 48, and keeps the
				// bucket length. After an overflow, the next round keeps the count and widens the
				// buckets to twice the limit plus one, for example 21 to 43.
				if (doubleCount) {
					count = this.buckets.length << 1;
					length = oldBuckets[0].length;
				} else {
					count = this.buckets.length;
					this.bucketLimit = length = 2 * this.bucketLimit + 1;
				}
				this.buckets = new int[count][];
				for (int i = count; --i >= 0;) {
					this.buckets[i] = new int[length];
					this.buckets[i][0] = 1;
				}
				for (int i = oldBuckets.length; --i >= 0;) {
					int[] oldBucket = oldBuckets[i];
					int k = oldBucket[0];
					while (--k > 0) {
						k--;
						int keyIndex = oldBucket[k];
						int target = (this.keys[keyIndex].hashCode() & 0x7FFFFFFF) % count;
						int[] newBucket = this.buckets[target];
						int filled = newBucket[0];
						// When a bucket has only one pair of room left, the first such case in a
						// round flips the strategy and marks another round as needed.
						if (filled == newBucket.length - 2) {
							if (!overflow) {
								doubleCount = !doubleCount;
								overflow = true;
							}
							int[] enlarged = new int[filled + 2];
							System.arraycopy(newBucket, 0, enlarged, 0, filled);
							newBucket = enlarged;
							this.buckets[target] = enlarged;
						}
						newBucket[filled] = keyIndex;
						// Values are copied into the fresh value array through addValue, so each
						// bucket entry gets a new value index.
						newBucket[filled + 1] = addValue(oldValues[oldBucket[k + 1]]);
						newBucket[0] += 2;
					}
				}
			} while (overflow);
		}
		try {
			// When lastKey steps past the end of the array, the exception handler doubles the
			// array, for example from 500 to 1000 slots, and stores the key at that index.
			this.keys[++this.lastKey] = paramObject1;
		} catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
			System.arraycopy(this.keys, 0, this.keys = new Object[this.lastKey << 1], 0, this.lastKey);
			this.keys[this.lastKey] = paramObject1;
		}
		bucket[used] = this.lastKey;
		bucket[used + 1] = addValue(paramObject2);
		bucket[0] = used + 2;
	}

	private int addValue(Object paramObject) {
		// Grows the value array by the same doubling as the key array, and returns the index where
		// the value was stored.
		try {
			this.values[++this.lastValue] = paramObject;
		} catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
			System.arraycopy(this.values, 0, this.values = new Object[this.lastValue << 1], 0, this.lastValue);
			this.values[this.lastValue] = paramObject;
		}
		return this.lastValue;
	}

	public final String toString() {
		int[][] arrayOfInt = this.buckets;
		Object[] arrayOfObject1 = this.keys;
		Object[] arrayOfObject2 = this.values;
		StringBuffer localStringBuffer;
		(localStringBuffer = new StringBuffer()).append("{ ");
		int i = arrayOfInt.length;
		while (--i >= 0) {
			int[] arrayOfInt2 = arrayOfInt[i];
			for (int j = arrayOfInt2[0]; --j > 0; j--) {
				if (arrayOfInt2[j] >= 0) {
					localStringBuffer.append(arrayOfObject1[arrayOfInt2[j - 1]] == null ? "null" :
						arrayOfObject1[arrayOfInt2[j - 1]].toString()).append('=').append(
						arrayOfObject2[arrayOfInt2[j]] == null ? "null" :
							arrayOfObject2[arrayOfInt2[j]].toString()).append(
						", ");
				}
			}
		}
		localStringBuffer.append('}');
		return localStringBuffer.toString();
	}
}
