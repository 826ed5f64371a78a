package crypto;

/**
 * Interface for keyed stream ciphers
 */

public interface StreamCipher
{
  /**
   * initializes internal State with the byte[] <code>key</code> of length
   * <code>lr</code>.
   *
   * @param key byte[] of the private key.
   * @param lr  number of bytes of the key to be used.
   */
  public void init(byte[] key, int lr);


  /**
   * cycles the internal state the number of times indicated in the int
   * argument.
   *
   * @param times number of steps to advance the state.
   */
  public void cycle(int times);


  /**
   * Encrypts <code>Data</code> from the index <code>begin</code> up to the
   * index <code>end</code>, advancing the internal state for every byte.
   *
   * @param Data  byte[] buffer holding the data to be encrypted.
   * @param begin start index in the buffer Data from which to encrypt.
   * @param end   index in the buffer Data at which encryption stops.
   */
  public void encrypt(byte[] Data, int begin, int end);


  /**
   * Decrypts <code>Data</code> from the index <code>begin</code> up to the
   * index <code>end</code>, advancing the internal state for every byte.
   *
   * @param Data  byte[] buffer holding the data to be decrypted.
   * @param begin start index in the buffer Data from which to decrypt.
   * @param end   index in the buffer Data at which decryption stops.
   */
  public void decrypt(byte[] Data, int begin, int end);


  /**
   * Moves the internal state to the position given by the int argument.
   */
  public void seek(int ind);


  /** Reset the internal state to initial default values. */
  public void reset();


  /**
   * Declared here so callers can copy a cipher through the interface, since Object.clone is
   * protected.
   */
  public Object clone();
}
