/*
 * Exposes a model-backed component's adapter component and its view.
 */
package app.controls;

import com.mirafen.mvc.ComponentView;

public interface ModelView extends ViewComponent {

  public com.mirafen.mvc.ViewComponent getAdapter();

  public ComponentView getView();

}
