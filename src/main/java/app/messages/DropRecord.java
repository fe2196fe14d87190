/*
 * Defines a drop record that pairs a long timestamp with a DropReason and is created through
 * DropRecordBuilder. The getters carry protobuf tags 1 and 3, and no getter here uses tag 2, so
 * that field number never appears in this message's encoding.
 */
package app.messages;

import com.google.firebase.encoders.proto.ProtoEnum;
import com.google.firebase.encoders.proto.Protobuf;

public final class DropRecord {
  static {
    // Builds a default instance when the class is loaded.
    new DropRecordBuilder().build();
  }

  private final long timestamp;
  private final DropReason reason;

  DropRecord(long timestamp, DropReason reason) {
    this.timestamp = timestamp;
    this.reason = reason;
  }

  public static DropRecordBuilder newBuilder() {
    return new DropRecordBuilder();
  }

  @Protobuf(tag = 1)
  public long getTimestamp() {
    return timestamp;
  }

  @Protobuf(tag = 3)
  public DropReason getReason() {
    return reason;
  }

  /**
   * Each code is given explicitly, so reordering constants does not change what getNumber() returns. The
   * codes run 0 to 6.
   */
  public enum DropReason implements ProtoEnum {
    REASON_UNKNOWN(0),
    MESSAGE_TOO_OLD(1),
    CACHE_FULL(2),
    PAYLOAD_TOO_BIG(3),
    MAX_RETRIES_REACHED(4),
    INVALID_PAYLOD(5),
    SERVER_ERROR(6);

    private final int code;

    private DropReason(int code) {
      this.code = code;
    }

    /**
     * Supplies the ProtoEnum number, so CACHE_FULL gives 2.
     */
    @Override
    public int getNumber() {
      return code;
    }
  }

  public static final class DropRecordBuilder {
    private long timestamp = 0L;
    /**
     * An unset reason defaults to REASON_UNKNOWN, code 0, so build() returns a null reason only if
     * setReason(null) was called.
     */
    private DropReason reason = DropReason.REASON_UNKNOWN;

    DropRecordBuilder() {}

    public DropRecord build() {
      return new DropRecord(timestamp, reason);
    }

    public DropRecordBuilder setTimestamp(long value) {
      this.timestamp = value;
      return this;
    }

    public DropRecordBuilder setReason(DropReason value) {
      this.reason = value;
      return this;
    }
  }
}
