/*
 * Stand-in for CameraX (androidx.camera), which is not served at the API the app calls, and for the
 * camera device this machine lacks: frames come from stubs.camera.CameraFeed (an image file).
 */
package androidx.camera.core;

/** What a camera is bound to: a preview or an analysis. */
public abstract class UseCase {}
