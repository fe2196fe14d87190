/*
 * Base for Parcelable types written through ParcelWriter, fixing describeContents at 0 for every
 * subclass.
 */
package app.parcel;

import android.os.Parcelable;

/**
 * A Parcelable that writes its fields with {@link ParcelWriter}; it holds no file descriptors.
 */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
