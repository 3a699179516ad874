/*
 * Adds one phone number to an AlertContact's numbers without creating duplicates. A contact with
 * no list gets a new ArrayList holding only that number. An existing list gets the number appended
 * only if it is not already present. In both cases the list is written back through setNumbers.
 */
package app.medicalid.db.model;

import com.google.a.a.g;
import com.google.a.b.c_2;
import com.google.a.f.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility methods for working with AlertContact instances.
 */
public class AlertContactSpec {

    public static void addNumber(AlertContact alertContact, String number) {
        List<String> numbers = alertContact.getNumbers();

        if (numbers == null) {
            // build a new list holding only this number
            String[] elements = {number};
            g.a(elements);
            c_2.a(1, "arraySize");
            int capacity = a_2.a(6L);
            ArrayList<String> newNumbers = new ArrayList<>(capacity);
            Collections.addAll(newNumbers, elements);
            alertContact.setNumbers(newNumbers);
        } else if (!numbers.contains(number)) {
            numbers.add(number);
            alertContact.setNumbers(numbers);
        }
    }
}
