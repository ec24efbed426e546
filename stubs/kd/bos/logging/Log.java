// Stand-in for the report platform: a logger.
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);
}
