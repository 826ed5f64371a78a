package app.controls;

/**
 * Adapter between a range model and its view.
 */
public interface ModelSource {

  /**
   * @return the model used by this adapter
   */
  public RangeModel getModel();

  /**
   * Tells the view that the model's properties changed.
   */
  public void changed();

}
