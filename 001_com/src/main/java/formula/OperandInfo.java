/*
 * Static helpers that read the operand-type bits (mask 0x60) of a token code.
 */
package formula;

public class OperandInfo extends CacheEntry {
	/**
	 * True only when those bits equal 0x40.
	 */
	public static final boolean isValueOperand (short eToken)
		{ return (eToken & 0x60) == 64; }
	public static final short getOperandType (short eToken)
		{ return (short) (eToken & 0x60); }
	static final byte operandSizes [] = {-1, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, 10, 4,
		1, 1, 2, 8, 7, 2, 3, 4, 4, 8, 6, 6, 6, 2, 4, 8, 4, 8, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 10, 6, 10};
	
	static final byte extraSizes [] = {
		4, 4, 4, 13, 13, 4, 4, 4, 4, -1, 1
	};
	
	/**
	 * Example: 0x45 becomes 0x05 | 0x20 = 0x25; a code with neither bit set is returned unchanged.
	 */
	static final short toValueOperand (short eToken)
		{ return (eToken & 0x60) != 0 ? 
			(short) ((eToken & ~0x60) | 0x20) : eToken; }
}
