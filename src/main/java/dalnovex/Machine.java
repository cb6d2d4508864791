/*
 * Maps numeric machine codes to constants; fromCode returns UNKNOWN when no constant's code
 * matches.
 */
package dalnovex;

public enum Machine {
	ARM(40), RX(173), UNKNOWN(-1);

	private int code;

	private Machine(int code) {
		this.code = code;
	};

	public static Machine fromCode(int code) {
		for (Machine machine : values()) {
			if (machine.code == code) {
				return machine;
			}
		}
		return UNKNOWN;
	};

}
