/*
 * Shows a modal option-pane dialog that holds a progress bar and one button, and moves that bar as
 * a background stream is read. The bar stays indeterminate until setContentLength gives it a
 * maximum. setValue and dispose pass their work to the Swing event thread through invokeLater, so
 * a download thread can call them. showDialog blocks until the dialog closes, and
 * isDownloadComplete then reads the pane's value to tell a close by dispose from a close by the
 * user.
 */
package com.lorvoria.editlive.java2.editor.cache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.languages.Languages;

import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class BackgroundProgressMonitor {
	private static final Log log = LogFactory.getLog(BackgroundProgressMonitor.class);
	/**
	 * Label of the single button placed beside the progress bar in the pane's options.
	 */
	private static final String BUTTON_NAME = Languages.getString(1445);
	private JProgressBar _progressMonitor;
	private JDialog _dialog;
	private JOptionPane _optionPane;

	
	public BackgroundProgressMonitor() {
		_progressMonitor = new JProgressBar();
		_progressMonitor.setIndeterminate(true);		
	}

	/**
	 * Initialises the underlying progress dialog that is presented to the user.
	 * @param parent the parent the dialog will be centrally alligned to
	 * @param title the title of the dialog
	 * @param msg the message shown at the top of the dialog
	 */
	private void initDialog(JComponent parent, String title, String msg) {
		// Creating the pane and dialog under the same lock that dispose holds means dispose sees
		// either no dialog or a fully created one.
		synchronized (this) {
			_optionPane = new JOptionPane(msg,
				JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION,
				null,
				new Object[] { _progressMonitor, BUTTON_NAME });
			_dialog	= _optionPane.createDialog(parent, title);
		}
		log.debug("Show progress monitor dialog");
		// This is a blocking call.
		_dialog.setVisible(true);
	}

	public void setContentLength(long contentLength) {		
		_progressMonitor.setIndeterminate(false);
		_progressMonitor.setMaximum(getValueAsInt(contentLength));
	}

	public InputStream startMonitoringStream(InputStream in) {
		return (new BackgroundProgressMonitorInputStream(in, this));		
	}
		
	public void showDialog(JComponent parent, String title, String msg) {
		initDialog(parent, title, msg);
	}

	public void setValue(final long bytesRead) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_progressMonitor.setValue(getValueAsInt(bytesRead));
			}
		});
	}

	/**
	 * Clamps lengths that do not fit in an int, so 3,000,000,000 becomes 2147483647 instead of
	 * wrapping to a negative value.
	 */
	private int getValueAsInt(long number) {
		int value;
		if (number > Integer.MAX_VALUE) {
			value = Integer.MAX_VALUE;
		} else {
			value = (int)number;
		}
		return value;
	}

	public synchronized void dispose() {
		log.debug("Should close dialog.");
		// If the dialog was never shown, there is nothing to close and the call does nothing.
		if (_dialog != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					log.debug("Actually disposing of dialog.");
					_dialog.dispose();
				}
			});
		}
	}
	/**
	 * The pane's value stays UNINITIALIZED_VALUE when the dialog is closed by dispose. Pressing
	 * the button or closing the window sets a different value.
	 */
	public boolean isDownloadComplete(){
			return (_optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE);
	}
}
