/*
 * Single entry point for reading a flag: it calls the given Callable once and returns its value.
 */
package app.resolver;

import java.util.concurrent.Callable;

public final class FlagResolver {
  private FlagResolver() {
  }

  /**
   * Returns what the reader reads; whatever it throws reaches the caller.
   */
  public static <T> T resolve(Callable<T> reader) throws Exception {
    return reader.call();
  }
}
