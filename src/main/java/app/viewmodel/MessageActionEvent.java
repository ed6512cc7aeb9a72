/*
 * Adds an optional text message to an ActionEvent. The message stays null when only the type is
 * given, and toString prints the message but not the type.
 */
package app.viewmodel;

public class MessageActionEvent extends ActionEvent {
    public String message;

    public MessageActionEvent(int type) {
        super(type);
    }

    public MessageActionEvent(int type, String message) {
        super(type);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BaseActionEvent{" +
                "message='" + message + '\'' +
                '}';
    }
}
