/*
 * Orders contacts alphabetically by the upper-cased first character of their index string.
 */
package com.brinotia.bitpush.tags;

import java.util.Comparator;

public class LetterComparator implements Comparator<ContactModel> {


    @Override
    public int compare(ContactModel o1, ContactModel o2) {
        if (o1 == null || o2 == null) {
            return 0;
        } else {
            // Only the first character counts, so "Ab" and "Az" compare equal; an empty index
            // makes substring throw.
            String s1 = o1.getIndex().substring(0, 1).toUpperCase();
            String s2 = o2.getIndex().substring(0, 1).toUpperCase();
            return s1.compareTo(s2);
        }
    }
}
