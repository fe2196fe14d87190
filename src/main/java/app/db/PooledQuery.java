/*
 * Recycles SQLite query objects whose bound arguments live in parallel typed arrays, shared
 * through one static pool keyed by slot capacity. obtain reuses the smallest pooled object whose
 * capacity fits the argument count, or builds a new one. The caller then binds arguments by
 * 1-based index, and bindTo replays them in order onto another program. release puts the object
 * back under its capacity and trims the pool, all while holding the pool's lock.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Arrays;

public class PooledQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
  /**
   * Keyed by capacity, with one entry per key, so releasing a second object of the same capacity
   * replaces the one already stored. Every read and write of it happens inside a block
   * synchronized on POOL.
   */
  static final TreeMap<Integer, PooledQuery> POOL = new TreeMap<>();
  private volatile String sql;
  /**
   * How many slots the current query uses. It can be below capacity when a larger pooled object is
   * reused, and bindTo stops at it.
   */
  int argCount;
  final int capacity;
  /**
   * Type code per slot: 0 unbound, 1 null, 2 long, 3 double, 4 string, 5 blob; bindTo dispatches
   * on it.
   */
  private final int[] argTypes;
  final byte[][] blobArgs;
  final double[] doubleArgs;
  final long[] longArgs;
  final String[] stringArgs;

  private PooledQuery(int capacity) {
    this.capacity = capacity;
    // One extra slot because indices are 1-based, so slot 0 is never read: capacity 3 gives arrays
    // of 4 with usable indices 1 to 3.
    int size = capacity + 1;
    this.argTypes = new int[size];
    this.longArgs = new long[size];
    this.doubleArgs = new double[size];
    this.stringArgs = new String[size];
    this.blobArgs = new byte[size][];
  }

  /**
   * Takes the smallest pooled capacity at or above argCount. With capacities 3 and 8 pooled,
   * obtain(sql, 5) removes and returns the 8-slot object with argCount 5, while obtain(sql, 10)
   * finds none and builds a 10-slot one outside the lock, where no other thread can reach it yet.
   */
  public static PooledQuery obtain(String query, int argCount) {
    synchronized (POOL) {
      Map.Entry<Integer, PooledQuery> ceilingEntry = POOL.ceilingEntry(Integer.valueOf(argCount));
      if (ceilingEntry != null) {
        POOL.remove(ceilingEntry.getKey());
        PooledQuery value = ceilingEntry.getValue();
        value.init(query, argCount);
        return value;
      }
    }
    PooledQuery pooledQuery = new PooledQuery(argCount);
    pooledQuery.init(query, argCount);
    return pooledQuery;
  }

  // Once the pool holds more than 15 entries, drops the largest ones until 10 are left.
  private static void trimPool() {
    TreeMap<Integer, PooledQuery> treeMap = POOL;
    if (treeMap.size() > 15) {
      Iterator<Integer> it = treeMap.descendingKeySet().iterator();
      // Counts how many to remove: at 16 entries, 6 go, and the descending iterator makes them the
      // six largest capacities.
      int size = POOL.size() - 10;
      while (true) {
        int remaining = size - 1;
        if (size > 0) {
          it.next();
          it.remove();
          size = remaining;
        } else {
          return;
        }
      }
    }
  }

  /**
   * Each bind setter records a type code and a value at a slot, and binding the same index again
   * overwrites both. An index above capacity throws ArrayIndexOutOfBoundsException.
   */
  @Override
  public void bindBlob(int index, byte[] value) {
    this.argTypes[index] = 5;
    this.blobArgs[index] = value;
  }

  @Override
  public void bindDouble(int index, double value) {
    this.argTypes[index] = 3;
    this.doubleArgs[index] = value;
  }

  @Override
  public void bindLong(int index, long value) {
    this.argTypes[index] = 2;
    this.longArgs[index] = value;
  }

  @Override
  public void bindNull(int index) {
    this.argTypes[index] = 1;
  }

  @Override
  public void bindString(int index, String value) {
    this.argTypes[index] = 4;
    this.stringArgs[index] = value;
  }

  @Override
  public void bindTo(SupportSQLiteProgram argumentBinder) {
    // Replays slots 1 through argCount in index order. A slot whose type is 0 makes no call, so
    // the target keeps whatever it had at that index.
    for (int index = 1; index <= this.argCount; index++) {
      int type = this.argTypes[index];
      if (type != 1) {
        if (type != 2) {
          if (type != 3) {
            if (type != 4) {
              if (type == 5) {
                argumentBinder.bindBlob(index, this.blobArgs[index]);
              }
            } else {
              argumentBinder.bindString(index, this.stringArgs[index]);
            }
          } else {
            argumentBinder.bindDouble(index, this.doubleArgs[index]);
          }
        } else {
          argumentBinder.bindLong(index, this.longArgs[index]);
        }
      } else {
        argumentBinder.bindNull(index);
      }
    }
  }

  @Override
  public void close() {
  }

  @Override
  public String getSql() {
    return this.sql;
  }

  @Override
  public int getArgCount() {
    return this.argCount;
  }

  // Every slot goes back to type 0, never bound.
  @Override
  public void clearBindings() {
    Arrays.fill(this.argTypes, 0);
    Arrays.fill(this.stringArgs, null);
    Arrays.fill(this.blobArgs, null);
  }

  void init(String query, int argCount) {
    this.sql = query;
    this.argCount = argCount;
  }

  /**
   * Pooled under capacity rather than argCount, so a later obtain can use every slot this object
   * has.
   */
  public void release() {
    synchronized (POOL) {
      POOL.put(Integer.valueOf(this.capacity), this);
      trimPool();
    }
  }
}
