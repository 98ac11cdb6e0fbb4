/*
 * Fluent wrapper that fills an Intent with extras. The self-referencing type parameter lets each
 * chained put return the concrete subclass type.
 */
package org.calsato.intents;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class IntentBuilder <I extends IntentBuilder<I>> extends Builder {

    protected final Context context;

    protected final Intent intent;

    public IntentBuilder(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public IntentBuilder(Context context, Class<?> activity) {
        this(context, new Intent(context, activity));
    }

    public I putSerializable(String name, Serializable value) {
        intent.putExtra(name, value);
        return (I) this;
    }

    public I putString(String name, String string) {
        intent.putExtra(name, string);
        return (I) this;
    }

    /**
     * Returns the held Intent, not a copy, so later puts still change it.
     */
    public Intent getIntent() {
        return intent;
    }

}
