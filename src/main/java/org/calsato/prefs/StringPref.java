/*
 * String preference bound to one key. get returns the stored string or the default; set writes
 * through an editor and then applies it.
 */
package org.calsato.prefs;

import android.content.SharedPreferences;

public final class StringPref extends PrefValue<String> {

    StringPref(SharedPreferences prefs, String key, String default_) {
        super(prefs, key, default_);
    }

    @Override
    public String read(String default_) {
        return getString(default_);
    }

    public String getString(String default_) {
        return prefs.getString(key, default_);
    }

    protected void putString(String set) {
        SharedPreferences.Editor edit = edit();
        edit.putString(key, set);
        apply(edit);
    }

    @Override
    protected void write(String set) {
        putString(set);
    }

}
