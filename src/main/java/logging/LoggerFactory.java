/*
 * Builds a LocalizedLogger by loading the named message bundle and creating a logger class by
 * reflection, which is ResourceLogger unless an override class name is set. The static block fixes
 * className and defaultLoggerName when the class loads, before getLogger can run. Any failure to
 * load or create the class makes createLogger return null, and getLogger turns that into a
 * MissingResourceException.
 */
package logging;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LoggerFactory {

    static Class defaultLoggerClass;

    public static LocalizedLogger getLogger(String msgFileName, String loggerName) {

        String override = overrideClassName;
        // ResourceBundle.getBundle throws MissingResourceException itself if the bundle can't be
        // found; the prefix passed on is null.
        LocalizedLogger ll = createLogger(
                (override != null) ? override : defaultLoggerName,
                ResourceBundle.getBundle(msgFileName),
                loggerName,
                null);

        if (ll == null) {
            throw new MissingResourceException("Error locating the logging class", className, loggerName);
        }
        return ll;
    }

    private static LocalizedLogger createLogger(String className, ResourceBundle bundle,
                                                String logger_id, String log_prefix) {
        Class cls;
        try {
            cls = Class.forName(className);
        } catch (NoClassDefFoundError e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }

        LocalizedLogger logger = null;
        try {
            // This needs a no-argument constructor it can reach; if the class doesn't implement
            // LocalizedLogger, the cast throws ClassCastException, which isn't caught here.
            logger = (LocalizedLogger) cls.newInstance();
        } catch (IllegalAccessException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (ExceptionInInitializerError e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }

        logger.init(bundle, logger_id, log_prefix);
        return logger;
    }

    static Class loggerClass;
    private static final String className;
    private static String overrideClassName;
    private static String defaultLoggerName;

    static {
        // loggerClass is still null when this block runs, so LoggerFactory's own name becomes
        // className, the name reported in getLogger's exception.
        if (loggerClass == null) {
            loggerClass = LoggerFactory.class;
        }
        className = loggerClass.getName();

        overrideClassName = null;
        if (defaultLoggerClass == null) {
            defaultLoggerClass = ResourceLogger.class;
        }
        defaultLoggerName = defaultLoggerClass.getName();
    }

}
