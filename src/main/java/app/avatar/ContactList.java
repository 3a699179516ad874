/*
 * Keeps an ordered list of alert contacts together with a running total of their phone numbers,
 * and lets the whole list pass through a Parcel. Each add, remove and clear moves phoneNumberCount
 * by the size of the affected contact's getNumbers() list, so the total stays equal to the sum
 * over stored contacts. set, removeAll and retainAll throw instead. Read-only List methods go
 * straight to the backing ArrayList.
 */
package app.avatar;

import android.os.Parcel;
import android.os.Parcelable;

import app.medicalid.db.AlertContact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ContactList implements List<AlertContact>, Parcelable {

    /**
     * Lets the platform rebuild a ContactList from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ContactList> CREATOR = new Parcelable.Creator<ContactList>() {

        public ContactList createFromParcel(Parcel parcel) {
            return new ContactList(parcel);
        }

        public ContactList[] newArray(int i) {
            return new ContactList[i];
        }
    };

    public final ArrayList<AlertContact> contacts;

    /**
     * Sum of getNumbers().size() over the stored contacts; contacts with 2 and 3 numbers give 5.
     */
    public int phoneNumberCount;

    /**
     * Reads the int first and the list second, mirroring writeToParcel; reading in another order
     * would misread the parcel.
     */
    public ContactList(Parcel parcel) {
        phoneNumberCount = parcel.readInt();
        contacts = parcel.readArrayList(ContactList.class.getClassLoader());
    }

    public ContactList() {
        contacts = new ArrayList<>();
        phoneNumberCount = 0;
    }

    public ContactList(int number) {
        contacts = new ArrayList<>(number);
        phoneNumberCount = 0;
    }

    @Override
    public void add(int index, AlertContact contact) {
        // Ignore contacts with no phone numbers
        if (contact == null || contact.getNumbers() == null) return;

        // A contact with an empty numbers list is still stored and adds 0; one with 2 numbers
        // takes a count of 3 to 5.
        phoneNumberCount += contact.getNumbers().size();
        contacts.add(index, contact);
    }

    @Override
    public boolean add(AlertContact contact) {
        // Ignore contacts with no phone numbers
        if (contact == null || contact.getNumbers() == null) return false;

        phoneNumberCount += contact.getNumbers().size();
        return contacts.add(contact);
    }

    /**
     * Each accepted contact lands right after the ones inserted before it: with index 1 and 4
     * contacts, the first goes to 1 (size 5), the next to 1 + 5 - 4 = 2. Rejected contacts don't
     * grow the list, so they don't shift later slots.
     */
    @Override
    public boolean addAll(int index, Collection<? extends AlertContact> collection) {
        int before = contacts.size();
        for (AlertContact contact : collection) {
            add(index + contacts.size() - before, contact);
        }

        return contacts.size() != before;
    }

    @Override
    public boolean addAll(Collection<? extends AlertContact> collection) {
        boolean success = true;
        for (AlertContact contact : collection) {
            // The non-short-circuit &= keeps adding after a rejection, so the result is false if
            // any element was refused, yet the rest are stored; an empty collection gives true.
            success &= add(contact);
        }
        return success;
    }

    @Override
    public void clear() {
        phoneNumberCount = 0;
        contacts.clear();
    }

    @Override
    public boolean contains(Object o) {
        return contacts.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return contacts.containsAll(collection);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public AlertContact get(int i) {
        return contacts.get(i);
    }

    @Override
    public int indexOf(Object o) {
        return contacts.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return contacts.isEmpty();
    }

    @Override
    public Iterator<AlertContact> iterator() {
        return contacts.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return contacts.lastIndexOf(o);
    }

    @Override
    public ListIterator<AlertContact> listIterator() {
        return contacts.listIterator();
    }

    @Override
    public ListIterator<AlertContact> listIterator(int i) {
        return contacts.listIterator(i);
    }

    @Override
    public AlertContact remove(int i) {
        AlertContact contact = contacts.remove(i);
        if (contact != null) {
            phoneNumberCount -= contact.getNumbers().size();
        }

        return contact;
    }

    @Override
    public boolean remove(Object contact) {
        // The count is lowered by the passed object's numbers, and only when an equal contact is
        // present, so removing an absent contact changes nothing.
        if (contacts.contains(contact)) {
            phoneNumberCount -= ((AlertContact) contact).getNumbers().size();
        }

        return contacts.remove(contact);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // Bulk removal and replacement throw rather than change contacts without updating
        // phoneNumberCount.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public AlertContact set(int i, AlertContact contact) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return contacts.size();
    }

    @Override
    public List<AlertContact> subList(int i, int i1) {
        return contacts.subList(i, i1);
    }

    @Override
    public Object[] toArray() {
        return contacts.toArray();
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        return contacts.toArray(ts);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first, then the list, the order the Parcel constructor reads them in.
        dest.writeInt(phoneNumberCount);
        // Written with type information so that readArrayList can read it back
        dest.writeList(contacts);
    }

    @Override
    public String toString() {
        return "AlertContactList{" +
                "delegate=" + contacts +
                ", nbPhoneNumbers=" + phoneNumberCount +
                '}';
    }
}
