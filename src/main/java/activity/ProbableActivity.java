/*
 * Immutable pair of an activity type and its confidence that can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order, type then confidence, because the Parcel holds only two unnamed ints.
 */
package activity;

import android.os.Parcel;
import android.os.Parcelable;

// Actividad probable (tipo y confianza) capturada durante el reconocimiento
// de actividad.
public class ProbableActivity implements Parcelable{
    private final int type;
    private final int confidence;

    public ProbableActivity(int type,int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    protected ProbableActivity(Parcel in) {
        type = in.readInt();
        confidence = in.readInt();
    }

    public int getConfidence() {
        return confidence;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors or other special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeInt(confidence);
    }

    // Método inicializador necesario para leer campos del objeto de un Parcel
    public static final Creator<ProbableActivity> CREATOR = new Creator<ProbableActivity>() {
        @Override
        public ProbableActivity createFromParcel(Parcel in) {
            return new ProbableActivity(in);
        }

        @Override
        public ProbableActivity[] newArray(int size) {
            return new ProbableActivity[size];
        }
    };

}
