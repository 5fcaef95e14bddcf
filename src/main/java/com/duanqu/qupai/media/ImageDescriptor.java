/*
 * Describes an image's memory layout: a width and height, a list of buffers each sized by width,
 * height, component count and pixel type, planes that refer to buffers by index, and an int of
 * usage and option bits. The Builder collects buffers with ids in add order and yields a
 * descriptor.
 */
package com.duanqu.qupai.media;

import com.duanqu.qupai.utils.Assert;

import java.util.ArrayList;

/**
 * 图像格式。
 */
public final class ImageDescriptor {

    /**
     * Usage bits sit in the low bits and options start at bit 16, so both fit in one constraints
     * int; for example, USAGE_HEAP_BUFFER | OPTION_CONTIGUOUS is 0x10001.
     */
    public static final int USAGE_DIRECT_BUFFER = 0x1 << 1;///< 可保存在CPU内存
    public static final int USAGE_HEAP_BUFFER   = 0x1 << 0;///< 可映射为Java Heap上的Buffer.
    public static final int USAGE_GL_TEXTURE    = 0x1 << 2;///< 可作为输出纹理.

    public static final int OPTION_CONTIGUOUS   = 0x1 << 16;///< 不允许填充字节.

    public final int width;
    public final int height;
    /**
     * This is a combination of the USAGE_ and OPTION_ bits, stored as given.
     */
    public final int constraints;

    /**
     * Builder leaves this empty; only the constructor's caller supplies planes.
     */
    private PlaneFormat[]   plane;
    private final BufferFormat[]    buffer;

    public ImageDescriptor(final int w,
                    final int h,
                    final BufferFormat[] buffer_list,
                    final PlaneFormat[] _plane,
                    final int _constraints
                    ) {
        width = w;
        height = h;

        buffer = buffer_list;
        plane = _plane;

        constraints = _constraints;
    }

    public BufferFormat getBuffer(int i){
        return buffer[i];
    }

    public int getBufferCount(){
        return buffer.length;
    }

    public final int getPlaneCount(){
        return plane.length;
    }

    public PlaneFormat getPlane(int i) {
        return plane[i];
    }



    @Override
    public boolean equals(final Object obj) {

        if( ! ( obj instanceof ImageDescriptor) )
                return false;

        return false;
    }

    /**
     * Sums BufferFormat.getSize over buffers, so count is included.
     * Example: 640x480 U8 plus 320x240 U8 gives 307200 + 76800 = 384000.
     */
    public int getTotalSize() {
        int size = 0;

        for(BufferFormat buf_fmt : buffer) {
            size += buf_fmt.getSize();
        }

        return size;
    }

    public static enum PixelType {

        U8(1),
        F16(2),
        U16_5_6_5(2, 3),
        U16_4_4_4_4(2, 4),

        ;

        /**
         * For U8 and F16, size is the bytes per component with componentCount 0. The packed types
         * record their whole pixel size and a fixed component count.
         */
        public int size, componentCount;

        PixelType(int _size) {
            size = _size;
            componentCount = 0;
        }

        PixelType(int _size, int component_count) {
            size = _size;
            componentCount = component_count;
        }

        public int getPixelSize(int count) {
            // Unpacked types scale with count, so F16 with count 2 gives 4. Packed types assert
            // that count equals componentCount and return the packed size, so U16_5_6_5 with count
            // 3 gives 2.
            if(componentCount == 0)
                return size * count;

            Assert.assertEquals(componentCount, count);

            return size;
        }

    }// PixelType

    public static enum PixelFormat {
        Y(1),
        CrCb(2),
        RGB(3),
        RGBA(4),
        ;


        public final int size;

        PixelFormat(int _size) {
            size = _size;
        }
    }

    public static class PlaneFormat {
        /**
         * buffer is an index into the descriptor's buffer list, as returned by getBuffer.
         */
        public final int buffer, x, y, width, height;
        public final PixelFormat format;

        public PlaneFormat(final int _buffer,
                          final int _x,
                          final int _y,
                          final int _width,
                          final int _height,
                          final PixelFormat _format
                          ) {
            buffer = _buffer;
            x = _x;
            y = _y;
            width = _width;
            height = _height;
            format = _format;
        }
    }

    public static class BufferFormat {
        public final int id, width, height, count;
        public final PixelType type;

        public BufferFormat(final int _id,
                            final int _width,
                            final int _height,
                            final int _count,
                            final PixelType _type
                            ) {
            id = _id;
            width = _width;
            height = _height;
            count = _count;
            type = _type;
        }

        public int getSize(){
            // Example: 320x240 with count 2 of U8 gives 320*240*2 = 153600 bytes.
            return width * height * type.getPixelSize(count);
        }
    }
    public static final class Builder {

        private int _Width;
        private int _Height;

        private int _Constraints;

        private final ArrayList<BufferFormat> _BufferList
                = new ArrayList<BufferFormat>();

        public Builder setSize(final int w, final int h) {
            _Width = w;
            _Height = h;

            return this;
        }

        public Builder setConstraints(int value) {
            _Constraints = value;
            return this;
        }

        public Builder addBuffer(int width, int height, int count, PixelType type) {
            // The id is the list position at the time of adding, so ids run 0, 1, 2 in add order
            // and match getBuffer indices.
            _BufferList.add(new BufferFormat(_BufferList.size(), width, height, count, type));

            return this;
        }

        public ImageDescriptor get(){
            // Each call copies the current list into a new array, so later addBuffer calls do not
            // change descriptors already returned.
            return new ImageDescriptor(
                    _Width, _Height
                    , _BufferList.toArray(new BufferFormat[0])
                    , new PlaneFormat[0]
                    , _Constraints
                    );
        }

    }// Builder


}// ImageDescriptor
