package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A page as the server sends it. */
public class PageData {
    public String id;
    public String title;
    public Map<String, ConfigEntry> settings = new HashMap<>();
    public List<WidgetModel> menu = new ArrayList<>();
    public List<WidgetModel> widgets = new ArrayList<>();
    private SchemeConfig scheme;

    public SchemeConfig getSchemeConfig() {
        return scheme;
    }

    public ConfigEntry getEntry(String name) {
        return settings == null ? null : settings.get(name);
    }
}
