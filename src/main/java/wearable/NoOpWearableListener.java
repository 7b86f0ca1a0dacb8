package wearable;

/**
 * Empty implementation of the wearable interface.
 */
public final class NoOpWearableListener implements com.google.android.gms.wearable.a_2 {
}
