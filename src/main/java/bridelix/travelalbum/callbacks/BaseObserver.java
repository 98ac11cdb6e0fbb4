package bridelix.travelalbum.callbacks;

import a.a.b.b_2;
import a.a.g_2;

/**
 * Subclasses override only the callbacks they need. w_ calls a() on the stored handle only if b()
 * is false, and does nothing if none was received.
 */
public abstract class BaseObserver<T> implements g_2<T> {
    private b_2 disposable;

    @Override
    public void a(b_2 d) {
        disposable = d;
    }

    @Override
    public void a_(T t) {

    }

    @Override
    public void a(Throwable e) {

    }

    @Override
    public void w_() {
        if (disposable != null) {
            if (!disposable.b())
                disposable.a();
        }
    }
}
