/*
 * Fills the injected fields of a VideoRecordFragment. It runs the Fragment supertype injector
 * first, then assigns the session, overlay manager, clip manager, tracker and self-timer from
 * their providers by direct field access. Direct access needs this class in the fragment's package
 * and those fields non-private. The static create method builds the same injector as the
 * constructor.
 */
package com.duanqu.qupai.recorder;

import android.app.Fragment;

import com.duanqu.qupai.widget.overlay.OverlayManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoRecordFragment_MembersInjector implements MembersInjector<VideoRecordFragment> {
    private final MembersInjector<Fragment> supertypeInjector;
    private final Provider<RecorderSession> _MediatorProvider;
    private final Provider<OverlayManager> _OverlayManagerProvider;
    private final Provider<ClipManager> _ClipManagerProvider;
    private final Provider<RecorderTracker> _TrackerProvider;
    private final Provider<SelfTimerModel> _SelfTimerProvider;

    public VideoRecordFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<RecorderSession> _MediatorProvider, Provider<OverlayManager> _OverlayManagerProvider, Provider<ClipManager> _ClipManagerProvider, Provider<RecorderTracker> _TrackerProvider, Provider<SelfTimerModel> _SelfTimerProvider) {  
        // These asserts only fire when assertions are enabled; otherwise a null provider is stored
        // and fails later, when injectMembers calls it.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert _MediatorProvider != null;
        this._MediatorProvider = _MediatorProvider;
        assert _OverlayManagerProvider != null;
        this._OverlayManagerProvider = _OverlayManagerProvider;
        assert _ClipManagerProvider != null;
        this._ClipManagerProvider = _ClipManagerProvider;
        assert _TrackerProvider != null;
        this._TrackerProvider = _TrackerProvider;
        assert _SelfTimerProvider != null;
        this._SelfTimerProvider = _SelfTimerProvider;
    }

    @Override
    public void injectMembers(VideoRecordFragment instance) {
        // Rejects a null fragment with a NullPointerException before touching any provider.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The supertype runs first so Fragment-level members are set before the fragment's own.
        supertypeInjector.injectMembers(instance);
        // Each injection calls get() once per provider; whether fragments share an instance
        // depends on how each provider is scoped.
        instance._Mediator = _MediatorProvider.get();
        instance._OverlayManager = _OverlayManagerProvider.get();
        instance._ClipManager = _ClipManagerProvider.get();
        instance._Tracker = _TrackerProvider.get();
        instance._SelfTimer = _SelfTimerProvider.get();
    }

    public static MembersInjector<VideoRecordFragment> create(MembersInjector<Fragment> supertypeInjector, Provider<RecorderSession> _MediatorProvider, Provider<OverlayManager> _OverlayManagerProvider, Provider<ClipManager> _ClipManagerProvider, Provider<RecorderTracker> _TrackerProvider, Provider<SelfTimerModel> _SelfTimerProvider) {  
        // Takes the same six arguments in the same order as the constructor.
        return new VideoRecordFragment_MembersInjector(supertypeInjector, _MediatorProvider, _OverlayManagerProvider, _ClipManagerProvider, _TrackerProvider, _SelfTimerProvider);
    }
}
