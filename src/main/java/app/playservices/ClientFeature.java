package app.playservices;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import app.parcel.AbstractSafeParcelable;
import app.parcel.ParcelWriter;
import app.util.ObjectUtil;

/**
 * Recurso identificado por nome e versão, gravável em um {@link Parcel}.
 */
public class ClientFeature extends AbstractSafeParcelable {
    /**
     * CREATOR.
     */
    @RecentlyNonNull
    public static final Parcelable.Creator<ClientFeature> CREATOR = new ClientFeatureCreator();

    /**
     * Nome do recurso.
     */
    private final String name;

    /**
     * Versão legada; -1 quando não definida.
     */
    @Deprecated
    private final int legacyVersion;

    /**
     * Versão do recurso; com o valor -1, {@link #getVersion()} usa a versão legada.
     */
    private final long version;

    /**
     * Instancia um novo recurso.
     *
     * @param name o nome
     * @param legacyVersion a versão legada
     * @param version a versão
     */
    public ClientFeature(@RecentlyNonNull String name, int legacyVersion, long version) {
        this.name = name;
        this.legacyVersion = legacyVersion;
        this.version = version;
    }

    /**
     * Cria uma nova instância de {@link ClientFeature} sem versão legada.
     *
     * @param name o nome do recurso
     * @param version a versão do recurso
     */
    public ClientFeature(@RecentlyNonNull String name, long version) {
        this.name = name;
        this.version = version;
        this.legacyVersion = -1;
    }

    /**
     * Obtém o nome.
     *
     * @return o nome
     */
    @RecentlyNonNull
    public String getName() {
        return this.name;
    }

    /**
     * Obtém a versão.
     *
     * @return a versão
     */
    public long getVersion() {
        // A version of -1 falls back to the legacy value. For example, ("a", 5, -1) reports 5, and
        // ("a", -1L) reports -1.
        long j = this.version;
        return j == -1 ? this.legacyVersion : j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ClientFeature)) {
            return false;
        }
        ClientFeature featureVar = (ClientFeature) obj;
        // Compares name and effective version, so ("a", 5, -1) equals ("a", 5L).
        return ((getName() != null && getName().equals(featureVar.getName())) || (getName() == null && featureVar.getName() == null)) && getVersion() == featureVar.getVersion();
    }

    @Override
    public final int hashCode() {
        // Uses the same name and effective version as equals, so equal objects hash alike.
        return ObjectUtil.hash(getName(), getVersion());
    }

    @Override
    @RecentlyNonNull
    public final String toString() {
        ObjectUtil.ToStringHelper helper = ObjectUtil.toStringHelper(this);
        helper.add("name", getName());
        helper.add("version", getVersion());
        return helper.toString();
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int i) {
        // Field ids 1 to 3 fix the parcel layout. Field 2 holds the raw legacy value and field 3
        // the effective version, so ("a", 5, -1) writes 5 to both.
        int headerPosition = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 1, getName(), false);
        ParcelWriter.writeInt(parcel, 2, this.legacyVersion);
        ParcelWriter.writeLong(parcel, 3, getVersion());
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
