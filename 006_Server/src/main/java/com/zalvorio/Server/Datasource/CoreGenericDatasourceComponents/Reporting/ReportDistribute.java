package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistribution;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionPage;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;
import com.zalvorio.ClientServer.Data.Reporting.File.ReportFileManager;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Managers.Translator;
import com.zalvorio.Server.Utilities.Mail.SendMail;
import com.zalvorio.Server.Utilities.Mail.SendMail.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.mail.Session;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Component of the core data source that offers utlity methods used to distribute a report via file or e-mail.
 * 
 */
public class ReportDistribute {

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Public methods. 
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	/**
	 * Submit a report for possible distribution as file and/or e-mail.
	 * @param application Parent application.
	 * @param report Report.
	 * @param reportData Report view data associated with the report.
	 * @param user User executing the report distribution.
	 * @return List of messages to return.
	 */
	public List<String> distributeReport(Application application, Report report, ReportData reportData, User user) {
		List<String> messages = new ArrayList<String>();
		Locale locale = application.getLocaleManager().getDefaultServerLocale();
		Translator translator = new Translator(application, locale);
		Session session = null;
		// One mail session is shared by all targets. If it cannot be created, each e-mail target
		// still runs and reports a failure, because sendMail returns false for a null session.
		if(report.getReportDefinition().getReportDistribution().isEMail()) {
			String mailSession = application.getParameters().getMailParameters().getMailSession();
			session = SendMail.createMailSession(application, mailSession);
			if(session == null) {
				application.log("Failed to create mail session for " + mailSession);
				messages.add(translator.getLocalName("Failed to create mail session") + " " + mailSession);
			}
		}
		// Sorts the definition's own target list in place, so targets are handled, and messages
		// listed, in their natural order.
		Collections.sort(report.getReportDefinition().getReportDistribution().getTargets());
		for(ReportDistributionTarget target : report.getReportDefinition().getReportDistribution().getTargets()) {
			if(target.isValidTarget() == false)
				continue;
			List<ReportDistributionPage> distPages = report.getReportDefinition().getReportDistribution().getPagesForTarget(target);
			List<ReportPageData> targetPages = getReportPageDataForTarget(distPages, reportData.getPages());
			if(targetPages.isEmpty())
				continue;
			// Swaps in a ReportData holding only this target's pages, so the file writers and the
			// mail attachments render just those pages.
			report.setReportData(new ReportData(report, targetPages));
			List<String> suffixes = new ArrayList<String>();
			ReportDistribution distribution = report.getReportDefinition().getReportDistribution();
			if(distribution.isFormatFWW())
				suffixes.add("fww");
			if(distribution.isFormatFWO())
				suffixes.add("fwo");
			if(distribution.isFormatXML())
				suffixes.add("xml");
			if(distribution.isFormatPDF())
				suffixes.add("pdf");
			if(distribution.isFormatXLS())
				suffixes.add("xls");
			if(distribution.isFormatXLSX())
				suffixes.add("xlsx");
			// A blank file location skips file output for this target. E-mail below is decided
			// independently, so one target can get both.
			if(target.getFileLocation().trim().length() > 0) {
				boolean ret = saveAsFile(application, report, target, suffixes);
				if(ret)
					messages.add(translator.getLocalName("Files(s) distributed for") + " " + target.getUser());
				else
					messages.add(translator.getLocalName("Files(s) distribution failed for") + " " + target.getUser());
			}
			if(target.getEMail().trim().length() > 0) {
				boolean ret = sendMail(application, report, target, report.getReportDefinition().getReportDistribution().getNote(), suffixes, user, session);
				if(ret)
					messages.add(translator.getLocalName("Files(s) e-mailed for") + " " + target.getUser());
				else
					messages.add(translator.getLocalName("Files(s) e-mail failed for") + " " + target.getUser());
			}
		}
		// The per-target data is cleared rather than restored, so afterwards the report holds no
		// ReportData, not the full one passed in.
		report.setReportData(null);
		return messages;
	}
	

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Private methods. 
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * Determine which report pages of reportPages should be distributd to an individual distribution target, as specifed in distPages (selected tree views and/or accounts.) 
	 * @param distPages Selected distribution tree views, accounts and/or dimension user objects for a single target.
	 * @param reportPages All possible report pages.
	 * @return List of report pages that should be distributed to the target.
	 */
	private List<ReportPageData> getReportPageDataForTarget(List<ReportDistributionPage> distPages, List<ReportPageData> reportPages) {
		ArrayList<ReportPageData> targetPages = new ArrayList<ReportPageData>();
		for(ReportPageData reportPage : reportPages) {
			for(ReportDistributionPage distPage : distPages) {
				// Selection types 0 and 1 match distribution pages of type 1 by element item. Type
				// 2 matches type 0 by tree node. Any other type never matches.
				switch(reportPage.getPageSelectionType()) {
					case 0 : 
					case 1 :
						// page selected by element item
						if(distPage.getType() == 1 && distPage.getElementItem().equals(reportPage.getElementItem()))	
							targetPages.add(reportPage);
						break;
					case 2 :
						// page selected by tree node
						if(distPage.getType() == 0 && distPage.getTreeNode().equals(reportPage.getTreeNode()))
							targetPages.add(reportPage);
						break;					
				}
			}
		}
		return targetPages;
	}

	/**
	 * Save the report as one or more files (distribution settings for a single target.) 
	 * @param application Parent application.
	 * @param report Report data to save.
	 * @param target Target file in ReportDefinition.ReportDistribution.
	 * @param suffixes File name suffixes of distribution file(s).
	 * @return True if all files successfully saved, false otherwise.
	 */
	private boolean saveAsFile(Application application, Report report, ReportDistributionTarget target, List<String> suffixes) {
		boolean retx = true;
		// Every suffix is attempted even after a failure. The result is false if any single file
		// failed.
		for(String suffix : suffixes) {
			ReportDistribution distribution = report.getReportDefinition().getReportDistribution();
			String filePath = createPath(distribution.getBaseFileLocation(), target.getFileLocation(), suffix);
			boolean ret = false;
			// Any path starting with "ftp" in any letter case is uploaded over FTP. Everything
			// else is written to the file system.
			if(filePath.toLowerCase().indexOf("ftp") == 0)
				ret = saveToFTP(application, report, filePath, suffix);
			else
				ret = saveToFile(application, report, filePath, suffix);
			if(!ret)
				retx = false;
		}
		return retx;
	}
	
	/**
	 * Create file output stream for writing. 
	 * @param application - Parent application.
	 * @param filePath Full path of file.
	 * @return File output stream, or null if cannot be created. 
	 */
	private OutputStream getFileOutputStream(Application application, String filePath) {
		try {
			File file = new File(filePath);
			File folder = file.getParentFile();
			// Creates missing parent folders first, because createNewFile fails when the folder
			// does not exist.
			if(!folder.exists())
				folder.mkdirs();
			file.createNewFile();
			if(!file.canWrite())
				return null;
			// An existing file at this path is truncated and overwritten.
			return new FileOutputStream(new File(filePath));
		} catch (Exception ex) {
			application.log(ex);
		}
		return null;
	}

	/**
	 * Create FTP output stream for writing. 
	 * @param application - Parent application.
	 * @param filePath Full path of file.
	 * @return FTP output stream, or null if cannot be created.
	 */
	private OutputStream getFTPOutputStream(Application application, String filePath, FTPClient ftp) {
		try {
			URL url = new URL(filePath);
			String host = url.getHost();
			int port = url.getPort();
			String remotePath = url.getPath();
			String userInfoText = url.getUserInfo();
			// The user info must split into exactly two parts ("user:pass"). Any other shape,
			// including a password with a colon in it, means no login is attempted.
			String[] userInfo = userInfoText == null ? new String[0] : userInfoText.split(":");
			String userName = null;
			String password = null;
			if(userInfo.length == 2) {
				userName = userInfo[0];
				password = userInfo[1];
			}
			// getPort() is -1 when the URL gives no port, so the client's default FTP port is
			// used.
			if(port == -1)
				ftp.connect(host);
			else
				ftp.connect(host, port);
			int reply = ftp.getReplyCode();
			// The connect reply has to be checked explicitly, since a refusal here does not throw.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				return null;
			}
			if(userName != null && password != null)
				ftp.login(userName, password);
			// Binary type, so PDF/XLS bytes are not altered by ASCII line-ending conversion.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
			// 10 * 60 * 1000 = 600000 ms, a 10-minute data timeout.
			ftp.setDataTimeout(10 * 60 * 1000);
			// Returns null when the server does not accept the transfer; the caller treats that as
			// failure.
			OutputStream os = ftp.storeFileStream(remotePath);
			return os;
		} catch (Exception ex) {
			application.log(ex);
			return null;
		}
	}
	
	/**
	 * Save the report to the file system as one file of a specifed suffix.
	 * @param application Parent application.
	 * @param report Report data to save.
	 * @param filePath Full path of file.
	 * @param suffix File format for report
	 * @return True if file saved, false otherwise.
	 */
	private boolean saveToFile(Application application, Report report, String filePath, String suffix) {
		try {
			OutputStream os = getFileOutputStream(application, filePath);
			if(os == null)
				return false;
			Locale locale = application.getLocaleManager().getDefaultServerLocale();
			Translator translator = new Translator(application, locale);
			return new ReportFileManager(translator, report).saveFile(os, suffix);
		} catch (Exception ex) {
			application.log(ex);
		}
		return false;
	}

	/**
	 * Save the report to an FTP location as one file of a specifed suffix.
	 * @param application Parent application.
	 * @param report Report data to save.
	 * @param filePath Full FTP URL of file.
	 * @param suffix File format for report
	 * @return True if file saved, false otherwise.
	 */
	private boolean saveToFTP(Application application, Report report, String filePath, String suffix) {
		try {
			FTPClient ftp = new FTPClient();
			OutputStream os = getFTPOutputStream(application, filePath, ftp);
			if(os == null)
				return false;
			Locale locale = application.getLocaleManager().getDefaultServerLocale();
			Translator translator = new Translator(application, locale);
			boolean ret = new ReportFileManager(translator, report).saveFile(os, suffix);
			// The data stream must be closed before completePendingCommand, otherwise that call
			// waits for a transfer that never ends.
			os.close();
			// Confirms the server actually finished storing the file; saveFile succeeding alone is
			// not enough.
			if(!ftp.completePendingCommand())
				ret = false;
			ftp.logout();
			ftp.disconnect();
			return ret;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Combine root and path into a file path with the given suffix as extension; a leading "//" becomes a UNC prefix.
	 */
	private String createPath(String root, String path, String suffix) {
		// Backslashes become slashes. Example: root "C:\Reports\", path "sub\file.txt", suffix
		// "PDF" gives "C:/Reports/sub/file.pdf".
		String pathx = new String(path.trim().replace("\\", "/"));
		String rootx = new String(root.trim().replace("\\", "/"));
		// An empty path yields "" even when a root is set; callers use this to mean "no file".
		if(pathx.length() == 0)
			return "";
		int i = pathx.lastIndexOf(".");
		// Only a dot after the last slash counts as an extension, so "dir.v2/file" keeps its name
		// and just gets the suffix.
		if(i >= 0 && i > pathx.lastIndexOf("/"))
			pathx = pathx.substring(0, i);
		pathx = pathx + "." + suffix.toLowerCase();
		if(rootx.length() == 0) {
			if(pathx.indexOf("//") == 0)
				pathx = "\\\\" + pathx.substring(2);
			return pathx;
		}
		// Trailing slashes on the root and leading slashes on the path are trimmed so exactly one
		// slash joins them.
		while(rootx.length() > 0 && rootx.charAt(rootx.length() - 1) == '/')
			rootx = rootx.substring(0, rootx.length() - 1);
		while(pathx.length() > 0 && pathx.charAt(0) == '/')
			pathx = pathx.substring(1);
		String fullPath = rootx + "/" + pathx;
		if(fullPath.indexOf("//") == 0)
			fullPath = "\\\\" + fullPath.substring(2);
		return fullPath;
	}
	
	private boolean sendMail(Application application, Report report, ReportDistributionTarget target, String note, List<String> suffixes, User fromUser, Session session) {
		if(session == null)
			return false;
		Locale locale = application.getLocaleManager().getDefaultServerLocale();
		Translator translator = new Translator(application, locale);
		String from = application.getUserNoPassword(fromUser).getUserEMail();
		// Several recipients are separated by ';'.
		String[] recipients = target.getEMail().split(";");
		String subject = translator.getLocalName("FMW Report Distribution") + " - " + report.getReportId();
		// The page title is added to the subject only when exactly one page is being sent.
		if(report.getReportData().getPages().size() == 1) {
			String pageTitle = report.getReportData().getPages().get(0).getRoot().getRowDescription();
			subject += " (" + pageTitle + ")";
		}
		StringBuilder messageBody = new StringBuilder();
		String ls = System.getProperty("line.separator");
		messageBody.append(translator.getLocalName("Date Distributed:")).append(" ").append(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale).format(new Date())).append(ls);
		messageBody.append(translator.getLocalName("Report Id:")).append(" ").append(report.getReportId()).append(ls);
		if(report.getComment().trim().length() > 0)
			messageBody.append(ls).append(translator.getLocalName("Report Description:")).append(" ").append(report.getComment()).append(ls);
		if(note.trim().length() > 0)
			messageBody.append(ls).append(translator.getLocalName("Distribution Description:")).append(" ").append(note).append(ls);
		if(target.getNote().trim().length() > 0)
			messageBody.append(ls).append(translator.getLocalName("Distribution Note:")).append(" ").append(target.getNote()).append(ls);
		if(suffixes.contains("fwo") || suffixes.contains("fww"))
			messageBody.append(ls).append(translator.getLocalName("Viewer:")).append(" ").append(translator.getLocalName("http://www.vendor.example/files/FMWWebReportViewer.exe")).append(ls);
		ReportDistribution distribution = report.getReportDefinition().getReportDistribution();
		// Attachments are rendered again in memory, separately from any files saved for this
		// target. Attachment names follow the target's file location, or reportId.suffix when it
		// is blank.
		List<Attachment> attachments = getAttachments(application, report, suffixes, distribution.getBaseFileLocation(), target.getFileLocation());
		try {
			new SendMail().sendMail(application, session, from, recipients, subject, messageBody.toString(), attachments);
		} catch (Exception ex) {
			application.log(ex);
			return false;
		}
		return true;
	}
	
	/**
	 * Builds its own mail session per call and mails whatever ReportData the report currently
	 * holds, so the caller must set that first.
	 */
	public boolean sendMail(Application application, Locale locale, Report report, String fromEMail, String toEMails, List<String> suffixes, String message) {
		Translator translator = new Translator(application, locale);
		String[] recipients = toEMails.split(";");
		String subject = translator.getLocalName("FMW Report") + " - " + report.getReportId();
		if(report.getReportData().getPages().size() == 1) {
			String pageTitle = report.getReportData().getPages().get(0).getRoot().getRowDescription();
			subject += " (" + pageTitle + ")";
		}
		String mailSession = application.getParameters().getMailParameters().getMailSession();
		Session session = SendMail.createMailSession(application, mailSession);
		if(session == null) {
			application.log("Failed to create mail session for " + mailSession);
			return false;
		}
		// Empty root and location mean attachments are always named reportId.suffix.
		List<Attachment> attachments = getAttachments(application, report, suffixes, "", "");
		String ls = System.getProperty("line.separator");
		// The viewer line is added only for the fwo/fww formats.
		if(suffixes.contains("fwo") || suffixes.contains("fww"))
			message = new StringBuilder(message).append(ls).append(ls).append(translator.getLocalName("Viewer:")).append(" ").append(translator.getLocalName("http://www.vendor.example/files/FMWWebReportViewer.exe")).append(ls).toString();
		try {
			new SendMail().sendMail(application, session, fromEMail, recipients, subject, message, attachments);
		} catch (Exception ex) {
			application.log(ex);
			return false;
		}
		return true;
	}
	
	private List<Attachment> getAttachments(Application application, Report report, List<String> suffixes, String fileRoot, String fileLocation) {
		List<Attachment> attachments = new ArrayList<Attachment>();
		for(String suffix : suffixes) {
			String filePath = createPath(fileRoot, fileLocation, suffix);
			String fileName = "";
			if(filePath.length() == 0)
				fileName = report.getReportId() + "." + suffix;
			else
				fileName = new File(filePath).getName();
			// Suffixes without a specific entry are sent as application/binary.
			String mimeType = "application/binary";
			if(suffix.equals("fwo"))
				mimeType = "application-x/vnd.fmw-web-fwo";
			if(suffix.equals("fww"))
				mimeType = "application-x/vnd.fmw-web-fww";
			if(suffix.equals("xls"))
				mimeType = "application/vnd.ms-excel";
			if(suffix.equals("xlsx"))
				mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			if(suffix.equals("pdf"))
		 		mimeType = "application/pdf";
			if(suffix.equals("xml"))
		 		mimeType = "application/xml";
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				Locale locale = application.getLocaleManager().getDefaultServerLocale();
				Translator translator = new Translator(application, locale);
				// A format that fails to render or renders to zero bytes is left out. The mail is
				// still sent without it.
				if(new ReportFileManager(translator, report).saveFile(os, suffix)) {
					byte[] bytes = os.toByteArray();
					if(bytes != null && bytes.length != 0) {
						Attachment attachment = new Attachment(bytes, fileName, mimeType);
						attachments.add(attachment);
					}
				}
			} catch (Exception ex) {
				application.log(ex);
			}
		}
		return attachments;
	}
}
