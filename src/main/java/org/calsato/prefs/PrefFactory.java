/*
 * Base for typed preference holders. Subclasses call these methods to get a wrapper bound to one
 * key and default in the single SharedPreferences given to the constructor. Each call builds a new
 * wrapper; none is cached.
 */
package org.calsato.prefs;

import android.content.SharedPreferences;

import java.util.Set;

public abstract class PrefFactory {

    private final SharedPreferences prefs;

    public PrefFactory(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    protected BooleanPref booleanPref(String key, boolean default_) {
        return new BooleanPref(prefs, key, default_);
    }

    protected IntPref intPref(String key, int default_) {
        return new IntPref(prefs, key, default_);
    }

    protected StringPref stringPref(String key, String default_) {
        return new StringPref(prefs, key, default_);
    }



    protected StringSetPref stringSetPref(String key, Set<String> default_) {
        return new StringSetPref(prefs, key, default_);
    }

}
