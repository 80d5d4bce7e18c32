/*
 * Holds a value and its message behind getters only; this class itself never sets them.
 */
package unnamed;

/** One page setting: its value and the message that goes with it. */
public class ConfigEntry {
    private String value;
    private String message;

    public String getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
