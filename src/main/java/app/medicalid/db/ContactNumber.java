/*
 * Holds a phone number and its type label as an immutable pair that can travel through an Android
 * Parcel and be compared by value. equals and hashCode both use the two fields, and Objects.equals
 * lets a null field match another null.
 */
package app.medicalid.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ContactNumber implements Parcelable {
  public final String number;
  public final String type;

  public ContactNumber(String number, String type) {
    this.number = number;
    this.type = type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Checks the exact class, so an instance of a subclass is never equal to a ContactNumber.
    if (o == null || ContactNumber.class != o.getClass()) {
      return false;
    }
    ContactNumber that = (ContactNumber) o;
    return Objects.equals(number, that.number) &&
        Objects.equals(type, that.type);
  }

  @Override
  public int hashCode() {
    return Objects.hash(number, type);
  }

  @Override
  public String toString() {
    return "ContactNumber{" +
        "number='" + number + '\'' +
        ", type='" + type + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads in this same order, number then type; changing one order
    // without the other swaps the two fields.
    dest.writeString(this.number);
    dest.writeString(this.type);
  }

  private ContactNumber(Parcel in) {
    this.number = in.readString();
    this.type = in.readString();
  }

  public static final Creator<ContactNumber> CREATOR =
      new Creator<ContactNumber> () {
        @Override
        public ContactNumber createFromParcel(Parcel source) {
          return new ContactNumber(source);
        }

        @Override
        public ContactNumber[] newArray(int size) {
          return new ContactNumber[size];
        }
      };
}
