/*
 * Defines an immutable pair of long values shaped like Interval, with start at tag 1 and end at
 * tag 2, created through WindowBuilder.
 */
package app.messages;

import com.google.firebase.encoders.proto.Protobuf;

public final class Window {
  static {
    // Builds a default instance when the class is loaded.
    new WindowBuilder().build();
  }

  private final long start;
  private final long end;

  Window(long start, long end) {
    this.start = start;
    this.end = end;
  }

  public static WindowBuilder newBuilder() {
    return new WindowBuilder();
  }

  /**
   * The getters are declared in a different order than in Interval, but the tags, not the
   * declaration order, fix the field numbers.
   */
  @Protobuf(tag = 2)
  public long getEnd() {
    return end;
  }

  @Protobuf(tag = 1)
  public long getStart() {
    return start;
  }

  public static final class WindowBuilder {
    private long start = 0L;
    private long end = 0L;

    WindowBuilder() {}

    public Window build() {
      return new Window(start, end);
    }

    public WindowBuilder setEnd(long value) {
      this.end = value;
      return this;
    }

    public WindowBuilder setStart(long value) {
      this.start = value;
      return this;
    }
  }
}
