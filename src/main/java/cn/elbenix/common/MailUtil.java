/*
 * Sends one SMTP message with an HTML body and optional file attachments. It builds a JavaMail
 * Session from the given host, port and auth flag and returns whether sending finished without an
 * exception.
 */
package cn.elbenix.common;

import cn.elbenix.common.bean.V;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailUtil {

	/**
	 * 
	 * @param host
	 * @param port
	 * @param is_auth
	 * @param from
	 * @param passwd
	 * @param subject
	 * @param content
	 * @param attachments
	 * @param emailTo
	 * @return
	 */
	public static boolean sendMail(String host, Integer port, boolean is_auth, final String from, final String passwd, String subject, String content, File[] attachments,
			String... emailTo) {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", host);
		// With is_auth true, the session authenticates with the sender address as user name and
		// passwd as password.
		properties.put("mail.smtp.auth", is_auth ? "true" : "false");
		if (port != null)
			properties.put("mail.smtp.port", port);

		try {
			// Each call gets a Session of its own, so host, port and credentials of this call apply.
			Session session = is_auth ? Session.getInstance(properties, new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(from, passwd);
				}
			}) : Session.getInstance(properties);

			Message message = new MimeMessage(session);

			Address fromAddress = new InternetAddress(from);
			message.setFrom(fromAddress);

			List<Address> addresses = new ArrayList<Address>();
			for (String email : emailTo) {
				// An address that cannot be parsed throws here; the catch below turns that into a
				// false result.
				addresses.add(new InternetAddress(email));
			}
			message.setRecipients(Message.RecipientType.TO, addresses.toArray(new Address[addresses.size()]));

			message.setSubject(subject);

			message.setSentDate(new Date());

			Multipart m = new MimeMultipart();

			BodyPart bp = new MimeBodyPart();
			// The body is sent as HTML and declared as gb2312.
			bp.setContent(content, "text/html; charset=gb2312");
			m.addBodyPart(bp);

			// The multipart is attached before the attachment parts are added; they still go out
			// because the message holds this same Multipart object.
			message.setContent(m);

			if (attachments != null) {
				for (File file : attachments) {
					MimeBodyPart mbpFile = new MimeBodyPart();
					FileDataSource fileDataSource = new FileDataSource(file);
					mbpFile.setDataHandler(new DataHandler(fileDataSource));
					// 中文文件名由javax.mail自行编码(RFC 2231)
					mbpFile.setFileName(fileDataSource.getName());
					m.addBodyPart(mbpFile);
				}
			}

			Transport.send(message);

			return true;
		} catch (Exception e) {
			// Any failure, from address parsing to the SMTP exchange, is logged and reported only
			// as false.
			V.logger.error("Email Send Error", e);
		}
		return false;
	}

}
