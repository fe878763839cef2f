// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Receipt implements Parcelable {
    private final String identifier;
    private final Date purchaseDate;

    Receipt(String identifier, Date purchaseDate) {
        this.identifier = identifier;
        this.purchaseDate = purchaseDate;
    }

    public String a() {
        return identifier;
    }

    public Date b() {
        return purchaseDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identifier);
        out.writeLong(purchaseDate.getTime());
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in.readString(), new Date(in.readLong()));
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
