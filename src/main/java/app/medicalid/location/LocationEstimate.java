/*
 * Immutable pair of an optional address and an optional location that can be sent through a
 * Parcel. Either field may be null. writeToParcel writes the address and then the location, and
 * the Parcel constructor, used by CREATOR, reads them back in that same order to rebuild the
 * instance.
 */
package app.medicalid.location;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class LocationEstimate implements Parcelable {

    public final Address address;
    public final Location location;

    /**
     * Reads fields in the order writeToParcel wrote them; changing either order alone would
     * misread the parcel.
     */
    public LocationEstimate(Parcel in) {
        address = in.readParcelable(Address.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
    }

    public LocationEstimate(Address address, Location location) {
        this.address = address;
        this.location = location;
    }

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(address, flags);
        dest.writeParcelable(location, flags);
    }

    @Override
    public String toString() {
        return "LocationEstimate{" +
                "address=" + address +
                ", location=" + location +
                '}';
    }

    public static final Creator<LocationEstimate> CREATOR = new Parcelable.Creator<LocationEstimate>() {

        @Override
        public LocationEstimate createFromParcel(Parcel in) {
            return new LocationEstimate(in);
        }

        @Override
        public LocationEstimate[] newArray(int size) {
            return new LocationEstimate[size];
        }
    };
}
