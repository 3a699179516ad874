/*
 * Wraps an ArrayList of AlertContact behind the raw List interface and keeps phoneNumberCount
 * equal to the total number of phone numbers across the stored contacts. Every add path goes
 * through insertContact or addContact. Both silently skip null contacts and contacts whose number
 * list is null. The remove paths subtract from the count and clear resets it. Replacing elements
 * and bulk removal throw UnsupportedOperationException.
 */
package app.medicalid.util;

import app.medicalid.db.model.AlertContact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Emergency contact list.
 * Used for SMS alerting.
 */
public final class AlertContactList implements List {

	private final List<AlertContact> contacts = new ArrayList<>();
	/**
	 * Kept in step by the methods below. Iterators and subList hand out views of the inner list,
	 * and changes made through them leave this count unchanged.
	 */
	public int phoneNumberCount = 0;

	private void insertContact(int index, AlertContact contact) {
		if (contact == null || contact.getNumbers() == null) {
			return;
		}

		addNumberCount(contact);
		contacts.add(index, contact);
	}

	private void addNumberCount(AlertContact contact) {
		phoneNumberCount += contact.getNumbers().size();
	}

	public final boolean addContact(AlertContact contact) {
		if (contact == null || contact.getNumbers() == null) {
			return false;
		}

		addNumberCount(contact);
		return contacts.add(contact);
	}

	@Override
	public final void add(int index, Object object) {
		insertContact(index, (AlertContact) object);
	}

	@Override
	public final boolean add(Object object) {
		return addContact((AlertContact) object);
	}

	@Override
	public final boolean addAll(int index, Collection collection) {
		// index advances only when a contact was actually inserted: inserting [A, null, B] at 2
		// puts A at 2 and B at 3.
		for (AlertContact contact : (Collection<AlertContact>) collection) {
			int sizeBefore = contacts.size();
			insertContact(index, contact);
			index += contacts.size() - sizeBefore;
		}

		return true;
	}

	@Override
	public final boolean addAll(Collection collection) {
		// Returns false if any element was skipped, but the accepted ones stay added.
		boolean added = true;
		for (AlertContact contact : (Collection<AlertContact>) collection) {
			added &= addContact(contact);
		}

		return added;
	}

	@Override
	public final void clear() {
		phoneNumberCount = 0;
		contacts.clear();
	}

	@Override
	public final boolean contains(Object object) {
		return contacts.contains(object);
	}

	@Override
	public final boolean containsAll(Collection collection) {
		return contacts.containsAll(collection);
	}

	@Override
	public final Object get(int index) {
		return contacts.get(index);
	}

	@Override
	public final int indexOf(Object object) {
		return contacts.indexOf(object);
	}

	@Override
	public final boolean isEmpty() {
		return contacts.isEmpty();
	}

	@Override
	public final Iterator<AlertContact> iterator() {
		return contacts.iterator();
	}

	@Override
	public final int lastIndexOf(Object object) {
		return contacts.lastIndexOf(object);
	}

	@Override
	public final ListIterator<AlertContact> listIterator() {
		return contacts.listIterator();
	}

	@Override
	public final ListIterator<AlertContact> listIterator(int index) {
		return contacts.listIterator(index);
	}

	@Override
	public final Object remove(int index) {
		AlertContact contact = contacts.remove(index);

		if (contact != null) {
			phoneNumberCount -= contact.getNumbers().size();
		}

		return contact;
	}

	@Override
	public final boolean remove(Object object) {
		// The count is reduced only when the object is present, and before the removal itself.
		if (contacts.contains(object)) {
			phoneNumberCount -= ((AlertContact) object).getNumbers().size();
		}

		return contacts.remove(object);
	}

	@Override
	public final boolean removeAll(Collection collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean retainAll(Collection collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Object set(int index, Object object) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int size() {
		return contacts.size();
	}

	@Override
	public final List<AlertContact> subList(int start, int end) {
		return contacts.subList(start, end);
	}

	@Override
	public final Object[] toArray() {
		return contacts.toArray();
	}

	@Override
	public final Object[] toArray(Object[] array) {
		return contacts.toArray(array);
	}

	@Override
	public final String toString() {
		return "AlertContactList{delegate=" + contacts + ", nbPhoneNumbers=" + phoneNumberCount + "}";
	}
}
