/*
 * Integer preference under one key. The read and write overrides route PrefValue's typed access to
 * getInt and to a putInt applied through the base class's editor.
 */
package org.calsato.prefs;

import android.content.SharedPreferences;

public final class IntPref extends PrefValue<Integer> {

    IntPref(SharedPreferences prefs, String key, Integer default_) {
        super(prefs, key, default_);
    }

    public Integer getInt(Integer default_) {
        return prefs.getInt(key, default_);
    }

    @Override
    public Integer read(Integer default_) {
        return getInt(default_);
    }

    /**
     * A null value cannot be written, because putInt unboxes it.
     */
    protected void putInt(Integer set) {
        SharedPreferences.Editor edit = edit();
        edit.putInt(key, set);
        apply(edit);
    }

    @Override
    protected void write(Integer set) {
        putInt(set);
    }

}
