/*
 * Carries the edited email between screens through an Android Parcel. writeToParcel writes the one
 * string, and CREATOR rebuilds an instance by reading it back through the protected constructor.
 */
package jp.ne.wi2.psa.service.facade.dto.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user info edited on the change-user-info screens, handed between them.
 */
public class UserParcelable implements Parcelable {
    public String email;

    public UserParcelable() {
    }

    protected UserParcelable(Parcel in) {
        // Reads must follow the order writeToParcel writes; with email as the only field, that is
        // a single readString.
        email = in.readString();
    }

    public static final Creator<UserParcelable> CREATOR = new Creator<UserParcelable>() {
        @Override
        public UserParcelable createFromParcel(Parcel in) {
            return new UserParcelable(in);
        }

        @Override
        public UserParcelable[] newArray(int size) {
            return new UserParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
    }
}
