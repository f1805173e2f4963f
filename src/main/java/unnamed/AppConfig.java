package unnamed;

import com.alravio.catchlog.handle.BaseCodeHandler;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The app's one config holder: the magic-code registry (one shared instance per handler, under
 * every code it serves), whether the current request came with an extra_action, and when the
 * daily log-state job was last scheduled (uptime millis).
 */
public class AppConfig {
    public final Map<String, BaseCodeHandler> handlers = new LinkedHashMap<>();
    public volatile boolean hasAction;
    public volatile long startTime;

    private AppConfig() {
    }

    private void register(BaseCodeHandler handler, String... codes) {
        for (String code : codes) {
            handlers.put(code, handler);
        }
    }

    /**
     * Each registered handler once, in registration order.
     */
    public Collection<BaseCodeHandler> distinctHandlers() {
        return new LinkedHashSet<>(handlers.values());
    }

    public static class Holder {
        public static final AppConfig INSTANCE = new AppConfig();
    }
}
