package app.db;

import androidx.room.h_2;

import sqlite.SqliteStatement;

public abstract class StatementWriter<T> extends StatementSource {
  public StatementWriter(h_2 database) {
    super(database);
  }

  protected abstract void bind(SqliteStatement statement, T item);

  public final void insert(T item) {
    SqliteStatement statement = acquire();
    // The finally block hands the statement back even when bind or executeInsert throws.
    try {
      bind(statement, item);
      statement.executeInsert();
    } finally {
      release(statement);
    }
  }
}
