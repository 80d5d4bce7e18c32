/*
 * An immutable pair of an action name and its query, both set once in the constructor.
 */
package unnamed;

/** An action by name with the query that goes with it. */
public class ActionEntry {
    public final String name;
    public final String query;

    public ActionEntry(String name, String query) {
        this.name = name;
        this.query = query;
    }
}
