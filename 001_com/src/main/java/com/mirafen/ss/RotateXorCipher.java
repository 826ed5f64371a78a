package com.mirafen.ss;

import com.mirafen.util.CloneableNode;

public class RotateXorCipher extends com.mirafen.util.BufferBase implements crypto.StreamCipher, Cloneable {

  private byte[] key;
  private int keyLength;
  private int position;

  /**
   * Used only by newInstance. State is filled in by copy().
   */
  private RotateXorCipher() {
  }

  @Override
  public void copy(com.mirafen.util.BufferKey src, com.mirafen.util.CopyContext copyContext) {
    RotateXorCipher ba = (RotateXorCipher) src;
    key = new byte[ba.key.length];
    System.arraycopy(ba.key, 0, key, 0, key.length);
    keyLength = ba.keyLength;
    position = ba.position;
  }

  /**
   * Construct a stream cipher with the given key.
   */
  public RotateXorCipher(byte[] key, int keyLength) {
    init(key, keyLength);
  }

  /**
   * Initialize object.
   */
  public void init(byte[] key, int keyLength) {
    // Stores the caller's array itself. keyLength must be positive and at most key.length, because
    // zero makes % throw.
    this.key = key;
    this.keyLength = keyLength;
    this.position = 0;
  }

  /**
   * Advance the cipher position by n bytes.
   */
  public void cycle(int n) {
    position += n;
  }

  /**
   * Encrypt data in place.
   * @param data The buffer to be encrypted.
   * @param offset Input start position.
   * @param end Input end position (exclusive).
   */
  public void encrypt(byte[] data, int offset, int end) {
    int n;
    for (n = offset; n < end; n++) {
      int by = 0xff & data[n];
      // Rotates the byte left by 5, then XORs it with the key byte at the current position. For
      // example, 0x81 rotates to 0x30.
      data[n] = (byte) (((by << 5) | (by >>> 3)) ^ key[ (position++) % keyLength]);
    }
  }

  /**
   * Decrypt data. Data is permuted in place.
   */
  public void decrypt(byte[] data, int offset, int end) {
    int n;
    for (n = offset; n < end; n++) {
      // Encrypt and decrypt share one position, so both must start at the same position for a
      // round trip.
      int by = data[n] ^ key[ (position++) % keyLength];
      by = 0xff & by;
      data[n] = (byte) ((by << 3) | (by >>> 5));
    }
  }

  /**
   * @param offset Absolute position of cipher point.
   */
  public void seek(int offset) {
    this.position = offset;
  }

  /**
   * Reset to initial condition.
   */
  public void reset() {
    seek(0);
  }

  @Override
  public CloneableNode newInstance(com.mirafen.util.CopyContext copyContext) {
    return new RotateXorCipher();
  }

}
