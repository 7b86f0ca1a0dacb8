/*
 * Immutable pair of a value and an optional error; the single-argument constructor leaves the
 * error null, which marks a success.
 */
package app.bugfender.pipeline;

public class Result<T> {
    private final T value;
    private final Throwable error;

    public Result(T value) {
        this.value = value;
        this.error = null;
    }

    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    public Result(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }
}
