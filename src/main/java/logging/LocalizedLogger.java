/*
 * Declares a logging interface whose calls take the source class, the source method and a message
 * key, with optional format arguments or a Throwable. init binds a resource bundle, a logger id
 * and a prefix; setPrefix replaces the prefix later, and isLoggable tests an integer level.
 */
package logging;

import java.util.ResourceBundle;

public interface LocalizedLogger
{

    public void warn(String sourceClass, String sourceMethod, String msg);
    public void warnWithArgs(String sourceClass, String sourceMethod, String msg, Object[] args);
    public void trace(String sourceClass, String sourceMethod, String msg);
    public void debugWithThrowable(String sourceClass, String sourceMethod, String msg, Object[] args, Throwable thrown);
    public void error(String sourceClass, String sourceMethod, String msg, Object[] args);
    public void debugWithArgs(String sourceClass, String sourceMethod, String msg, Object[] args);
    public boolean isLoggable(int log_level);
    public void init(ResourceBundle bundle, String logger_id, String log_prefix);
    public void debug(String sourceClass, String sourceMethod, String msg);
    public void setPrefix(String prefix);
}
