package app.flags;

/**
 * Base of the typed flag readers; T is the type of value a reader returns.
 */
public abstract class FlagBase<T> {
}
