package logging;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/******************************************************************************
 *
 * Logger that looks up messages in a resource bundle and formats them
 * with MessageFormat.
 *
 * The bundle must contain a "0" entry, which is read as the module ID.
 *
 ******************************************************************************/
public class ResourceLogger implements LocalizedLogger {

    /**
     * All fields stay null until init runs. Every logging method and isLoggable dereferences
     * logger, so calling them before init throws NullPointerException.
     */
    private Logger logger = null;
    private ResourceBundle bundle = null;
    private ResourceBundle basebundle = null;
    private String modid = null;
    private String prefix = null;
    private String loggerId = null;

    /******************************************************************************
     * Given an message key, return the associated String, or the key itself
     * if the bundle has no entry for it.
     ******************************************************************************/
    private String lookupMessage(ResourceBundle bundle, String messageKey) {
        String msgText;

        try {
            // getString throws MissingResourceException for an absent key, and that case is caught
            // here. A null key is not caught.
            msgText = bundle.getString(messageKey);
        } catch (MissingResourceException e) {
            // we didn't find a message for this id, so just use the id
            msgText = messageKey;
        }
        return msgText;
    }

    /*****************************************************************************
     * Log the message with parameters.
     ******************************************************************************/
    private void logRecord(Level level, String msg_category, String theMethod, String module_id,
                           ResourceBundle bundle, String msg, Object[] Parms, Throwable cause) {
        String temp_message = msg;
        // Messages containing "=====" skip lookup and formatting. Braces in them are logged
        // literally and Parms are ignored. msg must not be null.
        if (temp_message.indexOf("=====") == -1) {    // don't bother with logs that are comment lines
            String rtmpl = lookupMessage(bundle, msg);
            // A quote is an escape character in MessageFormat templates, so a literal apostrophe
            // must be doubled. For example, "Opened {0}" with {"a.txt"} gives "Opened a.txt". With
            // null Parms, placeholders stay as "{0}".
            temp_message = MessageFormat.format(rtmpl, Parms);
        }

        // A null prefix is rendered as the text "null", so messages then begin with "null: ".
        LogRecord lr1 = new LogRecord(level, prefix + ": " + temp_message);
        lr1.setSourceClassName(msg_category);
        lr1.setSourceMethodName(theMethod);
        lr1.setLoggerName(loggerId);
        if (cause != null) {
            lr1.setThrown(cause);
        }
        logger.log(lr1);
    }

    /**
     * Maps 1 to 7 onto SEVERE through FINEST. Any other value returns null, which callers pass on
     * unchanged.
     */
    private Level toLevel(int log_level) {
        Level level = null;
        switch (log_level) {
            case 1:
                level = Level.SEVERE;
                break;
            case 2:
                level = Level.WARNING;
                break;
            case 3:
                level = Level.INFO;
                break;
            case 4:
                level = Level.CONFIG;
                break;
            case 5:
                level = Level.FINE;
                break;
            case 6:
                level = Level.FINER;
                break;
            case 7:
                level = Level.FINEST;
                break;
        }
        return level;
    }

    /******************************************************************************
     * Log a WARNING message.
     ******************************************************************************/
    @Override
    public void warn(String theClass, String theMethod, String msg) {
        // Level 2 maps to WARNING through toLevel.
        logWithBundle(2, theClass, theMethod, msg, null, null);
    }

    /******************************************************************************
     * Log a WARNING message with parameters.
     ******************************************************************************/
    @Override
    public void warnWithArgs(String theClass, String theMethod, String msg, Object[] Parms) {
        logWithBundle(2, theClass, theMethod, msg, Parms, null);
    }

    /******************************************************************************
     * Log a FINER message.
     ******************************************************************************/
    @Override
    public void trace(String theClass, String theMethod, String msg) {
        // Level 6 maps to FINER, resolved through basebundle.
        logWithFallback(6, theClass, theMethod, msg, null, null);
    }

    /******************************************************************************
     * Log a FINE message with parameters and a Throwable.
     ******************************************************************************/
    @Override
    public void debugWithThrowable(String theClass, String theMethod, String msg,
                                   Object[] Parms, Throwable cause) {
        logWithFallback(5, theClass, theMethod, msg, Parms, cause);
    }


    /******************************************************************************
     * Log a SEVERE message with parameters.
     ******************************************************************************/
    @Override
    public void error(String theClass, String theMethod, String msg, Object[] Parms) {
        logWithBundle(1, theClass, theMethod, msg, Parms, null);
    }

    /******************************************************************************
     * Log a FINE message with parameters.
     ******************************************************************************/
    @Override
    public void debugWithArgs(String theClass, String theMethod, String msg, Object[] Parms) {
        logWithFallback(5, theClass, theMethod, msg, Parms, null);
    }


    /******************************************************************************
     *  Check the log level against the Logger levels.
     ******************************************************************************/
    @Override
    public boolean isLoggable(int log_level) {
        // Only 1 to 7 give a real Level; other values yield null here.
        Level level = toLevel(log_level);
        return (logger.isLoggable(level));
    }

    /******************************************************************************
     * Reset the log prefix.
     ******************************************************************************/
    @Override
    public void setPrefix(String thePrefix) {
        prefix = thePrefix;
    }

    /******************************************************************************
     * Initialize the Logger class with the specified logger id.
     ******************************************************************************/
    @Override
    public void init(ResourceBundle thebundle, String logger_id, String log_prefix) {
        // This value is replaced at the assignment below. After init, bundle and basebundle are
        // the same object, so logWithBundle and logWithFallback resolve keys identically.
        basebundle = bundle;                    // save possible "fallback" resource bundle
        prefix = log_prefix;
        loggerId = logger_id;
        Logger theLogger = Logger.getLogger(logger_id);
        logger = theLogger;

        bundle = thebundle;
        basebundle = thebundle;            // set the "fallback" RB to the parm.
        // A bundle without key "0" makes init throw MissingResourceException. The logger and
        // bundle fields are already assigned by then.
        modid = bundle.getString("0");
    }

    /******************************************************************************
     * Log a FINE message.
     ******************************************************************************/
    @Override
    public void debug(String theClass, String theMethod, String msg) {
        logWithFallback(5, theClass, theMethod, msg, null, null);
    }


    /******************************************************************************
     * Log a message with the given level and parameters.
     ******************************************************************************/
    public void logWithBundle(int log_level, String msg_category,
                              String theMethod, String msg, Object[] Parms, Throwable cause) {
        Level level = toLevel(log_level);

        // The level is checked first, so suppressed messages cost no bundle lookup or formatting.
        if (!logger.isLoggable(level)) {   // check log level
            return;
        }

        logRecord(level, msg_category, theMethod, modid, bundle, msg, Parms, cause);
    }

    /******************************************************************************
     * Log a message with the given level and parameters.
     ******************************************************************************/
    public void logWithFallback(int log_level, String msg_category,
                                String theMethod, String msg, Object[] Parms, Throwable cause) {
        Level level = toLevel(log_level);

        if (!logger.isLoggable(level)) {   // check log level
            return;
        }

        logRecord(level, msg_category, theMethod, modid, basebundle, msg, Parms, cause);
    }

}
