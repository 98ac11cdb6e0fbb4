package bridelix.travelalbum.callbacks;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Subclasses override only the callbacks they need. onComplete calls dispose() on the stored handle only if
 * isDisposed() is false, and does nothing if none was received.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {
        if (disposable != null) {
            if (!disposable.isDisposed())
                disposable.dispose();
        }
    }
}
