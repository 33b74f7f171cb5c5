package app.common.mail;

/** What an {@link EmailSender} reports, on the main thread. */
public interface EmailSendListener {
    void onStart();

    void onFailure(String error);

    void onSuccess();
}
