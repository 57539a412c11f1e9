package us.renmeto.applockmaterial.core;

/**
 * Marker type with no methods; ForegroundAppDetector implements it.
 */
public interface AppDetector {

}
