package unnamed;

/** How a page's deep links are encoded: "base64" (URL-safe) or plain. */
public class SchemeConfig {
    public String name;
    public String encoding;
}
