package com.zalvorio.Client.Managers;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Reports the errors that the server (or the client pipe) returns in a response batch.
 */
public class ErrorManager {

	private Application application;

	public ErrorManager(Application application) {
		this.application = application;
	}

	/**
	 * Report the errors of a batch, if any
	 * 
	 * @param responseBatch
	 * @return true if the batch contains errors
	 */
	public boolean processErrors(ResponseBatch responseBatch) {
		return processErrors(responseBatch, true);
	}

	/**
	 * @param responseBatch
	 * @param show	false to only print the errors
	 * @return true if the batch contains errors
	 */
	public boolean processErrors(ResponseBatch responseBatch, boolean show) {
		return processErrors(responseBatch, show, false);
	}

	/**
	 * @param responseBatch
	 * @param show	false to only print the errors
	 * @param simpleDialog	true to show the message alone, without number, details and source
	 * @return true if the batch contains errors
	 */
	public boolean processErrors(ResponseBatch responseBatch, boolean show, boolean simpleDialog) {
		if (!responseBatch.containsErrors()) return false;
		for (ErrorResponse er : responseBatch.getErrors()) {
			String message = application.getLocalName(er.getErrorKey());
			StringBuilder details = new StringBuilder();
			details.append(application.getLocalName("Error")).append(" ").append(er.getErrorNumber()).append(" (").append(er.getErrorSource()).append(")\n");
			details.append(message);
			if (er.getErrorAdditionalInfo() != null && er.getErrorAdditionalInfo().trim().length() > 0) {
				details.append("\n").append(application.getLocalName(er.getErrorAdditionalInfo()));
			}
			if (er.getErrorException() != null) {
				details.append("\n").append(er.getErrorException().getMessage());
			}
			System.out.println(details);
			if (er.getErrorException() != null) er.getErrorException().printStackTrace();
			if (show) {
				final String text = simpleDialog ? message : details.toString();
				Runnable dialog = new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(application.getFrame(), text, application.getLocalName("Error"), JOptionPane.ERROR_MESSAGE);
					}
				};
				// Off the event thread (a worker that the event thread waits for, as the login's) the
				// dialog is shown once the event thread is free.
				if (SwingUtilities.isEventDispatchThread()) dialog.run(); else SwingUtilities.invokeLater(dialog);
			}
		}
		return true;
	}

	/**
	 * A server call was attempted without a session
	 */
	public void processInvalidSession() {
		JOptionPane.showMessageDialog(application.getFrame(),
				application.getLocalName("Not connected to a service - please log in"),
				application.getLocalName("Error"), JOptionPane.ERROR_MESSAGE);
	}

	public void showInformationMessage(String message) {
		JOptionPane.showMessageDialog(application.getFrame(), application.getLocalName(message),
				application.getLocalName("Information"), JOptionPane.INFORMATION_MESSAGE);
	}

}
