package app.controls;

import com.mirafen.mvc.QI;

/**
 * View component backed by a model adapter.
 */
public interface ModelView extends ViewComponent {

  public com.mirafen.mvc.ViewComponent getAdapter();

  public QI getView();

}
