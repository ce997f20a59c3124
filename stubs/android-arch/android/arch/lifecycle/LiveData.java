// Stand-in for android.arch.lifecycle:livedata-core 1.1.1 (not served): LiveData, the members the
// support library calls. Observers bound to a LifecycleOwner get values while it is at least STARTED
// and are removed when it is destroyed; values are set on the main thread.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final LinkedHashMap<Observer<? super T>, Wrapper> mObservers = new LinkedHashMap<>();
    private Object mData = NOT_SET;
    private int mVersion;
    private int mActiveCount;

    private class Wrapper implements GenericLifecycleObserver {
        final LifecycleOwner mOwner;
        final Observer<? super T> mObserver;
        boolean mActive;
        int mLastVersion = -1;

        Wrapper(LifecycleOwner owner, Observer<? super T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        boolean shouldBeActive() {
            return mOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (mOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(mObserver);
            } else {
                setActive(shouldBeActive());
            }
        }

        void setActive(boolean active) {
            if (active == mActive) {
                return;
            }
            mActive = active;
            mActiveCount += active ? 1 : -1;
            if (active && mActiveCount == 1) {
                onActive();
            } else if (!active && mActiveCount == 0) {
                onInactive();
            }
            if (active) {
                dispatch(this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Wrapper w) {
        if (w.mActive && w.shouldBeActive() && mData != NOT_SET && w.mLastVersion < mVersion) {
            w.mLastVersion = mVersion;
            w.mObserver.onChanged((T) mData);
        }
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // This stub silently ignores an observer that is already registered, even when it is bound
        // to another owner; LiveData throws IllegalArgumentException in that case.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || mObservers.containsKey(observer)) {
            return;
        }
        Wrapper w = new Wrapper(owner, observer);
        mObservers.put(observer, w);
        owner.getLifecycle().addObserver(w);
    }

    public void removeObserver(Observer<? super T> observer) {
        Wrapper w = mObservers.remove(observer);
        if (w != null) {
            w.mOwner.getLifecycle().removeObserver(w);
            w.setActive(false);
        }
    }

    /**
     * This stub has no main-thread check; LiveData's setValue throws IllegalStateException when
     * called off the main thread.
     */
    protected void setValue(T value) {
        mData = value;
        mVersion++;
        for (Wrapper w : new ArrayList<>(mObservers.values())) {
            dispatch(w);
        }
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public boolean hasActiveObservers() {
        return mActiveCount > 0;
    }
}
