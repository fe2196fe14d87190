/*
 * Defines a message of a window, a list of entries, a source and a name, assembled with
 * BatchBuilder and turned into bytes by toByteArray. The @Protobuf tags on the getters give the
 * field numbers (window 1, entries 2, source 3, name 4), whatever order the getters are declared
 * in.
 */
package app.messages;

import com.google.firebase.encoders.proto.Protobuf;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.datatransport.runtime.ProtoEncoderDoNotUse;

/**
 * Immutable holder. entries is an unmodifiable copy of the builder's list, so a later addEntry on
 * the same builder does not show up in a Batch built earlier.
 */
public final class Batch {
  static {
    // Builds a default instance when the class is loaded.
    new BatchBuilder().build();
  }

  private final Window window;
  private final Source source;
  private final List<Entry> entries;
  private final String name;

  Batch(
          Window window,
          List<Entry> entries,
          Source source,
          String name) {
    this.window = window;
    this.source = source;
    this.entries = entries;
    this.name = name;
  }

  public static BatchBuilder newBuilder() {
    return new BatchBuilder();
  }

  @Protobuf(tag = 4)
  public String getName() {
    return name;
  }

  @Protobuf(tag = 3)
  public Source getSource() {
    return source;
  }

  @Protobuf(tag = 2)
  public List<Entry> getEntries() {
    return entries;
  }

  @Protobuf(tag = 1)
  public Window getWindow() {
    return window;
  }

  /**
   * Serializes by passing this object to ProtoEncoderDoNotUse.encode, which also takes in the
   * nested Window, Entry and Source values.
   */
  public byte[] toByteArray() {
    return ProtoEncoderDoNotUse.encode(this);
  }

  public static final class BatchBuilder {
    /**
     * Window and source stay null unless set, so a Batch built without them carries null in those
     * fields.
     */
    private Window window = null;

    private List<Entry> entries = new ArrayList<>();

    private Source source = null;
    private String name = "";

    BatchBuilder() {}

    /**
     * Appends in call order and keeps duplicates, so getEntries returns entries in the order they
     * were added.
     */
    public BatchBuilder addEntry(Entry value) {
      entries.add(value);
      return this;
    }

    public Batch build() {
      return new Batch(window, Collections.unmodifiableList(new ArrayList<>(entries)), source, name);
    }

    public BatchBuilder setName(String value) {
      this.name = value;
      return this;
    }

    public BatchBuilder setSource(Source value) {
      this.source = value;
      return this;
    }

    public BatchBuilder setWindow(Window value) {
      this.window = value;
      return this;
    }
  }
}
