/*
 * Sends an Email over SMTP with JavaMail, using server settings stored by name in a parameter map.
 * Callers first call setParameter for the five keys declared at the bottom, and setProperties if
 * they use the overload that reads recipients from properties. send builds a multipart message
 * with the body first and one part per attachment, connects, sends and always closes the
 * transport. Each failure path sets the email's result to -1 and returns a Return carrying -1 and
 * a message.
 */
package com.soldenix.cdolib.comm;

import com.soldenix.cdolib.base.PropertiesExt;
import com.soldenix.cdolib.base.Return;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

public class EmailService {
	/**
	 * send casts these values to String, so the SMTP keys must hold Strings or the cast throws
	 * before any result is set.
	 */
	public void setParameter(String strName, Object objValue) {
		hmParameter.put(strName, objValue);
	}

	public Object getParameter(String strName) {
		return hmParameter.get(strName);
	}

	/**
	 * Only send(Email, String) reads this, so it must be set before that overload is called.
	 */
	public void setProperties(PropertiesExt prop) {
		this.prop = prop;
	}

	public Return send(Email email) {
		String strSMTPServer = (String) hmParameter.get(SMTPSERVER);
		String strSMTPPort = (String) hmParameter.get(SMTPPORT);
		String strSMTPUserName = (String) hmParameter.get(SMTPUSERNAME);
		String strSMTPPassword = (String) hmParameter.get(SMTPPASSWORD);
		String strSMTPAuthFlag = (String) hmParameter.get(SMTPAUTHFLAG);

		// The port is not required: a null or non-numeric port makes parseInt throw, the catch
		// keeps 25, so "587" gives 587 and null gives 25.
		if (strSMTPServer == null || strSMTPUserName == null
				|| strSMTPPassword == null || strSMTPAuthFlag == null) {
			email.setResult(-1);
			return Return.valueOf(-1, "System parameter not set");
		}
		int nSMTPPort = 25;
		try {
			nSMTPPort = Integer.parseInt(strSMTPPort);
		} catch (Exception e) {
		}

		Properties props = new Properties();
		props.put("mail.smtp.host", strSMTPServer);	  
		props.put("mail.smtp.port", nSMTPPort);		
		// The flag is passed through as a string, so "true" turns SMTP authentication on.
		props.put("mail.smtp.auth", strSMTPAuthFlag);

		Session sess = Session.getInstance(props);
		sess.setDebug(false);
		MimeMessage message = new MimeMessage(sess);
		Transport transport = null;
		try {
			// A malformed sender address throws here and lands in the outer catch, which logs it
			// and returns -1 with the exception text.
			InternetAddress iaFromAddress = new InternetAddress(email.getFrom());
			if (email.getFromName() != null
					&& email.getFromName().length() > 0)
				iaFromAddress.setPersonal(email.getFromName(), "utf-8");
			message.setFrom(iaFromAddress);

			// A bad address aborts the send only when it is the sole recipient. With several, its
			// slot stays null and is filtered out below, and the result is set to -1. For example,
			// three addresses with the second bad send to the other two, mark the email -1, yet
			// still return Return.OK.
			InternetAddress[] iaToAddress = new InternetAddress[email
					.getToCount()];
			for (int i = 0; i < iaToAddress.length; i++) {
				try {
					iaToAddress[i] = new InternetAddress(email.getTo(i));
					
				} catch (AddressException e) {
					if (iaToAddress.length == 1) {
						email.setResult(-1);
						return Return.valueOf(-1, "To email address error:"+ email.getTo(i));
					}
					email.setResult(-1);
				}
			}
			message.setRecipients(Message.RecipientType.TO, java.util.Arrays.stream(iaToAddress).filter(java.util.Objects::nonNull).toArray(InternetAddress[]::new));

			message.setSubject(email.getSubject(), "utf-8");



			message.setSentDate(new Date());
			// The body part goes in first so attachments follow it in order.
			Multipart mm = new MimeMultipart();
			BodyPart mdp = new MimeBodyPart();
			mdp.setContent(email.getContent(), email.getContentType());
			mm.addBodyPart(mdp);

			for (int i = 0; i < email.getAttachedFileCount(); i++) {
				String strAttachedFile = email.getAttachedFile(i);				
			
				if (strAttachedFile == null
						|| strAttachedFile.trim().length() == 0)                                                
					continue;
				// The scheme is matched anywhere in the string, and the part name is whatever
				// follows the last slash, so a string ending in /docs/report.pdf is attached as
				// report.pdf.
				if (strAttachedFile.indexOf("http://") != -1
						|| strAttachedFile.indexOf("https://") != -1) {
					String strFileName = strAttachedFile
							.substring(strAttachedFile.lastIndexOf("/") + 1);

					try {
						mdp = new MimeBodyPart();
						// Only a malformed URL fails here; reading the URL's data happens when the
						// message is written during sending, so fetch errors reach the outer
						// catch.
						URLDataSource uds = new URLDataSource(new URL(
								strAttachedFile));

						DataHandler dhd = new DataHandler(uds);
						mdp.setFileName(strFileName);
						mdp.setDataHandler(dhd);
						mm.addBodyPart(mdp);
					} catch (MalformedURLException e) {
						email.setResult(-1);

						return Return.valueOf(-1, "Invalid attached file");
					}
				} else {
					
					File file = new File(strAttachedFile);
					
					// One missing local file aborts the whole send before anything is transmitted.
					if (!file.exists()) {
						email.setResult(-1);
						return Return.valueOf(-1, "Attached file not exists");
					}
					mdp = new MimeBodyPart();
					FileDataSource fds = new FileDataSource(strAttachedFile);
					
					DataHandler dhd = new DataHandler(fds);

					try {

						// encodeWord encodes non-ASCII file names as a MIME encoded-word so mail
						// clients can show them.
						mdp.setFileName(MimeUtility.encodeWord(file.getName()));
						mdp.setDataHandler(dhd);
						mm.addBodyPart(mdp);

					} catch (UnsupportedEncodingException e) {
						email.setResult(-1);
						return Return.valueOf(-1, "Invalid attached file");
					}
				}
			}
			message.setContent(mm);
			// saveChanges updates the message headers from the content set above before the
			// transport writes it.
			message.saveChanges();

			 transport = sess.getTransport("smtp");
			 // Credentials are passed on every connect, whatever the auth flag says.
			 transport.connect(strSMTPServer, strSMTPUserName, strSMTPPassword);
			 transport.sendMessage(message, message.getAllRecipients());
			 message.getMessageID();
			 }
		 catch(Exception e){
			 // Any other failure, including connection, authentication and delivery errors, ends
			 // here with the exception message as the returned text.
			 logger.error("Send mail failed: " + e.getMessage(), e);
			 email.setResult(-1);
			 return Return.valueOf(-1, e.getMessage());
			 }
		finally{
			// transport stays null if failure came before getTransport; errors on close are
			// swallowed so they cannot replace the result already chosen.
			if(transport!= null){
				 try
				 {transport.close();} catch (Exception ex){}
			}
		}
		return Return.OK;
	}
		

	public Return send(Email mail, String strToPropertiesName) {
		String strMailTo = prop.getParameter(strToPropertiesName);
		String[] strTos = strMailTo.split(";");
		for (int i = 0; i < strTos.length; i++) {
			if (strTos[i].indexOf("@") != -1) {
				mail.addTo(strTos[i].trim());
			}
		}
		return send(mail);
	}
	
	/**
	 * Per-instance settings, so each EmailService carries its own SMTP configuration.
	 */
	private HashMap hmParameter = new HashMap();
	protected PropertiesExt prop;
	public static final String SMTPSERVER = "EmailService.SMTPServer";
	public static final String SMTPPORT = "EmailService.SMTPPort";
	public static final String SMTPUSERNAME = "EmailService.SMTPUserName";
	public static final String SMTPPASSWORD = "EmailService.SMTPPassword";
	public static final String SMTPAUTHFLAG = "EmailService.SMTPAuthFlag";
	
	private static Logger logger = Logger.getLogger(EmailService.class);
}
