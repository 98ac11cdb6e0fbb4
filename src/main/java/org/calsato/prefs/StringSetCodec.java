/*
 * Stateless; decode restores the set that encode was given.
 */
package org.calsato.prefs;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores a string set as one string: each entry as its length, a colon, then the entry itself,
 * so any characters survive the round trip.
 */
public final class StringSetCodec {

    private StringSetCodec() {
    }

    public static String encode(Set<String> set) {
        StringBuilder out = new StringBuilder();
        for (String s : set) {
            out.append(s.length()).append(':').append(s);
        }
        return out.toString();
    }

    public static Set<String> decode(String encoded) {
        Set<String> set = new HashSet<String>();
        int i = 0;
        while (i < encoded.length()) {
            int colon = encoded.indexOf(':', i);
            // For "2:ab3:c:d": from 0 the colon is at 1 and the length is 2, so "ab" ends at 4.
            // From 4 the colon is at 5 and the length is 3, so "c:d" ends at 9. An empty string
            // gives an empty set.
            int end = colon + 1 + Integer.parseInt(encoded.substring(i, colon));
            set.add(encoded.substring(colon + 1, end));
            i = end;
        }
        return set;
    }

}
