/*
 * Adds service start and stop to the intent builder, sending the built Intent through the stored
 * Context to the service class given to the constructor.
 */
package org.calsato.intents;

import android.content.ComponentName;
import android.content.Context;

public abstract class ServiceIntentBuilder<I extends ServiceIntentBuilder<I>> extends IntentBuilder<I> {

    public ServiceIntentBuilder(Context context, Class<?> service_) {
        super(context, service_);
    }

    public ComponentName startService() {
        return context.startService(intent);
    }

    public boolean stopService() {
        return context.stopService(intent);
    }

}
