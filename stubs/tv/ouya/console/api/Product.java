// Stand-in for the console's store library (tv.ouya.console.api), which no registry serves: not the real library,
// only the members that this game calls. See README.md.
package tv.ouya.console.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {
    private final String identifier;

    Product(String identifier) {
        this.identifier = identifier;
    }

    public String a() {
        return identifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identifier);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in.readString());
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
