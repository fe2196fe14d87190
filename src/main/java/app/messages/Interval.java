/*
 * Defines an immutable pair of long values, start at tag 1 and end at tag 2, created through
 * IntervalBuilder.
 */
package app.messages;

import com.google.firebase.encoders.proto.Protobuf;

public final class Interval {
  static {
    // Builds a default instance when the class is loaded.
    new IntervalBuilder().build();
  }

  private final long start;
  private final long end;

  Interval(long start, long end) {
    this.start = start;
    this.end = end;
  }

  public static IntervalBuilder newBuilder() {
    return new IntervalBuilder();
  }

  @Protobuf(tag = 1)
  public long getStart() {
    return start;
  }

  @Protobuf(tag = 2)
  public long getEnd() {
    return end;
  }

  public static final class IntervalBuilder {
    /**
     * Both bounds default to 0, and nothing checks that start is at most end, so a pair such as
     * start 10 with end 5 still builds.
     */
    private long start = 0L;
    private long end = 0L;

    IntervalBuilder() {}

    public Interval build() {
      return new Interval(start, end);
    }

    public IntervalBuilder setStart(long value) {
      this.start = value;
      return this;
    }

    public IntervalBuilder setEnd(long value) {
      this.end = value;
      return this;
    }
  }
}
