/*
 * A single transformation step that takes a message and returns it or a replacement.
 */
package app.bugfender.pipeline;

public interface Processor<T> {
    T process(T message);
}
