/*
 * Sits between a SurfaceHolder and one downstream Callback2 at a time. It remembers whether the
 * surface exists and its last size and format, so a callback attached later by start is replayed
 * surfaceCreated and surfaceChanged. stop sends surfaceDestroyed if the surface is live. Holder
 * events update that state and are forwarded while a callback is attached. Every method except
 * setSurface is synchronized on the bridge.
 */
package com.duanqu.qupai.camera;

import android.view.SurfaceHolder;

import com.duanqu.qupai.utils.Assert;

public class SurfaceBridge implements SurfaceHolder.Callback2
{
    public void setSurface(SurfaceHolder holder)
    {
        _Holder = holder;
        _Holder.addCallback(this);
    }

    public synchronized void start(SurfaceHolder.Callback2 callback)
    {
        // start needs no callback attached and stop needs one, so calls must alternate start,
        // stop.
        Assert.assertNull(_Callback);
        _Callback = callback;
        if (_Created)
        {
            _Callback.surfaceCreated(_Holder);
        }
        // A width above zero means surfaceChanged arrived after the last destroy, so the size is
        // replayed.
        if (_Width > 0)
        {
            _Callback.surfaceChanged(_Holder, _Width, _Height, _Format);
        }
    }

    public synchronized void stop()
    {
        Assert.assertNotNull(_Callback);
        if (_Created)
        {
            _Callback.surfaceDestroyed(_Holder);
        }
        _Callback = null;
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int width, int height, int format)
    {
        _Width = width;
        _Height = height;
        _Format = format;
        if (null != _Callback)
        {
            _Callback.surfaceChanged(holder, width, height, format);
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder)
    {
        _Created = true;
        if (null != _Callback)
        {
            _Callback.surfaceCreated(holder);
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder)
    {
        _Created = false;
        // Reset to -1 so a later start does not replay the size of a destroyed surface.
        _Width = -1;
        _Height = -1;
        _Format = -1;
        if (null != _Callback)
        {
            _Callback.surfaceDestroyed(holder);
        }
    }

    @Override
    public synchronized void surfaceRedrawNeeded(SurfaceHolder holder)
    {
        if (null != _Callback)
        {
            _Callback.surfaceRedrawNeeded(holder);
        }
    }

    private SurfaceHolder          _Holder;
    private SurfaceHolder.Callback2         _Callback;

    private boolean _Created;
    private int _Width = -1;
    private int _Height = -1;
    private int _Format = -1;

}
