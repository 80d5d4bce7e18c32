/*
 * A process-wide map from request id to compression task. A ConcurrentHashMap backs it, so lookups
 * and removals from several threads need no class lock. get returns null for an unknown id, and
 * removing an unknown id does nothing.
 */
package unnamed;

import android.content.Context;

import com.evdelia.webaxn.utils.CompressionTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The running compression tasks, by request id. */
public class CompressionQueue {
    private static CompressionQueue instance;
    private final Map<Long, CompressionTask> tasks = new ConcurrentHashMap<>();

    public static synchronized CompressionQueue getInstance(Context context) {
        if (instance == null) {
            instance = new CompressionQueue();
        }
        return instance;
    }

    public CompressionTask get(long id) {
        return tasks.get(id);
    }

    public void remove(long id) {
        tasks.remove(id);
    }
}
