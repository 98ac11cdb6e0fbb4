/*
 * Checks that decode(encode(set)) gives back the same set. The set includes an empty string,
 * separator-like characters and non-ASCII text.
 */
package org.calsato.prefs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StringSetCodecTest {

    @Test
    public void decodeGivesBackAnyEncodedSet() {
        Set<String> set = new HashSet<>(Arrays.asList("", "Rome", "12:3", ":", "a,b;c", "Zürich 2024"));
        assertEquals(set, StringSetCodec.decode(StringSetCodec.encode(set)));
        // An empty set must come back empty, not as a set holding one empty string.
        assertEquals(new HashSet<String>(), StringSetCodec.decode(StringSetCodec.encode(new HashSet<String>())));
    }
}
