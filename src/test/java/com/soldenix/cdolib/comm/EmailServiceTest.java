/*
 * Sends a mail through EmailService to an in-memory GreenMail SMTP server that has user u with
 * password p. The mail carries a local file and a file served by a local JDK HttpServer as
 * attachments. The test checks that send returns -1 before the SMTP parameters are set and when an
 * attachment path is missing. It also checks that a malformed extra address still lets the message
 * go out but sets the email's result to -1.
 */
package com.soldenix.cdolib.comm;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmailServiceTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sendsWithAttachment() throws Exception
	{
		GreenMail mail = new GreenMail(ServerSetup.SMTP.dynamicPort());
		mail.setUser("u@localhost", "u", "p");
		mail.start();
		// Port 0 picks a free port. The handler answers the URL attachment with the five bytes of
		// "notes".
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/notes.txt", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("notes".getBytes());
			exchange.close();
		});
		http.start();
		File file = tmp.newFile("a.txt");
		Files.writeString(file.toPath(), "attached");
		EmailService service = new EmailService();
		Email email = new Email();
		email.setFrom("a@localhost");
		email.addTo("b@localhost");
		email.setSubject("Hello");
		email.setContent("body");
		// No SMTP server has been set yet, so the send fails.
		assertEquals(-1, service.send(email).getCode());
		service.setParameter(EmailService.SMTPSERVER, mail.getSmtp().getBindTo());
		service.setParameter(EmailService.SMTPPORT, "" + mail.getSmtp().getPort());
		service.setParameter(EmailService.SMTPUSERNAME, "u");
		service.setParameter(EmailService.SMTPPASSWORD, "p");
		service.setParameter(EmailService.SMTPAUTHFLAG, "true");
		try
		{
			// A path that does not exist makes the whole send fail, not just that attachment.
			email.addAttachedFile(file.getPath() + ".none");
			assertEquals(-1, service.send(email).getCode());
			email.clearAttachedFile();
			email.addAttachedFile(file.getPath());
			email.addAttachedFile("http://127.0.0.1:" + http.getAddress().getPort() + "/notes.txt");
			// "a@@b" is malformed. send still returns 0 and exactly one message arrives, but
			// getResult turns to -1.
			email.addTo("a@@b");
			assertEquals(0, service.send(email).getCode());
			assertEquals(-1, email.getResult());
			assertEquals(1, mail.getReceivedMessages().length);
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("Hello", message.getSubject());
			Multipart mm = (Multipart)message.getContent();
			// Part 0 is the text body, followed by the attachments in the order they were added.
			assertEquals("body", mm.getBodyPart(0).getContent());
			assertEquals(file.getName(), mm.getBodyPart(1).getFileName());
			assertEquals("attached", mm.getBodyPart(1).getContent());
			assertEquals("notes.txt", mm.getBodyPart(2).getFileName());
		}
		finally
		{
			mail.stop();
			http.stop(0);
		}
		// With both servers stopped, the send fails again, and the result goes back to -1 even
		// though it was just set to 0.
		email.setResult(0);
		assertEquals(-1, service.send(email).getCode());
		assertEquals(-1, email.getResult());
	}
}
