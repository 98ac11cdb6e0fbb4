/*
 * Boolean preference bound to one key. Reads return the stored value or the given default. Writes
 * go through an editor applied via PrefValue.apply.
 */
package org.calsato.prefs;

import android.content.SharedPreferences;

public final class BooleanPref extends PrefValue<Boolean> {

    /**
     * Package-private, so instances are made through PrefFactory.
     */
    BooleanPref(SharedPreferences prefs, String key, Boolean default_) {
        super(prefs, key, default_);
    }

    public Boolean getBoolean(Boolean default_) {
        return prefs.getBoolean(key, default_);
    }

    @Override
    public Boolean read(Boolean default_) {
        return getBoolean(default_);
    }

    protected void putBoolean(Boolean set) {
        SharedPreferences.Editor edit = edit();
        edit.putBoolean(key, set);
        apply(edit);
    }

    @Override
    protected void write(Boolean set) {
        putBoolean(set);
    }

}
