/*
 * Drives an EGL context through three states, LOADED, REALIZING and ATTACHED. doStateChange moves
 * between them and returns the state actually reached. Subclasses create the context and deliver
 * messages, and handleEvent turns each message into a state sync, a surface reconfiguration or a
 * run of queued tasks. A GraphicsSurface supplier provides the draw surface. Observers hear when a
 * surface is wanted, when a new context is first made current, on attach and detach, and on EGL
 * errors. Attaching needs both a context and a surface; without either, the context stays in
 * REALIZING.
 */
package com.duanqu.qupai.egl;

import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.StateTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public abstract class GraphicsContext extends StateTracker<GraphicsContext.State> {
	
	protected final static int WHAT_STATE_CHANGE_REQUEST = -1;
	protected final static int WHAT_CONFIGURATION_CHANGE = -2;
	protected final static int WHAT_RUNNABLE_EVENT = -3;

	public enum State {
		LOADED,
		REALIZING,
		ATTACHED,
	}

	public interface Observer {
	
		public class Stub implements Observer {

			@Override
			public void onPrepare(GraphicsContext gc) {

			}

			@Override
			public void onCreate(GraphicsContext gc) {

			}
			
			@Override
			public void onAttach(GraphicsContext gc) {

			}

			@Override
			public void onDetach(GraphicsContext gc) {

			}

			@Override
			public void onError(GraphicsContext gc, int err_code) {

			}
		}

		public void onPrepare(GraphicsContext gc);
		
		public void onCreate(GraphicsContext gc);

		public void onAttach(GraphicsContext gc);

		public void onDetach(GraphicsContext gc);

		public void onError(GraphicsContext gc, int err_code);
	}

	protected final EGL10 _EGL;

	protected final EGLDisplay _Display;

	protected EGLConfig _Config;

	private int _LastError = EGL10.EGL_SUCCESS;

	private GraphicsSurface _SurfaceSupplier;

	private EGLContext _Context = EGL11.EGL_NO_CONTEXT;

	private EGLSurface _Surface = EGL11.EGL_NO_SURFACE;

	/**
	 * Set whenever a context is created, so observers get onCreate once, on that context's first
	 * successful eglMakeCurrent.
	 */
	private boolean _FirstAttach = false;

	private final ArrayList<Observer> _ListenerList = new ArrayList<Observer>();

	protected GraphicsContext(Connection conn) {
		super(State.LOADED);
		_EGL = conn.getEGL();
		_Display = conn.getDisplay();
	}
	
	public EGLConfig getEGLConfig() {
		return _Config;
	}

	public void setEGLConfig(EGLConfig config) {
		_Config = config;
	}
	
	private final void dispatchError(){
		// While this holds anything but EGL_SUCCESS, notifyStateSync sends no implicit sync;
		// doAttach resets it on the next attempt.
		_LastError = _EGL.eglGetError();
		for(Observer l : _ListenerList) {
			l.onError(this, _LastError);
		}
	}

	private void releaseSurface() {
		if(_Surface != EGL11.EGL_NO_SURFACE) {
			_SurfaceSupplier.releaseSurface(this);
			_Surface = EGL11.EGL_NO_SURFACE;
		}
	}

	public void setSurface(GraphicsSurface supplier) {
		if(_SurfaceSupplier == supplier) return;
		// Detaches first so the old surface is no longer current when it is released. The final
		// message asks for a sync with the new supplier.
		if(getCurrentState() == State.ATTACHED){
			performStateTransition(State.REALIZING);
		}
		releaseSurface();
		_SurfaceSupplier = supplier;
		sendMessage(WHAT_STATE_CHANGE_REQUEST, 0);
	}

	private State doAttach() {

		_LastError = EGL10.EGL_SUCCESS;

		if(_Context == EGL11.EGL_NO_CONTEXT) {
			_Context = doCreateContext();
			_FirstAttach = true;
		}

		// With no supplier yet, observers get onPrepare, where one of them may call setSurface.
		// PbufferSurface does this, which lets the acquire below succeed in the same pass.
		if(_SurfaceSupplier == null) {
			for(Observer obs : _ListenerList) {
				obs.onPrepare(this);
			}
		}

		if(_SurfaceSupplier != null && _Surface == EGL11.EGL_NO_SURFACE) {
			_Surface = _SurfaceSupplier.acquireSurface(this);
		}

		final State state;
		if(_Context != EGL11.EGL_NO_CONTEXT && _Surface != EGL11.EGL_NO_SURFACE) {
			final boolean succ = _EGL.eglMakeCurrent(_Display, _Surface, _Surface, _Context);
			if(!succ) {
				dispatchError();
				state = State.REALIZING;
			} else {
				if(_FirstAttach) {
					_FirstAttach = false;
					onCreate();
				}
				onAttach();
				state = State.ATTACHED;
			}
		} else {
			state = State.REALIZING;
		}
		return state;
	}

	private State doDetach() {
		onDetach();
		// Observers run while the context is still current; only after that is it unbound from any
		// surface.
		_EGL.eglMakeCurrent(_Display, EGL11.EGL_NO_SURFACE, EGL11.EGL_NO_SURFACE, EGL11.EGL_NO_CONTEXT);
		return State.REALIZING;
	}

	private State doUnrealize() {
		if(_Context != EGL11.EGL_NO_CONTEXT){
			doDestroyContext(_Context);
			_Context = EGL11.EGL_NO_CONTEXT;
		}
		if(_Surface != EGL11.EGL_NO_SURFACE) {
			_SurfaceSupplier.releaseSurface(this);
			_Surface = EGL11.EGL_NO_SURFACE;
		}
		return State.LOADED;
	}

	@Override
	protected State doStateChange(State current, State requested) {
		
		switch (current) {
		
		case LOADED:
		case REALIZING:
			switch (requested) {
			case ATTACHED:
				return doAttach();
			case LOADED:
				return doUnrealize();
			default:
				break;
			}
			break;

		// From ATTACHED only the second switch applies. A REALIZING request detaches, a LOADED
		// request detaches and then unrealizes, and any other request fails.
		case ATTACHED:
			break;

		}
		
		// remaining transitions leave the attached state
		switch (requested) {
		
		case REALIZING:
			return doDetach();

		case LOADED:
			// Detaching must land in REALIZING before unrealize destroys the context and releases
			// the surface.
			final State state = doDetach();
			Assert.assertEquals(State.REALIZING, state);
			return doUnrealize();
		default:
			break;
		}
		
		return (State) Assert.fail("unsupported state transition: "+current+" -> "+requested);
	}

	protected void doDestroyContext(EGLContext context) {
		_EGL.eglDestroyContext(_Display, _Context);
	}

	private void onConfigurationChange() {
		State current = doStateChangeBegin();
		if(current == State.ATTACHED) {
			current = doStateChange(current, State.REALIZING);
		}
		// Releasing the surface makes the next attach acquire a new one from the supplier, which
		// picks up the changed surface.
		releaseSurface();
		doStateChangeEnd(current, true);
	}

	protected void onContextLost() {
		State current = doStateChangeBegin();
		Assert.assertEquals(State.ATTACHED, current);

		// Detaching and then destroying the lost context leaves _Context empty, so the next attach
		// creates a new context and fires onCreate again.
		current = doStateChange(current, State.REALIZING);
		doDestroyContext(_Context);
		_Context = EGL11.EGL_NO_CONTEXT;

		doStateChangeEnd(current, true);
	}


	abstract protected EGLContext doCreateContext();

	public boolean present() {
		if(_EGL.eglSwapBuffers(_Display, _Surface)) {
			return true;
		} else {
			dispatchError();
			return false;
		}
	}

	@Override
	protected final void notifyStateSync(boolean is_explicit) {
		// An explicit request always syncs. Otherwise a sync is sent only when no EGL error is
		// recorded and the context is not in REALIZING without a surface, so a failed or
		// surfaceless context waits for setSurface or a surface change.
		if(is_explicit || _LastError == EGL10.EGL_SUCCESS && (getCurrentState() != State.REALIZING || _Surface != EGL11.EGL_NO_SURFACE)){
			sendMessage(WHAT_STATE_CHANGE_REQUEST, 0);
		}
	}

	private void onCreate() {
		for(Observer l: _ListenerList) {
			l.onCreate(this);
		}
	}

	private void onAttach() {
		for(Observer l: _ListenerList) {
			l.onAttach(this);
		}
	}

	private void onDetach() {
		for(Observer l: _ListenerList) {
			l.onDetach(this);
		}
	}

	public void addListener(Observer listener) {
		_ListenerList.add(listener);
	}


	private final ArrayDeque<Runnable> _EventQueue = new ArrayDeque<Runnable>();

	private void onEvent() {
		Runnable[] events;
		synchronized (_EventQueue) {
			// The queue is copied and cleared under the lock, and the tasks run outside it. A task
			// may therefore call enqueueTask without blocking, and the task it adds runs on the
			// next message.
			events = _EventQueue.toArray(new Runnable[0]);
			_EventQueue.clear();
		}

		for(Runnable r : events) {
			r.run();
		}
	}

	public void enqueueTask(Runnable runnable) {
		boolean notify_renderer;
		synchronized (_EventQueue) {
			// A message is sent only when the queue was empty; otherwise a pending
			// WHAT_RUNNABLE_EVENT will drain the new task as well.
			notify_renderer = _EventQueue.isEmpty();
			_EventQueue.add(runnable);
		}
		if(notify_renderer) {
			sendMessage(WHAT_RUNNABLE_EVENT, 0);
		}
	}

	protected void handleEvent(int what, int arg){
		switch (what) {
		case WHAT_STATE_CHANGE_REQUEST:
			onStateSync();
			break;
		case WHAT_CONFIGURATION_CHANGE:
			onConfigurationChange();
			break;
		case WHAT_RUNNABLE_EVENT:
			onEvent();
			break;
		default:
			Assert.fail("invalid event: "+what);
			break;
		}
	}

	protected abstract void sendMessage(int what, int arg);

	public void notifySurfaceChange() {
		sendMessage(WHAT_CONFIGURATION_CHANGE, 0);
	}

	public boolean isReady() {
		final State state = getCurrentState();
		return state == State.ATTACHED;
	}
}
