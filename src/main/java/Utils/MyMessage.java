package Utils;

/**
 * One chat line: its text and whether it came from the other side.
 */
public class MyMessage {
    public boolean isIncoming;
    public String Message;
}
