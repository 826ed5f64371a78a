/*
 * Runs every accessibility rule over an HTML document and shows the results in a report dialog
 * that keeps itself current. displayReport decides whether content outside the body is checked,
 * builds a checker and opens the dialog with the first results; a document listener then reruns
 * the full check on each edit while the dialog is visible. A check pass refreshes each rule's
 * settings from the configuration, walks the element tree depth first calling every rule on each
 * element, and finally asks every rule for its end-of-document results.
 */
package com.lorvoria.editlive.java2.editor.accessibility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

public class AccessibilityChecker {
    private static final Log log = LogFactory.getLog(AccessibilityChecker.class);
        
    private AccessibilityCheck[] _allTests;
	private AccessibilityCheck[] _tests;

    private String _encoding;
    private boolean _checkingOutsideBody;
    private static HTMLPane _htmlPane;
    private final XMLConfig _config;
    
    public static void displayReport(EditorCommandHandler edCommand, final HTMLPane htmlPane, Frame parentFrame, final String encoding, final LorvoriaHTMLDocument doc) {
        _htmlPane = htmlPane;
        // Returns without showing anything when isIBMLicense is true and a licence object is
        // present but lacks the enterprise edition; a null licence lets the report go ahead.
        if (edCommand.isIBMLicense() && edCommand.getLicense() != null && !edCommand.getLicense().includesEnterpriseEdition(true)) {
            return;
        }
        boolean checkOutsideBody = true;
        String returnBodyOnly = edCommand.getReturnBodyOnly();
		// With returnBodyOnly set to auto, outside-body content is checked only if the head is
		// included; otherwise it is checked unless the setting is "true" in any case, so null or
		// any other value means check outside the body.
		if ("auto".equalsIgnoreCase(returnBodyOnly)) {
			checkOutsideBody = edCommand.isHeadIncluded();
		} else checkOutsideBody =  !("true".equalsIgnoreCase(returnBodyOnly));
		try {
			AccessibilityChecker checker = new AccessibilityChecker(encoding, checkOutsideBody, edCommand.getConfig());
			List errors = checker.checkDocument(doc);
			AccessibilityReportDialog dialog = new AccessibilityReportDialog(edCommand, _htmlPane, parentFrame, errors);
			// The listener keeps this checker, so every recheck reuses the same rule objects,
			// encoding and outside-body flag.
			doc.addDocumentListener(new DocumentRechecker(dialog, checker));
			UIUtils.positionDialog(dialog);
			dialog.setVisible(true);
		} catch (BadLocationException e) {
			log.error("Failed to create accessibility report.", e);
		}
	}
    
	public AccessibilityChecker(String encoding, boolean checkOutsideBody, XMLConfig config) {
		_encoding = encoding;
        _checkingOutsideBody = checkOutsideBody;
        _config = config;
        _allTests = new AccessibilityCheckFactory().getChecks();
        _tests = _allTests;

        _checkingOutsideBody = checkOutsideBody;
	}

	/**
	 * Rule settings are read from the configuration again on every call. The list holds all
	 * per-element results in tree order first, followed by every rule's end-of-document results.
	 */
	public List checkDocument(LorvoriaHTMLDocument doc) throws BadLocationException {
		for (int i = 0; i < _tests.length; i++) {
			_tests[i].updateSettingsFromConfig(_config.getRootConfigItem());
        }
		List errors = new ArrayList();
		Element[] roots = doc.getRootElements();
		for (int i = 0; i < roots.length; i++) {
			checkElement(roots[i], errors);
		}
		for (int i = 0; i < _tests.length; i++) {
			errors.addAll(_tests[i].endDocument(doc, _encoding, _checkingOutsideBody));
        }
		return errors;
	}

	/**
	 * Pre-order recursion: a parent is checked before its children, so per-element errors appear
	 * in document tree order.
	 */
	private void checkElement(Element el, List errors) throws BadLocationException {
		runChecks(el, errors);

		for (int i = 0; i < el.getElementCount(); i++) {
			checkElement(el.getElement(i), errors);
		}
	}

	private void runChecks(Element el, List errors) throws BadLocationException {
		for (int i = 0; i < _tests.length; i++) {
			errors.addAll(_tests[i].checkElement(el, _encoding, _checkingOutsideBody));
        }
	}

    private static final class DocumentRechecker implements DocumentListener {
        private final AccessibilityReportDialog _dialog;
        private final AccessibilityChecker _checker;
        
        public DocumentRechecker(AccessibilityReportDialog dialog, AccessibilityChecker checker) {
            _dialog = dialog;
            _checker = checker;
        }

        public void removeUpdate(DocumentEvent e) {
            recheckDocument(e);
        }

        public void insertUpdate(DocumentEvent e) {
           recheckDocument(e);
        }

        public void changedUpdate(DocumentEvent e) {
           recheckDocument(e);
        }
        
        /**
         * Rechecks only while the dialog is showing; the first edit after it is hidden detaches
         * this listener, so a closed report does no further work on later edits.
         */
        private void recheckDocument(DocumentEvent e) {
            try {
                LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) e.getDocument();
                if (_dialog.isVisible()) {
                    List errors = _checker.checkDocument(doc);
                    _dialog.setErrors(errors);
                } else {
                    doc.removeDocumentListener(this);
                }
            } catch (BadLocationException ex) {
                log.error("Failed to recheck document.", ex);
            }
        }
    }
}
