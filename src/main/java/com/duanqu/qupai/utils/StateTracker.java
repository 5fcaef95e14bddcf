package com.duanqu.qupai.utils;

/**
 * Keeps a requested and a current state. Callers request a state from any thread; the subclass
 * is told to sync (notifyStateSync) and then calls onStateSync on its own worker thread, which
 * runs doStateChange until the current state is the requested one. A subclass that changes
 * state outside onStateSync wraps the change in doStateChangeBegin / doStateChangeEnd.
 */
public abstract class StateTracker<S> {

    private S _CurrentState;
    private S _RequestedState;

    public StateTracker(S initial) {
        _CurrentState = initial;
        _RequestedState = initial;
    }

    public final synchronized S getCurrentState() {
        return _CurrentState;
    }

    public final synchronized S getRequestedState() {
        return _RequestedState;
    }

    /**
     * Asks for the state without waiting for it.
     */
    public final void requestState(S state) {
        boolean sync;
        synchronized (this) {
            _RequestedState = state;
            sync = _CurrentState != state;
        }
        if (sync) {
            notifyStateSync(true);
        }
    }

    /**
     * Asks for the state and blocks until the current state has become the requested one or
     * another state has been requested since.
     */
    public final void requestStateAndWait(S state) {
        requestState(state);
        synchronized (this) {
            while (_CurrentState != state && _RequestedState == state) {
                ThreadUtil.wait(this);
            }
        }
    }

    /**
     * Worker thread: one step towards the requested state.
     */
    protected final void onStateSync() {
        S current = doStateChangeBegin();
        S requested = getRequestedState();
        if (current == requested) {
            return;
        }
        S reached = doStateChange(current, requested);
        boolean sync;
        synchronized (this) {
            _CurrentState = reached;
            // another step only when this one moved; a step that failed in place is not retried
            sync = _RequestedState != reached && reached != current;
            notifyAll();
        }
        if (sync) {
            notifyStateSync(false);
        }
    }

    /**
     * Worker thread: runs the transition to the state at once, outside the requests; the
     * requested state stays as it was.
     */
    protected final void performStateTransition(S state) {
        S current = doStateChangeBegin();
        if (current != state) {
            current = doStateChange(current, state);
        }
        synchronized (this) {
            _CurrentState = current;
            notifyAll();
        }
    }

    protected final S doStateChangeBegin() {
        return getCurrentState();
    }

    /**
     * Records the state reached, wakes the waiting callers, and asks for another step when the
     * requested state is still not reached (is_explicit: the step was not a failed attempt).
     */
    protected final void doStateChangeEnd(S state, boolean is_explicit) {
        boolean sync;
        synchronized (this) {
            _CurrentState = state;
            sync = _RequestedState != state;
            notifyAll();
        }
        if (sync) {
            notifyStateSync(is_explicit);
        }
    }

    protected abstract S doStateChange(S current, S requested);

    protected abstract void notifyStateSync(boolean is_explicit);
}
