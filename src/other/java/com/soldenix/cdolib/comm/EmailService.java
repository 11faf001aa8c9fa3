/*
 * Sends mail over SMTP with JavaMail, using settings held in a parameter map. Callers store the
 * server, port, user name, password and auth flag with setParameter under the key constants below,
 * then call send. The two-argument send first reads a semicolon-separated recipient list from a
 * PropertiesExt given to setProperties. send builds a MIME multipart message holding the body
 * followed by attachments loaded from URLs or local files, then connects, sends and closes the
 * transport. On failure it marks the Email with result -1 and returns a Return with code -1.
 */
package com.soldenix.cdolib.comm;

import com.soldenix.cdolib.base.PropertiesExt;
import com.soldenix.cdolib.base.Return;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/**
 * 邮件服务
 * 
 */
public class EmailService {
    /**
     * SMTP服务器地址
     */
    public final static String SMTPSERVER = "EmailService.SMTPServer";

    /**
     * SMTP端口
     */
    public final static String SMTPPORT = "EmailService.SMTPPort";

    /**
     * SMTP用户名
     */
    public final static String SMTPUSERNAME = "EmailService.SMTPUserName";

    /**
     * SMTP密码
     */
    public final static String SMTPPASSWORD = "EmailService.SMTPPassword";

    /**
     * Its value is copied into mail.smtp.auth; when it is missing, send fails before any
     * connection is made.
     */
    public final static String SMTPAUTHFLAG = "EmailService.SMTPAuthFlag";
    
    // 【成员变量】
    private static Logger logger = Logger.getLogger(EmailService.class);


    /**
     * 设置基本的系统配置参数
     * 
     * @param strName
     *            参数名称
     * @param objValue
     *            参数值
     */
    public void setParameter(String strName, Object objValue) {
        // Values are stored as Objects, but send casts the SMTP entries to String outside its try
        // block, so they must be given as Strings.
        hmParameter.put(strName, objValue);
    }
    
    public Object getParameter(String strName){
        return hmParameter.get(strName);
    }

    /**
     * 设置一个扩展的参数配置文件
     * 
     * @param prop
     */
    public void setProperties(PropertiesExt prop) {
        this.prop = prop;
    }

    /**
     * 发一封电子邮件
     * 
     * @param email
     *            邮件
     * @return
     */
    public Return send(Email email) {
        String strSMTPServer = (String) hmParameter.get(EmailService.SMTPSERVER);
        String strSMTPPort = (String) hmParameter.get(EmailService.SMTPPORT);
        String strSMTPUserName = (String) hmParameter.get(EmailService.SMTPUSERNAME);
        String strSMTPPassword = (String) hmParameter.get(EmailService.SMTPPASSWORD);
        String strSMTPAuthFlag = (String) hmParameter.get(EmailService.SMTPAUTHFLAG);

        // The port is not required here; the server, user name, password and auth flag are.
        if (strSMTPServer == null || strSMTPUserName == null || strSMTPPassword == null|| strSMTPAuthFlag==null) {
            email.setResult(-1);
            return Return.valueOf(-1, "System parameter not set");
        }

        int nSMTPPort = 25;
        try {
            // A missing or non-numeric port makes parseInt throw, which is ignored, so the default
            // 25 stays; "587" gives 587.
            nSMTPPort = Integer.parseInt(strSMTPPort);
        } catch (Exception ex) {
        }

        Properties props = new Properties();
        props.put("mail.smtp.host", strSMTPServer);
        props.put("mail.smtp.port", nSMTPPort);
        props.put("mail.smtp.auth", strSMTPAuthFlag);
        
        Session sess = Session.getInstance(props);
        sess.setDebug(false);

        MimeMessage message = new MimeMessage(sess);
        Transport transport = null;
        try {
            InternetAddress iaFromAddress = new InternetAddress(email.getFrom());
            if (email.getFromName() != null && email.getFromName().length() > 0) {
                // The display name is encoded as UTF-8 so non-ASCII names survive in the header.
                iaFromAddress.setPersonal(email.getFromName(), "utf-8");
            }
            message.setFrom(iaFromAddress);

            InternetAddress[] iaToAddress = new InternetAddress[email.getToCount()];
            for (int i = 0; i < iaToAddress.length; i++) {
                try {
                    iaToAddress[i] = new InternetAddress(email.getTo(i));
                } catch (AddressException ex) {
                    // A single bad address aborts the send; with several recipients the bad slot
                    // stays null, the email is marked -1 and sending continues with the rest.
                    if (iaToAddress.length == 1) {
                        email.setResult(-1);
                        return Return.valueOf(-1, "To email address error:" + email.getTo(i));
                    } else {
                        email.setResult(-1);
                    }
                }
            }
            List<InternetAddress> lstToAddress = new ArrayList<InternetAddress>();
            // Null slots left by rejected addresses are dropped before the recipient list is set.
            for (InternetAddress ia : iaToAddress) {
                if (ia != null) {
                    lstToAddress.add(ia);
                }
            }
            message.setRecipients(Message.RecipientType.TO, lstToAddress.toArray(new InternetAddress[0]));
            message.setSubject(email.getSubject(), "utf-8");
            message.setSentDate(new Date());

            Multipart mm = new MimeMultipart();
            BodyPart mdp = new MimeBodyPart();
            // The main body goes first, using the Email's own content type.
            mdp.setContent(email.getContent(), email.getContentType());
            mm.addBodyPart(mdp);
            for (int i = 0; i < email.getAttachedFileCount(); i++) {
                String strAttachedFile = email.getAttachedFile(i);
                if (strAttachedFile != null && strAttachedFile.trim().length() != 0 && (strAttachedFile.indexOf("http://") != -1 || strAttachedFile.indexOf("https://") != -1)) {
                    // The attachment name is the text from the last slash to the end of the entry.
                    String strFileName = strAttachedFile.substring(strAttachedFile.lastIndexOf("/"));
                    try {
                        mdp = new MimeBodyPart();
                        URLDataSource uds = new URLDataSource(new URL(strAttachedFile));
                        DataHandler dhd = new DataHandler(uds);
                        mdp.setFileName(strFileName);
                        mdp.setDataHandler(dhd);
                        mm.addBodyPart(mdp);
                    } catch (MalformedURLException ex) {
                        email.setResult(-1);
                        return Return.valueOf(-1, "Invalid attached file");
                    }
                } else if (strAttachedFile != null && strAttachedFile.trim().length() != 0) {
                    File file = new File(strAttachedFile);
                    // A missing local file stops the whole send rather than skipping that
                    // attachment.
                    if (!file.exists()) {
                        email.setResult(-1);
                        return Return.valueOf(-1, "Attached file not exists");
                    }
                    mdp = new MimeBodyPart();
                    FileDataSource fds = new FileDataSource(strAttachedFile);
                    DataHandler dhd = new DataHandler(fds);
                    try {
                        // MimeUtility.encodeWord encodes non-ASCII file names for the MIME header.
                        mdp.setFileName(MimeUtility.encodeWord(file.getName()));
                        mdp.setDataHandler(dhd);
                        mm.addBodyPart(mdp);
                    } catch (UnsupportedEncodingException ex2) {
                        email.setResult(-1);
                        return Return.valueOf(-1, "Invalid attached file");
                    }
                }
            }
            message.setContent(mm);
            // saveChanges updates headers such as Content-Type from the assembled parts before
            // sending.
            message.saveChanges();
            transport = sess.getTransport("smtp");
            // Connects with explicit credentials; mail.smtp.auth decides whether the session
            // actually authenticates.
            transport.connect(strSMTPServer, strSMTPUserName, strSMTPPassword);
            System.out.println(1);
            // Sends to every recipient set on the message, which includes only the addresses that
            // parsed.
            transport.sendMessage(message, message.getAllRecipients());
            System.out.println(2);
            message.getMessageID();
        } catch (Exception ex) {
            logger.error("Send mail failed: " + ex.getMessage(), ex);
            email.setResult(-1);
            return Return.valueOf(-1, ex.getMessage());
        } finally {
            if (transport != null) {
                try {
                    // Once obtained, the transport is closed whether sending succeeded or not, and
                    // a close error is only logged.
                    transport.close();
                } catch (Exception ex) {
                    logger.error("Send mail failed: " + ex.getMessage(), ex);
                }
            }
        }
        return Return.OK;

    }

    public Return send(Email mail, String strToPropertiesName) {

        // setProperties must have been called first, since prop is read directly here.
        String strMailTo = prop.getParameter(strToPropertiesName);
        String[] strTos = strMailTo.split(";");
        for (int i = 0; i < strTos.length; i++) {
            // Entries are split on semicolons, and any entry without @ is dropped, so three
            // entries with one lacking @ add two trimmed recipients.
            if (strTos[i].indexOf("@") != -1) {
                mail.addTo(strTos[i].trim());
            }
        }
        // The new recipients are appended to those already on the Email before the ordinary send
        // runs.
        return send(mail);
    }

    // 【成员变量】
    private HashMap hmParameter = new HashMap();

    /**
     * Set through setProperties and read only by the two-argument send.
     */
    protected PropertiesExt prop;

}
