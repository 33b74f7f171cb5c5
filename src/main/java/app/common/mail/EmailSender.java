/*
 * Sends one HTML e-mail per send() call. The setters fill the fields. send() reports onStart at
 * once on the calling thread, then a new thread builds a JavaMail session and message from the
 * fields and sends it. The thread reads the fields when it runs, not when send() is called. The
 * outcome is posted to the main looper, where the listener set at that moment gets onSuccess or
 * onFailure.
 */
package app.common.mail;

import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one HTML e-mail over SMTP (JavaMail) on a background thread and reports to its listener on
 * the main thread. The system properties "mail.smtp.host" and "mail.smtp.port", where set, take the
 * place of the server that the caller names (the build sets them to this machine for runs and tests).
 */
public class EmailSender {
    /**
     * Bound to the main looper when the object is built, so results land on the main thread
     * whichever thread calls send().
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String fromAddress;
    private String fromName;
    private String password;
    private String host;
    private int port;
    private boolean auth;
    private String recipient;
    private String subject;
    private String body;
    private EmailSendListener listener;

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setListener(EmailSendListener listener) {
        this.listener = listener;
    }

    public void send() {
        if (listener != null) {
            listener.onStart();
        }
        new Thread(() -> {
            String error = null;
            try {
                Properties props = new Properties();
                props.put("mail.smtp.host", System.getProperty("mail.smtp.host", host));
                // With no system property the field is used as text, e.g. port 587 gives "587"; a
                // port never set gives "0".
                props.put("mail.smtp.port", System.getProperty("mail.smtp.port", String.valueOf(port)));
                props.put("mail.smtp.auth", String.valueOf(auth));
                // STARTTLS follows the auth flag: with auth false the connection is neither
                // authenticated nor upgraded.
                props.put("mail.smtp.starttls.enable", String.valueOf(auth));
                Session session = Session.getInstance(props, new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        // The sender address doubles as the login name.
                        return new PasswordAuthentication(fromAddress, password);
                    }
                });
                MimeMessage message = new MimeMessage(session);
                message.setFrom(new InternetAddress(fromAddress, fromName));
                // InternetAddress.parse accepts a comma-separated list, so recipient may name
                // several addresses; a malformed one throws and ends in onFailure.
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
                message.setSubject(subject);
                message.setContent(body, "text/html; charset=utf-8");
                Transport.send(message);
            } catch (Exception e) {
                // An exception without a message gives the text "null", so failure is never null
                // after a throw and onFailure is still chosen.
                error = String.valueOf(e.getMessage());
            }
            String failure = error;
            // The listener is read when this runs, not when send() began, so clearing it in
            // between drops the result.
            mainHandler.post(() -> {
                if (listener == null) {
                    return;
                }
                if (failure == null) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(failure);
                }
            });
        }).start();
    }
}
