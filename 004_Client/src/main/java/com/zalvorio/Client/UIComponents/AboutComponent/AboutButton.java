/*
 * A dialog button that shows the small About icon and a localized "About..." label. When the base
 * class asks for its dialog, it builds an AboutDialog from the stored application and message key,
 * and it ignores how that dialog was closed.
 */
package com.zalvorio.Client.UIComponents.AboutComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialogButton;
import com.zalvorio.Client.UIComponents.UIConstants;

public class AboutButton extends StdDialogButton {
  
  private Application application;
  private String messageKey;
  
  public AboutButton(Application application, String messageKey) {
    super(application, application.getImage(UIConstants.ABOUT_SMALL), 
        application.getLocalName("About..."));
    this.application = application;
    this.messageKey = messageKey;
  }

  /**
   * @inheritDoc
   */
  @Override
  public StdDialog createDialog() {  
    return new AboutDialog(application.getFrame(), application, messageKey);
  }

  @Override
  public void closedDialog(StdDialog.Status status) {
    // We do nothing here
  }

}
