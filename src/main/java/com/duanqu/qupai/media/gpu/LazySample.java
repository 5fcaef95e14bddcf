/*
 * A reference-counted sample whose content is computed on demand from child samples. The children,
 * buffers and releasable resources are gathered first. evaluate computes the children depth first,
 * then runs the subclass's onEvaluate and releases the children, and does all this only once. When
 * the last reference goes, the held resources and any children not yet released are released.
 */
package com.duanqu.qupai.media.gpu;

import com.duanqu.qupai.media.Sample;
import com.duanqu.qupai.ref.RefCounted;
import com.duanqu.qupai.jni.Releasable;

/**
 * LazySample 是一个延迟计算，也就是说收集好数据，当到合适的时机的时候在进行计算。
 */
public abstract class LazySample extends RefCounted implements Sample {

    private final Releasable[] _ResourceList;
    private final Object[] _BufferList;
    private final Sample[] _ChildList;

    private long _Timestamp;
    private int  _ClipID;
    private boolean _Evaluated = false;

    /**
     * 显式设置资源和 Buffer 数组；buffer_list 为 null 时 Buffer 与资源共用同一数组
     *
     * @param releasables 资源文件
     * @param buffer_list buffer 数组
     * @param child_list 子段，未知参数数目
     */
    public LazySample(Releasable[] releasables, Object[] buffer_list, Sample... child_list) {
        _ResourceList = releasables;
        // With a null buffer_list both fields name one array, so setResource(i, r) also makes
        // getBuffer(i) return r.
        _BufferList = buffer_list != null ? buffer_list : releasables;
        _ChildList = child_list;
        // Timestamp and clip id are copied from the first child; with no children they stay 0
        // until set.
        if (child_list.length != 0) {
            setTimestamp(child_list[0].getTimestamp());
            setClipID(child_list[0].getClipID());
        }
    }

    /**
     * Sample 的 Buffer 和 resource 的个数相等
     *
     * @param buffer_count 资源和 buffer 的个数
     * @param child_list 子段
     */
    public LazySample(int buffer_count, Sample... child_list) {
        this(new Releasable[buffer_count], null, child_list);
    }

    /**
     *
     * @param res_count resource 资源文件
     * @param buffer_count Buffer 个数
     * @param child_list 子段
     */
    public LazySample(int res_count, int buffer_count, Sample... child_list) {
        this(new Releasable[res_count], new Object[buffer_count], child_list);
    }

    @Override
    public int getClipID() {
        return _ClipID;
    }

    public void setClipID(int id) {
        _ClipID = id;
    }

    /**
     * Takes the child out of the list so neither evaluate nor onLastRef releases it, leaving its
     * reference with the caller.
     */
    public Sample detachSample(int i) {
        Sample sample = _ChildList[i];
        _ChildList[i] = null;
        return sample;
    }

    public Sample getSample(int i) {
        return _ChildList[i];
    }

    @Override
    public Object getBuffer(int i) {
        return _BufferList[i];
    }


    public void setResource(int i, Releasable buffer) {
        _ResourceList[i] = buffer;
    }

    public void setBuffer(int i, Object buffer) {
        _BufferList[i] = buffer;
    }

    /**
     * 先计算子 Sample，再计算自身，之后释放子 Sample；只计算一次
     */
    public void evaluate() {
        if (!_Evaluated) {
            for (Sample item : _ChildList) {
                if (item instanceof LazySample) {
                    ((LazySample) item).evaluate();
                }
            }
            // Children are released only after onEvaluate, which may still read them. Setting
            // _Evaluated makes later calls do nothing.
            onEvaluate();

            releaseChildren();
            _Evaluated = true;
        }
    }

    /**
     * 当调用 release 释放最后一个强引用的时候，调用该方法
     */
    @Override
    protected void onLastRef() {
        for (Releasable item : _ResourceList) {
            if (item != null) {
                item.release();
            }
        }
        // Covers a sample that is released without ever being evaluated; after evaluate the list
        // holds only nulls.
        releaseChildren();
    }

    private void releaseChildren() {
        for (int i = 0; i < _ChildList.length; i++) {
            Sample item = _ChildList[i];
            if (item != null) {
                item.release();
                _ChildList[i] = null;
            }
        }
    }

    @Override
    public long getTimestamp() {
        return _Timestamp;
    }

    public void setTimestamp(long timestamp) {
        _Timestamp = timestamp;
    }

    @Override
    public int getBufferCount() {
        // Counts the buffer array, which can differ from the resource count when the three-count
        // constructor is used.
        return _BufferList.length;
    }

    /**
     * 子类实现具体的计算
     */
    protected abstract void onEvaluate();
}
