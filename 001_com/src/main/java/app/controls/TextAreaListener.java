package app.controls;

/**
 * See TextInput
 */
public interface TextAreaListener {

  /**
   * update listener on a change.
   *
   * @param source  the source of the update
   * @param action  the type of update
   * @param start   start index
   * @param len     length
   */
  void update(TextInput source, int action, int start, int len);

  /**
   * aquire lock on viewcomponent
   */
  void getLock();

  /**
   * release lock on viewcomponent
   */
  void releaseLock();

}
