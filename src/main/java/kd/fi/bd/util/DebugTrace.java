package kd.fi.bd.util;

public final class DebugTrace {
    private DebugTrace() {
    }

    /**
     * Runs the action only when debug tracing is on (setting fi.debug.trace=true).
     */
    public static void action(Runnable action) {
        if (Boolean.getBoolean("fi.debug.trace")) {
            action.run();
        }
    }
}
