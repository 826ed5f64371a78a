/*
 * Static numeric helpers: half-away-from-zero rounding, little-endian conversion of doubles to and
 * from eight bytes, and int and long min and max.
 */
package app.io;

public class NumberUtils {
    /**
     * Adds 0.5 with the sign of v and then truncates toward zero, so 2.5 gives 3 and -2.5 gives
     * -3.
     */
    static public int roundInt(double v) {return (int)(v + (v >= 0.0 ? 0.5 : -0.5));}

    /**
     * Writes the IEEE bits lowest byte first into offset through offset+7, so the buffer must hold
     * eight bytes from offset.
     */
    static public void doubleToBytes(double x, byte[] buffer, int offset){
        long y=Double.doubleToLongBits(x);
        buffer[offset ] =(byte)y; y=y>>>8;
        buffer[offset+1]=(byte)y; y=y>>>8;
        buffer[offset+2]=(byte)y; y=y>>>8;
        buffer[offset+3]=(byte)y; y=y>>>8;
        buffer[offset+4]=(byte)y; y=y>>>8;
        buffer[offset+5]=(byte)y; y=y>>>8;
        buffer[offset+6]=(byte)y; y=y>>>8;
        buffer[offset+7]=(byte)y;
    }

    /**
     * Reverses doubleToBytes by assembling the low and high 32-bit halves from the same eight
     * bytes in the same order.
     */
    static public double bytesToDouble(byte[] buffer, int offset){
        return Double.longBitsToDouble(
          ((buffer[0+offset]&0xFFL)|((buffer[1+offset]&0xFFL)<<8)|
          ((buffer[2+offset]&0xFFL)<<16)|((buffer[3+offset]&0xFFL)<<24))
                |(
          ((buffer[4+offset]&0xFFL)|((buffer[5+offset]&0xFFL)<<8)|
          ((buffer[6+offset]&0xFFL)<<16)|((buffer[7+offset])<<24))
          <<32));
    }
    public static int max(int a, int b) {
    	return a>b ? a : b;
    }
    public static long max(long a, long b) {
    	return a>b ? a : b;
    }
    public static int min(int a, int b) {return a<b ? a : b;}
    public static  long min(long a, long b) {return a<b ? a : b;}
}
