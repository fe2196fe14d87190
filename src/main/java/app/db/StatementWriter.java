/*
 * Runs single-row inserts through a shared Room statement: insert acquires it, lets the subclass
 * bind one item, executes the insert, and hands the statement back even when binding or executing
 * throws.
 */
package app.db;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.SharedSQLiteStatement;

public abstract class StatementWriter<T> extends SharedSQLiteStatement {
  public StatementWriter(RoomDatabase database) {
    super(database);
  }

  protected abstract void bind(SupportSQLiteStatement statement, T item);

  public final void insert(T item) {
    SupportSQLiteStatement statement = acquire();
    try {
      bind(statement, item);
      statement.executeInsert();
    } finally {
      release(statement);
    }
  }
}
