/*
 * Dagger factory that builds a new EditorTracker on each get() call. It takes the fragment and
 * parent tracker from their providers, then runs member injection on the result.
 */
package com.duanqu.qupai.editor;

import android.app.Fragment;

import com.duanqu.qupai.tracking.Tracker;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditorTracker_Factory implements Factory<EditorTracker>{
	
	private final MembersInjector<EditorTracker> membersInjector;
	private final Provider<Fragment> fragmentProvider;
	private final Provider<Tracker> trackerProvider;

	public EditorTracker_Factory(MembersInjector<EditorTracker> membersInjector, 
			Provider<Fragment> fragmentProvider, 
			Provider<Tracker> trackerProvider) 
	{
		// These null checks run only when the JVM has assertions enabled; otherwise a null
		// argument fails later, at get().
		assert membersInjector != null;
		this.membersInjector = membersInjector;
		assert fragmentProvider != null;
		this.fragmentProvider = fragmentProvider;
		assert trackerProvider != null;
		this.trackerProvider = trackerProvider;

	}

	@Override
	public EditorTracker get() {
		EditorTracker instance = new EditorTracker(fragmentProvider.get(),trackerProvider.get());
		// Injection happens after construction, so the EditorTracker constructor cannot rely on
		// any injected members.
		membersInjector.injectMembers(instance);
		return instance;
	}
	
	public static Factory<EditorTracker> create(MembersInjector<EditorTracker> membersInjector, 
			Provider<Fragment> fragmentProvider, 
			Provider<Tracker> trackerProvider) 
	{
		return new EditorTracker_Factory(membersInjector, fragmentProvider,trackerProvider);
	}
}
