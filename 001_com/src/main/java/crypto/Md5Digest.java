package crypto;

/**
 * This class implements the MD5 cryptographic hash algorithm.
 */
public class Md5Digest
{
  /** Size of a buffer holding <code>len</code> bytes plus the MD5 padding and 8-byte length, a multiple of 64. */
  public static int getArrayLen(int len)
  {
    // For example, len 0 or 55 gives 64, and len 56 gives 128. There is always room for the 0x80
    // byte plus the 8 length bytes.
    int minLength = 64 - 8;
    while (minLength <= len)
      minLength += 64;
    return minLength + 8;
  }


  // Four basic MD5 step functions
  private static final int stepF(int a, int b, int c, int d, int X, int s, int ac)
  {
    // Int additions wrap modulo 2^32, which the MD5 step arithmetic requires.
    return b + Integer.rotateLeft(a + funcF(b, c, d) + X + ac, s);
  }

  private static final int stepG(int a, int b, int c, int d, int X, int s, int ac)
  {
    return b + Integer.rotateLeft(a + funcG(b, c, d) + X + ac, s);
  }

  private static final int stepH(int a, int b, int c, int d, int X, int s, int ac)
  {
    return b + Integer.rotateLeft(a + funcH(b, c, d) + X + ac, s);
  }

  private static final int stepI(int a, int b, int c, int d, int X, int s, int ac)
  {
    return b + Integer.rotateLeft(a + funcI(b, c, d) + X + ac, s);
  }

  // Four auxiliary functions for performing MD5 transformations
  private static final int  funcF(int B, int C, int D)
  {
    return (B & C) | (~B & D);
  }

  private static final int  funcG(int B, int C, int D)
  {
    return (B & D) | (C & ~D);
  }

  private static final int  funcH(int B, int C, int D)
  {
    return (B ^ C ^ D);
  }

  private static final int  funcI(int B, int C, int D)
  {
    return (C ^ (B | ~D));
  }


  /**
   * This method performs the MD5 hashing algorithm on <code>data</code> and returns the MD5 digest.
   * <p> The byte array <code>data</code> is padded in place; its length should be the one given by
   *   {@link #getArrayLen(int)}.
   *
   * @param digest array of bytes to store the resulting digested message, or null to allocate one.
   * @param data   array of bytes to digest.
   * @param valEnd the original end index before padding.
   * @return a 16 byte MD5 digested message.
   */
  public final byte[] getMD5(byte digest[], byte[] data, int valEnd)
  {
    // A caller-supplied digest must hold at least 16 bytes.
    if (digest == null) digest = new byte[16];

    // store the length of the data buffer
    int iMsgLength = data.length;

    // add the "1" in the right most position of the byte array and set the rest of the bytes to 0
    data[valEnd] = (byte) 0x80;
    // Zeroes everything between the 0x80 marker and the length field, since the buffer may hold
    // leftover bytes. valEnd must be at most data.length - 9.
    for (int i = valEnd+1; i < iMsgLength-8; i++)
      data[i] = 0x00;

    // set the last 64 bits of the array as the original length of the data in bits
    long originalLength = valEnd * 8L;
    // The bit length is written little-endian; the long multiply avoids int overflow. For example,
    // valEnd 3 gives 24, stored as 0x18 followed by seven zero bytes.
    for (int i=0; i<8; i++)
      data[iMsgLength-8+i] = (byte) (originalLength >> (8*i));

    // now we will start the actual algorithm

    int A = 0x67452301;
    int B = 0xefcdab89;
    int C = 0x98badcfe;
    int D = 0x10325476;

    int startIndex = 0;
    // data.length must be a multiple of 64; otherwise the word loop reads past the end and throws
    // ArrayIndexOutOfBoundsException.
    while (startIndex < iMsgLength)
    {
      // save the current state
      int AA = A;
      int BB = B;
      int CC = C;
      int DD = D;

      // load the 64-byte block as sixteen little-endian words
      int[] buffer = block;
      // buffer is the shared instance field block, so one Md5Digest must not hash on two threads
      // at once.
      int index = startIndex;
      // startIndex moves ahead here because the loop below reads through the separate index copy.
      startIndex += 64;
      for (int i = 0; i < 16; i++)
      {
        buffer[i] = 0;
        // Little-endian packing: bytes 01 02 03 04 become the word 0x04030201.
        for (int c = 0; c < 4; c++)
          buffer[i] |= (data[index++] & 0xff) << (8 * c);
      }

      // round 1
      A = stepF(A, B, C, D, buffer[ 0],  7,  0xd76aa478); // Add 1
      // The rotation of A, D, C, B, the message word order, the shift amounts and the constants
      // are all fixed by MD5; changing any one changes every digest.
      D = stepF(D, A, B, C, buffer[ 1], 12,  0xe8c7b756); // Add 2
      C = stepF(C, D, A, B, buffer[ 2], 17,  0x242070db); // Add 3
      B = stepF(B, C, D, A, buffer[ 3], 22,  0xc1bdceee); // Add 4
      A = stepF(A, B, C, D, buffer[ 4],  7,  0xf57c0faf); // Add 5
      D = stepF(D, A, B, C, buffer[ 5], 12,  0x4787c62a); // Add 6
      C = stepF(C, D, A, B, buffer[ 6], 17,  0xa8304613); // Add 7
      B = stepF(B, C, D, A, buffer[ 7], 22,  0xfd469501); // Add 8
      A = stepF(A, B, C, D, buffer[ 8],  7, 0x698098d8 ); // Add 9
      D = stepF(D, A, B, C, buffer[ 9], 12, 0x8b44f7af ); // Add 10
      C = stepF(C, D, A, B, buffer[10], 17, 0xffff5bb1 ); // Add 11
      B = stepF(B, C, D, A, buffer[11], 22, 0x895cd7be ); // Add 12
      A = stepF(A, B, C, D, buffer[12],  7, 0x6b901122 ); // Add 13
      D = stepF(D, A, B, C, buffer[13], 12, 0xfd987193 ); // Add 14
      C = stepF(C, D, A, B, buffer[14], 17, 0xa679438e ); // Add 15
      B = stepF(B, C, D, A, buffer[15], 22, 0x49b40821 ); // Add 16

      // round 2
      A = stepG(A, B, C, D, buffer[ 1],  5, 0xf61e2562); // Add 17
      D = stepG(D, A, B, C, buffer[ 6],  9, 0xc040b340); // Add 18
      C = stepG(C, D, A, B, buffer[11], 14, 0x265e5a51); // Add 19
      B = stepG(B, C, D, A, buffer[ 0], 20, 0xe9b6c7aa); // Add 20
      A = stepG(A, B, C, D, buffer[ 5],  5, 0xd62f105d); // Add 21
      D = stepG(D, A, B, C, buffer[10],  9,  0x2441453); // Add 22
      C = stepG(C, D, A, B, buffer[15], 14, 0xd8a1e681); // Add 23
      B = stepG(B, C, D, A, buffer[ 4], 20, 0xe7d3fbc8); // Add 24
      A = stepG(A, B, C, D, buffer[ 9],  5, 0x21e1cde6); // Add 25
      D = stepG(D, A, B, C, buffer[14],  9, 0xc33707d6); // Add 26
      C = stepG(C, D, A, B, buffer[ 3], 14, 0xf4d50d87); // Add 27
      B = stepG(B, C, D, A, buffer[ 8], 20, 0x455a14ed); // Add 28
      A = stepG(A, B, C, D, buffer[13],  5, 0xa9e3e905); // Add 29
      D = stepG(D, A, B, C, buffer[ 2],  9, 0xfcefa3f8); // Add 30
      C = stepG(C, D, A, B, buffer[ 7], 14, 0x676f02d9); // Add 31
      B = stepG(B, C, D, A, buffer[12], 20, 0x8d2a4c8a); // Add 32

      // round 3
      A = stepH(A, B, C, D, buffer[ 5],  4, 0xfffa3942); // Add 33
      D = stepH(D, A, B, C, buffer[ 8], 11, 0x8771f681); // Add 34
      C = stepH(C, D, A, B, buffer[11], 16, 0x6d9d6122); // Add 35
      B = stepH(B, C, D, A, buffer[14], 23, 0xfde5380c); // Add 36
      A = stepH(A, B, C, D, buffer[ 1],  4, 0xa4beea44); // Add 37
      D = stepH(D, A, B, C, buffer[ 4], 11, 0x4bdecfa9); // Add 38
      C = stepH(C, D, A, B, buffer[ 7], 16, 0xf6bb4b60); // Add 39
      B = stepH(B, C, D, A, buffer[10], 23, 0xbebfbc70); // Add 40
      A = stepH(A, B, C, D, buffer[13],  4, 0x289b7ec6); // Add 41
      D = stepH(D, A, B, C, buffer[ 0], 11, 0xeaa127fa); // Add 42
      C = stepH(C, D, A, B, buffer[ 3], 16, 0xd4ef3085); // Add 43
      B = stepH(B, C, D, A, buffer[ 6], 23,  0x4881d05); // Add 44
      A = stepH(A, B, C, D, buffer[ 9],  4, 0xd9d4d039); // Add 45
      D = stepH(D, A, B, C, buffer[12], 11, 0xe6db99e5); // Add 46
      C = stepH(C, D, A, B, buffer[15], 16, 0x1fa27cf8); // Add 47
      B = stepH(B, C, D, A, buffer[ 2], 23, 0xc4ac5665); // Add 48

      // round 4
      A = stepI(A, B, C, D, buffer[ 0],  6, 0xf4292244); // Add 49
      D = stepI(D, A, B, C, buffer[ 7], 10, 0x432aff97); // Add 50
      C = stepI(C, D, A, B, buffer[14], 15, 0xab9423a7); // Add 51
      B = stepI(B, C, D, A, buffer[ 5], 21, 0xfc93a039); // Add 52
      A = stepI(A, B, C, D, buffer[12],  6, 0x655b59c3); // Add 53
      D = stepI(D, A, B, C, buffer[ 3], 10, 0x8f0ccc92); // Add 54
      C = stepI(C, D, A, B, buffer[10], 15, 0xffeff47d); // Add 55
      B = stepI(B, C, D, A, buffer[ 1], 21, 0x85845dd1); // Add 56
      A = stepI(A, B, C, D, buffer[ 8],  6, 0x6fa87e4f); // Add 57
      D = stepI(D, A, B, C, buffer[15], 10, 0xfe2ce6e0); // Add 58
      C = stepI(C, D, A, B, buffer[ 6], 15, 0xa3014314); // Add 59
      B = stepI(B, C, D, A, buffer[13], 21, 0x4e0811a1); // Add 60
      A = stepI(A, B, C, D, buffer[ 4],  6, 0xf7537e82); // Add 61
      D = stepI(D, A, B, C, buffer[11], 10, 0xbd3af235); // Add 62
      C = stepI(C, D, A, B, buffer[ 2], 15, 0x2ad7d2bb); // Add 63
      B = stepI(B, C, D, A, buffer[ 9], 21, 0xeb86d391); // Add 64

      // Add compressed data chunk to digest buffer
      A += AA;
      B += BB;
      C += CC;
      D += DD;
    }

    // Clears the last block's words so message data does not stay in the instance between calls.
    for (int i=0; i<16; i++)
      block[i] = 0;

    // The output is A, B, C, D in order, each written low byte first.
    int idx = 0;
    for (int c = 0; c < 4; c++)
      digest[idx++] = (byte)(A>>(c*8));

    for (int c = 0; c < 4; c++)
      digest[idx++] = (byte)(B>>(c*8));

    for (int c = 0; c < 4; c++)
      digest[idx++] = (byte)(C>>(c*8));

    for (int c = 0; c < 4; c++)
      digest[idx++] = (byte)(D>>(c*8));

    return digest;
  }

  /**
   * Scratch space reused on every call instead of being allocated per block.
   */
  private int[] block = new int[16];
}
