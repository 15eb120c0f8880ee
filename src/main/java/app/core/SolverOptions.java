package app.core;

/** What an equation solver is told besides the equation: the buffer naming its unknowns. */
public class SolverOptions {

    private final Buffer buffer;

    public SolverOptions() {
        this(new Buffer());
    }

    public SolverOptions(Buffer buffer) {
        this.buffer = buffer;
    }

    public Buffer getBuffer() {
        return buffer;
    }
}
