/*
 * Collects id/value pairs in four typed lists, each kept as a pair of parallel arrays plus a
 * count. Every add writes the id and the value at index count, then increments the count, doubling
 * both arrays first when they are full.
 */
package unnamed;

import java.util.Arrays;

public final class PropertyValueStore {
	public int[] intIds;
	public int intCount;
	public int[] intValues;
	public int[] floatIds;
	public int floatCount;
	public float[] floatValues;
	public boolean[] boolValues;
	public int boolCount;
	public int[] boolIds;
	public int[] stringIds;
	public int stringCount;
	public String[] stringValues;

	/**
	 * Each array must be allocated with length at least 1 before the first add, because doubling a
	 * zero-length array leaves it at 0 and the write then fails. With capacity 4 and count 4, the
	 * arrays grow to 8, the pair lands at index 4 and the count becomes 5. Duplicate ids are
	 * appended, not replaced.
	 */
	public final void addFloat(int id, float value) {
		if (this.floatCount >= this.floatIds.length) {
			this.floatIds = Arrays.copyOf(this.floatIds, this.floatIds.length * 2);
			this.floatValues = Arrays.copyOf(this.floatValues, this.floatValues.length * 2);
		}

		this.floatIds[this.floatCount] = id;
		this.floatValues[this.floatCount++] = value;
	}

	public final void addInt(int id, int value) {
		if (this.intCount >= this.intIds.length) {
			this.intIds = Arrays.copyOf(this.intIds, this.intIds.length * 2);
			this.intValues = Arrays.copyOf(this.intValues, this.intValues.length * 2);
		}

		this.intIds[this.intCount] = id;
		this.intValues[this.intCount++] = value;
	}

	public final void addBoolean(int id, boolean value) {
		if (this.boolCount >= this.boolIds.length) {
			this.boolIds = Arrays.copyOf(this.boolIds, this.boolIds.length * 2);
			this.boolValues = Arrays.copyOf(this.boolValues, this.boolValues.length * 2);
		}

		this.boolIds[this.boolCount] = id;
		this.boolValues[this.boolCount++] = value;
	}

	/**
	 * Unlike the other adders, this one takes the value before the id.
	 */
	public final void addString(String value, int id) {
		if (this.stringCount >= this.stringIds.length) {
			this.stringIds = Arrays.copyOf(this.stringIds, this.stringIds.length * 2);
			this.stringValues = Arrays.copyOf(this.stringValues, this.stringValues.length * 2);
		}

		this.stringIds[this.stringCount] = id;
		this.stringValues[this.stringCount++] = value;
	}
}
