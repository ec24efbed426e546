// Stand-in for the report platform: loggers handed on to the JDK's logging; "{}" takes the next argument.
package kd.bos.logging;

import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return (message, args) -> {
            StringBuilder text = new StringBuilder(message);
            for (Object arg : args) {
                int at = text.indexOf("{}");
                if (at < 0) {
                    break;
                }
                text.replace(at, at + 2, String.valueOf(arg));
            }
            logger.info(text.toString());
        };
    }
}
