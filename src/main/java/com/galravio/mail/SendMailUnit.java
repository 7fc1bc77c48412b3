/*
 * Sends one plain-text email over SMTP, with host, port, sender and recipients read from string
 * resources through the Context and the subject picked from the type code. The call blocks until
 * the server answers or a 15-second timeout expires. Every failure, including Android refusing
 * network calls on the main thread, comes back only as false.
 */
package com.galravio.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import android.content.Context;

import com.galravio.baidu.fht.R;

/**
 * 通过 SMTP 发送崩溃报告和用户反馈，服务器地址见 res/values/mail.xml
 */
public class SendMailUnit {
	public static SendMailUnit instance = new SendMailUnit();

	/**
	 * 发送邮件（阻塞），服务器接受后返回 true
	 * @param type 0 崩溃报告，1 用户反馈
	 */
	public boolean sendEmail(Context context, int type, String body) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", context.getString(R.string.mail_host));
			// The port string is trimmed so surrounding whitespace in the resource text does not
			// reach the property.
			props.put("mail.smtp.port", context.getString(R.string.mail_port).trim());
			props.put("mail.smtp.auth", "false");
			props.put("mail.smtp.connectiontimeout", "15000");
			props.put("mail.smtp.timeout", "15000");
			Session session = Session.getInstance(props);

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(context.getString(R.string.mail_from)));
			msg.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(context.getString(R.string.mail_to)));
			// Any type other than 0, not only 1, gets the feedback subject.
			msg.setSubject(type == 0 ? "崩溃报告" : "用户反馈", "UTF-8");
			// A null body is sent as an empty text part.
			msg.setText(body == null ? "" : body, "UTF-8");
			msg.setSentDate(new Date());
			Transport.send(msg);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
