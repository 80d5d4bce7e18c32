/*
 * An ordered list of action entries with a linear lookup by name. find returns the first entry
 * added under that name, or null. getActions returns the live list, so changes made through it
 * affect find.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The actions known to the app, whose queries go with their requests. */
public class ActionContext {
    private final List<ActionEntry> actions = new ArrayList<>();

    public List<ActionEntry> getActions() {
        return actions;
    }

    public void addAction(ActionEntry entry) {
        actions.add(entry);
    }

    public ActionEntry find(String name) {
        for (ActionEntry entry : actions) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }
}
