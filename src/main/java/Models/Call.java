package Models;

/**
 * One line of the call log: when, from whom, and the app's state at the time.
 */
public class Call {
    public String Date = "";
    public String From = "";
    public String Data = "";
}
