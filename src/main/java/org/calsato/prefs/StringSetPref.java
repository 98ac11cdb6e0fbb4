/*
 * String-set preference bound to one key. Reads and writes go through PrefsCompat, which uses the
 * platform string-set calls when found and the encoded-string form otherwise.
 */
package org.calsato.prefs;

import android.content.SharedPreferences;

import java.util.Set;

public final class StringSetPref extends PrefValue<Set<String>> {

    StringSetPref(SharedPreferences prefs, String key, Set<String> default_) {
        super(prefs, key, default_);
    }

    @Override
    public Set<String> read(Set<String> default_) {
        return getStringSet(default_);
    }

    public Set<String> getStringSet(Set<String> default_) {
        return PrefsCompat.getStringSet(prefs, key, default_);
    }

    protected void putStringSet(Set<String> set) {
        // Takes the editor from prefs directly; PrefsCompat decides how the set is stored.
        SharedPreferences.Editor edit = prefs.edit();
        PrefsCompat.putStringSet(edit, key, set);
        apply(edit);
    }

    @Override
    protected void write(Set<String> set) {
        putStringSet(set);
    }

}
