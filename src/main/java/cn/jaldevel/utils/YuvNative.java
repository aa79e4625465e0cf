/*
 * Wraps a native rotation object from the sc_yuv_native library, which is loaded when the class
 * initializes. A Rotate allocates its native handle in the constructor. It forwards each setting
 * to native code while keeping a Java copy for the getters, and process runs on the given input
 * and output arrays. destroy, or finalization, frees the handle. After that every setter and
 * process throw IllegalStateException, and the handle cannot be recreated because initialize is
 * private.
 */
package cn.jaldevel.utils;

public final class YuvNative {

    /**
     * Plain degree values; nothing in this class checks that setDegree receives one of them.
     */
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    static {
        System.loadLibrary("sc_yuv_native");
    }

    public static class Rotate {

        public Rotate() {
            initialize();
        }

        /**
         * The getters return only these Java copies, which stay 0 until the matching setter is
         * called.
         */
        private int type;
        private int width;
        private int height;
        private int degree;
        /**
         * Native handle; 0 means not yet allocated or already freed, and every native call checks
         * it first.
         */
        private long _self = 0;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            if (_self == 0) {
                throw new IllegalStateException("must call initialize() first.");
            }
            rotate_setType(_self, type);
            this.type = type;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            if (_self == 0) {
                throw new IllegalStateException("must call initialize() first.");
            }
            rotate_setWidth(_self, width);
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            if (_self == 0) {
                throw new IllegalStateException("must call initialize() first.");
            }
            rotate_setHeight(_self, height);
            this.height = height;
        }

        public int getDegree() {
            return degree;
        }

        public void setDegree(int angle) {
            if (_self == 0) {
                throw new IllegalStateException("must call initialize() first.");
            }
            rotate_setDegree(_self, angle);
            this.degree = angle;
        }

        public void setInputBuffer(byte[] buf) {
            if (_self == 0) {
                throw new IllegalStateException("must call initialize() first.");
            }
            rotate_setInputBuffer(_self, buf);
        }

        public void setOutputBuffer(byte[] buf) {
            if (_self == 0) {
                throw new IllegalStateException("must call initialize() first.");
            }
            rotate_setOutputBuffer(_self, buf);
        }

        /**
         * Frees the native object when the garbage collector finalizes an instance that was never
         * destroyed.
         */
        @Override
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        /**
         * Returns early if a handle already exists, so only the first call allocates one.
         */
        private synchronized void initialize() {
            if (_self != 0) {
                return;
            }
            _self = new_rotate();
        }

        /**
         * Repeat calls do nothing, because the handle is reset to 0 after it is freed.
         */
        public synchronized void destroy() {
            if (_self == 0) {
                return;
            }
            del_rotate(_self);
            _self = 0;
        }

        /**
         * Synchronized with destroy, so the handle cannot be freed while processing runs; the
         * result is whatever rotate_process returns.
         */
        public synchronized int process(byte[] in, byte[] out) {
            if (_self == 0) {
                throw new IllegalStateException("must call initialize() first.");
            }
            return rotate_process(_self, in, out);
        }
    }

    // native
    private static native long new_rotate();

    private static native void del_rotate(long rotate);

    private static native void rotate_setType(long rotate, int type);

    private static native void rotate_setWidth(long rotate, int width);

    private static native void rotate_setHeight(long rotate, int height);

    private static native void rotate_setDegree(long rotate, int degree);

    private static native void rotate_setInputBuffer(long rotate, byte[] buf);

    private static native void rotate_setOutputBuffer(long rotate, byte[] buf);

    private static native int rotate_process(long rotate, byte[] in, byte[] out);
}
