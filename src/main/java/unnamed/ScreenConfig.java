package unnamed;

/** How a page's 360-unit wide coordinates are scaled to the screen. */
public class ScreenConfig {
    public float scale = 1f;
}
