/*
 * Defines an entry message that holds a label (tag 1) and a list of DropRecord items (tag 2),
 * created through EntryBuilder.
 */
package app.messages;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Entry {
  static {
    // Builds a default instance when the class is loaded.
    new EntryBuilder().build();
  }

  private final String label;
  private final List<DropRecord> items;

  Entry(String label, List<DropRecord> items) {
    this.label = label;
    this.items = items;
  }

  public static EntryBuilder newBuilder() {
    return new EntryBuilder();
  }

  @Protobuf(tag = 2)
  public List<DropRecord> getItems() {
    return items;
  }

  @Protobuf(tag = 1)
  public String getLabel() {
    return label;
  }

  public static final class EntryBuilder {
    private String label = "";
    private List<DropRecord> items = new ArrayList<>();

    EntryBuilder() {}

    public Entry build() {
      // Wraps the builder's list without copying it, so later changes to a list passed to setItems
      // show through the built Entry. A null list makes this call throw NullPointerException.
      return new Entry(label, Collections.unmodifiableList(items));
    }

    public EntryBuilder setItems(List<DropRecord> value) {
      this.items = value;
      return this;
    }

    public EntryBuilder setLabel(String value) {
      this.label = value;
      return this;
    }
  }
}
