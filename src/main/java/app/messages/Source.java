/*
 * Defines a message that wraps a single Interval as its origin at protobuf tag 1, created through
 * SourceBuilder.
 */
package app.messages;

import com.google.firebase.encoders.proto.Protobuf;

public final class Source {
  static {
    // Builds a default instance when the class is loaded.
    new SourceBuilder().build();
  }

  private final Interval origin;

  Source(Interval origin) {
    this.origin = origin;
  }

  public static SourceBuilder newBuilder() {
    return new SourceBuilder();
  }

  @Protobuf(tag = 1)
  public Interval getOrigin() {
    return origin;
  }

  public static final class SourceBuilder {
    /**
     * Stays null unless setOrigin is called, so getOrigin can return null.
     */
    private Interval origin = null;

    SourceBuilder() {}

    public Source build() {
      return new Source(origin);
    }

    public SourceBuilder setOrigin(Interval value) {
      this.origin = value;
      return this;
    }
  }
}
