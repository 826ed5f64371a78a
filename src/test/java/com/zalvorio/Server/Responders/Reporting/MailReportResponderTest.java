package com.zalvorio.Server.Responders.Reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.Reporting.MailReportRequest;
import com.zalvorio.ClientServer.RequestResponse.Reporting.MailReportResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBConnectionTest;
import com.zalvorio.Server.Responders.ClientPipe;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A report e-mailed as the server sends it (MailReportRequest: MailReportResponder, the core data
 * source's emailReport, ReportDistribute.sendMail and SendMail), through the mail session named by
 * the shipped parameters, to an SMTP server on this machine (GreenMail). The server starts as in
 * DBConnectionTest, whose JNDI gives the mail session.
 */
public class MailReportResponderTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DBConnectionTest.startServer();
	}

	@Test
	public void aMailedReportArrivesWithTheReportAttached() throws Exception {
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		Application application = Application.getInstance();
		DBConnection connection = application.createConnection();
		try {
			Report report = new Report("JUNITMAIL");
			report.setReportData(new ReportData(report, new ArrayList<ReportPageData>()));
			MailReportResponse sent = (MailReportResponse)new MailReportResponder().processRequest(
					ClientPipe.sent(new MailReportRequest(report, "planner@localhost", Arrays.asList("fwo"), "The figures")),
					application, connection, Locale.US, new Session(1, application.getUserNoPassword(new User("ADMIN", ""))));
			assertTrue(sent.isMailSendOK());

			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("planner@localhost", mail.getAllRecipients()[0].toString());
			// ADMIN has no e-mail address: the sender is mail.fromAddress
			assertEquals("fmw@localhost", ((InternetAddress)mail.getFrom()[0]).getAddress());
			BodyPart attached = ((Multipart)mail.getContent()).getBodyPart(1);
			assertEquals("JUNITMAIL.fwo", attached.getFileName());
			Report read = (Report)new ObjectInputStream(new GZIPInputStream(attached.getInputStream())).readObject();
			assertEquals("JUNITMAIL", read.getReportId());
		} finally {
			connection.close();
			smtp.stop();
		}
	}
}
