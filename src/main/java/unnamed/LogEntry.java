/*
 * Pairs a tag from the given m23 with a message. The message can be built with String.format. The
 * entry prints as "<tag>: message".
 */
package unnamed;

public class LogEntry {
    public String tag;
    public String message;

    public LogEntry(m23 logger, String message) {
        logger.Q();
        this.tag = logger.w();
        this.message = message;
    }

    public LogEntry(m23 logger, String message, Object ...args) {
        logger.Q();
        this.tag = logger.w();
        // String.format throws IllegalFormatException when args do not fit the placeholders in
        // message.
        this.message = String.format(message, args);
    }

    @Override
    public String toString() {
        return "<" + this.tag + ">: " + this.message;
    }
}
