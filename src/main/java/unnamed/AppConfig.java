package unnamed;

import com.alravio.catchlog.handle.BaseCodeHandler;
import com.alravio.catchlog.handle.ChargerVideoCodeHandler;
import com.alravio.catchlog.handle.PerfettoCodeHandler;
import com.alravio.catchlog.handle.WifiCodeHandler;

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
        register(new WifiCodeHandler(), "9434", "94343424", "94342");
        register(new BluetoothCodeHandler(), "5959", "289434");
        register(new DebugCodeHandler(), "284", "25327337", "6335463", "11811");
        register(new GpsCatchLogHandler(), "477477");
        register(new ModemLogHandler(), "995995", "9959951", "9959952", "9959953", "717717", "27284", "5228378");
        register(new ChargerVideoCodeHandler(0), "997997", "6485", "73738");
        register(new ChargerVideoCodeHandler(1), "992992");
        register(new PerfettoCodeHandler(), "899421");
        register(new AudioLogHandler(), "996996", "4679", "998998");
        register(new DisplayCodeHandler(), "990990");
        register(new CameraCodeHandler(), "96564", "126126", "999999");
        register(new SensorLogHandler(), "334334");
        register(new TouchCodeHandler(), "993993");
        register(new KernelDebugCodeHandler(), "326263", "286", "27274", "27374");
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
