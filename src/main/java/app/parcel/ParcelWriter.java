/*
 * Static helpers for a block format. A caller begins a header, writes fields with writeString,
 * writeInt and writeLong, then finishes the header with the position that beginObjectHeader
 * returned.
 */
package app.parcel;

import android.os.Parcel;

/**
 * Writes an object as a block: its size in bytes, then each field as its id followed by its value.
 * A reader skips to the block's end after the fields it knows.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /**
     * Leaves room for the block's size and returns where the fields start.
     */
    public static int beginObjectHeader(Parcel parcel) {
        // The 0 is a placeholder int that finishObjectHeader overwrites later.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Writes the size of the fields written since {@link #beginObjectHeader(Parcel)}.
     */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // An int takes 4 bytes, so start - 4 is the placeholder. For start 4 and end 24, it writes
        // 20 there and returns to 24 so that later writes append.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * A null value is left out unless writeNull is set.
     */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        parcel.writeInt(id);
        parcel.writeString(value);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(id);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        parcel.writeInt(id);
        parcel.writeLong(value);
    }
}
