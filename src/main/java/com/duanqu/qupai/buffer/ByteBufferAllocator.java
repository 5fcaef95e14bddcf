/*
 * Pool allocator that makes ShareableByteBuffer objects of one fixed size, on the heap or direct.
 * When given an earlier instance, it resets that instance for reuse instead of creating a new one.
 */
package com.duanqu.qupai.buffer;

public class ByteBufferAllocator implements Allocator<ShareableByteBuffer> {
	private final int _Size;
	private final boolean _Direct;

	public ByteBufferAllocator(final int size, final boolean direct) {
		_Size = size;
		_Direct = direct;
	}

	@Override
	public ShareableByteBuffer allocate(
			Recycler<ShareableByteBuffer> recycler,
			ShareableByteBuffer instance) {
		if(instance != null) {
			instance.reset();
		} else {
			instance = new ShareableByteBuffer(recycler, _Size, _Direct);
		}
		return instance;
	}

	@Override
	public void release(ShareableByteBuffer object) {

	}

	public int getSize() {
		return _Size;
	}
}
