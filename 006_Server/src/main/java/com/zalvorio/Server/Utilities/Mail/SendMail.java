/*
 * Sends e-mail through JavaMail sessions. sendSimple takes a SimpleMailMessage, looks up its
 * session by JNDI name through createMailSession, resolves the sender and sends one text/plain
 * message, logging failures instead of throwing. The instance method sendMail builds a multipart
 * SMTP message on a session the caller supplies, skips invalid recipients and appends attachments
 * through addAttachments. Both paths choose the sender with getFromAddress, so the application's
 * mail parameters govern the From address either way.
 */
package com.zalvorio.Server.Utilities.Mail;

import com.zalvorio.Server.Application;
import com.sun.mail.smtp.SMTPMessage;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.TransportAdapter;
import javax.mail.event.TransportEvent;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SendMail extends TransportAdapter {

    public static void sendSimple(Application application, SimpleMailMessage message) throws Exception {

        try {
            // With no recipients nothing is sent and no session lookup happens.
            if (message.getToAddresses().size() == 0) {
                return;
            }

            Session mailer = createMailSession(application, message.getMailSession());

            // createMailSession returns null instead of throwing when the lookup fails, so this
            // check is what stops the send.
            if (mailer == null) {
                application.log("Failed to create mail session " + message.getMailSession());
                return;
            }

            Message mailMessage = new MimeMessage(mailer);
            mailMessage.setFrom(getFromAddress(application, message.getFromAddress()));

            InternetAddress[] ia = new InternetAddress[message.getToAddresses().size()];

            // Every stored address is converted with no validity filter; a malformed one makes the
            // constructor throw, and the catch below logs it, so no recipient gets the message.
            int i = 0;
            for (Iterator<String> it = message.getToAddresses().iterator(); it.hasNext();) {
                String sadr = it.next();
                ia[i] = new InternetAddress(sadr);
                i++;
            }

            mailMessage.setRecipients(Message.RecipientType.TO, ia);

            mailMessage.setSubject(message.getSubject());
            mailMessage.setContent(message.getContent(), "text/plain");
            Transport.send(mailMessage);

        } catch (Exception ex) {
            // Lookup, address and transport failures all end here and are only logged, so callers
            // get no exception for them.
            application.log(ex);
        }
    }

    public static Session createMailSession(Application application, String jndiMailSession) {

        try {

            Context init = new InitialContext();
            // The cast expects the JNDI name to be bound to a javax.mail.Session; any other
            // binding throws and ends in the null return below.
            Session session = (Session) init.lookup(jndiMailSession);

            // Both timeouts are written into the session's Properties, where the SMTP provider
            // reads them as milliseconds.
            session.getProperties().put("mail.smtp.timeout", "360000");
            session.getProperties().put("mail.smtp.connectiontimeout", "360000");

            return session;

        } catch (Exception ex) {
            application.log(ex);
            return null;
        }
    }

    /**
     * Send mail
     *
     * @param session to use for e-mail sending
     * @param from: e-mail address of sender
     * @param recipients: list of addresses for recipients
     * @param subject: subject of e-mail
     * @param messageBody - body of e-mail (plain text)
     * @throws MessagingException
     * @throws AddressException
     * @throws NamingException
     * @throws IOException
     */
    public void sendMail(Application application, Session session, String from, String[] recipients, String subject,
            String messageBody, List<Attachment> attachments) throws MessagingException, AddressException,
            NamingException, IOException {

        SMTPMessage message = new SMTPMessage(session);

        InternetAddress ifrom = getFromAddress(application, from);
        
        message.setFrom( ifrom );

        for (String to : recipients) {

            // Recipients are trimmed before validation, and any that fail are skipped without
            // notice, so an input array of only bad addresses leaves the message with no TO
            // recipients.
            if (!isAddressValid(to.trim()))
                continue;

            message.addRecipient(Message.RecipientType.TO,
                    new InternetAddress(to.trim()));
        }

        message.setSubject(subject);

        message.setSentDate(new Date());
        message.setHeader("X-FMWw-Mailer", new Date().toString());

        message.setNotifyOptions(6);
        // With partial sending enabled, the message still goes to the recipients the server
        // accepts when it rejects others.
        message.setSendPartial(true);
        // The envelope sender and mail.smtp.from both carry the resolved From address, so bounces
        // return to that same address; the property stays on the session for later messages.
        message.setEnvelopeFrom(ifrom.getAddress());

        session.getProperties().put("mail.smtp.from", ifrom.getAddress());
        message.setReturnOption(SMTPMessage.RETURN_HDRS);

        // The text part is added first, so every attachment follows it in the multipart.
        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setText(messageBody);

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);

        // An empty list leaves a multipart holding only the text part.
        addAttachments(attachments, multipart);
        message.setContent(multipart);
        
        // The Content-ID is the current time in milliseconds in angle brackets, for example
        // "<1000>" at 1000 ms, so two messages built in the same millisecond share it.
        message.setContentID("<" + Long.toString(new Date().getTime()) + ">");

        Transport.send(message);

    }

    /**
     * Add attachments
     *
     * @param attachments
     * @param multipart
     * @throws MessagingException
     * @throws AddressException
     */
    private void addAttachments(List<Attachment> attachments,
            Multipart multipart) throws MessagingException, AddressException {

        for (Attachment attachment : attachments) {

            String filename = attachment.getFileName();
            String mimeType = attachment.getMimeType();
            byte[] bytes = attachment.getBytes();

            // Each attachment becomes its own part, served from its in-memory bytes with the given
            // MIME type and labelled with the given file name.
            MimeBodyPart attachmentBodyPart = new MimeBodyPart();

            DataSource source = new ByteArrayDataSource(bytes, mimeType);
            attachmentBodyPart.setDataHandler(new DataHandler(source));
            attachmentBodyPart.setFileName(filename);
            multipart.addBodyPart(attachmentBodyPart);
        }
    }

    /**
     * Checks whether the given string is a non-empty, valid e-mail address.
     *
     * @return true if the address is valid
     */
    private static boolean isAddressValid(String address) {

        // Null, empty and whitespace-only strings are rejected before any parsing.
        if (address == null || address.trim().length() == 0) {
            return false;
        }

        // Any exception from parsing or from the stricter validate check counts as invalid.
        try {
            InternetAddress ia = new InternetAddress(address);
            ia.validate();

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Holds one attachment's bytes, file name and MIME type; the byte array is stored and returned
     * as given.
     */
    public static final class Attachment {

        private byte[] bytes;
        private String fileName;
        private String mimeType;

        public Attachment(byte[] bytes, String fileName, String mimeType) {
            this.bytes = bytes;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }

        public byte[] getBytes() {
            return this.bytes;
        }

        public String getFileName() {
            return this.fileName;
        }

        public String getMimeType() {
            return this.mimeType;
        }
    }

    private static InternetAddress getFromAddress

        (Application application, String from)
            throws AddressException {

        // The configured sender is tried first when the parameters force it or when the given
        // address is invalid, but only if it validates. For example, with forcing on, an invalid
        // configured address and a valid given one, the given one is returned.
        if (application.getParameters().getMailParameters().isForceFromAddress()
                || ! isAddressValid(from)) {

            String ffrom = application.getParameters().getMailParameters().getFromAddress();

            if (isAddressValid(ffrom)) {
                return new InternetAddress(ffrom);
            }
        }

        if (isAddressValid(from)) {
            return new InternetAddress(from);
        }

        // This fixed address is the last resort, reached only when neither the configured nor the
        // given address validates.
        return new InternetAddress("support@vendor.example");
    }

    @Override
    public void messageDelivered(TransportEvent transportEvent) {
    }

    @Override
    public void messageNotDelivered(TransportEvent transportEvent) {
    }

    @Override
    public void messagePartiallyDelivered(TransportEvent transportEvent) {
    }
    
}
