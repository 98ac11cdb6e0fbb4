/*
 * Shared base for typed preferences. get reads with the stored default, set writes through the
 * subclass, and remove deletes the key. Writes and removals are applied through PrefsCompat.
 */
package org.calsato.prefs;

import android.content.SharedPreferences;

public abstract class PrefValue<T> {

    protected final SharedPreferences prefs;
    protected final String key;
    protected final T defaultValue;

    public PrefValue(SharedPreferences prefs, String key, T default_) {
        this.prefs = prefs;
        this.key = key;
        this.defaultValue = default_;
    }

    public final T get() {
        return read(defaultValue);
    }

    public abstract T read(T default_);

    protected final void apply(SharedPreferences.Editor editor) {
        PrefsCompat.apply(editor);
    }

    /**
     * After removal, get returns defaultValue.
     */
    public final void remove() {
        SharedPreferences.Editor editor = edit();
        editor.remove(key);
        apply(editor);
    }

    public final void set(T value) {
        // Null stands for the default, so set(null) writes defaultValue rather than removing the
        // key.
        write(value == null ? defaultValue : value);
    }

    protected SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    protected abstract void write(T value);

}
