package app.controls;

/**
 * The listener interested in action events.
 */
public interface ActionListener {

  /**
   * Called with the event describing the action.
   */
  void actionPerformed(ActionEvent event);
}
