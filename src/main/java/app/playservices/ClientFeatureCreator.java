/*
 * Parses one block in the ParcelWriter layout: the leading size gives the block's end, and each
 * field is an int id followed by its value. For example, a block that holds only a name and a
 * version leaves the legacy version at -1.
 */
package app.playservices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back what {@link ClientFeature#writeToParcel(Parcel, int)} writes: name (1), legacy
 * version (2) and version (3). A missing field keeps its default: no name, version -1.
 */
public class ClientFeatureCreator implements Parcelable.Creator<ClientFeature> {
    @Override
    public ClientFeature createFromParcel(Parcel parcel) {
        int size = parcel.readInt();
        int end = parcel.dataPosition() + size;
        String name = null;
        int legacyVersion = -1;
        long version = -1;
        while (parcel.dataPosition() < end) {
            int id = parcel.readInt();
            if (id == 1) {
                name = parcel.readString();
            } else if (id == 2) {
                legacyVersion = parcel.readInt();
            } else if (id == 3) {
                version = parcel.readLong();
            } else {
                // An unknown id stops the loop, so any fields after it keep their defaults.
                break;
            }
        }
        // Jumping to end leaves the parcel at the next object, whatever the loop read.
        parcel.setDataPosition(end);
        return new ClientFeature(name, legacyVersion, version);
    }

    @Override
    public ClientFeature[] newArray(int size) {
        return new ClientFeature[size];
    }
}
