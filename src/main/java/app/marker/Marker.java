package app.marker;

/**
 * Marks the fragment that theme grid cells report their clicks to.
 */
public interface Marker {
}
