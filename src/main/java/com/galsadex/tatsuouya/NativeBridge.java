/*
 * Static bridge to native code: triggerCrash sets CrashState.crashed and prints a Java stack
 * trace, and the other methods are native declarations whose bodies the JVM binds from a native
 * library, so calling one before such a library is loaded throws UnsatisfiedLinkError.
 */
package com.galsadex.tatsuouya;

class NativeBridge {
    public static void triggerCrash() {
        CrashState.crashed = true;
        // The exception is created only to print the current Java stack and is never thrown, so
        // the caller keeps running after the flag is set.
        new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
    }

    /**
     * Renaming any of these methods, changing its parameter or return types, or moving the class
     * to another package breaks its binding to the native implementation.
     */
    public static native int aa();
    public static native int ab();
    public static native float ac();
    public static native float ad();
    public static native int ae();
    public static native short[] af(int arg1);
    public static native boolean ag();
    public static native int ah();
    public static native int ai();
    public static native float aj();
    public static native float ak();
    public static native float al();
    public static native float am();
    public static native boolean an();
    public static native String ao();
    public static native int ap();

    public static native void b(int arg1);
    public static native int c();
    public static native void d();
    public static native void e();
    public static native void f();
    public static native void g();
    public static native boolean h();
    public static native void i();
    public static native void j(int arg1, int arg2);
    public static native void k(String arg1);
    public static native void l(String arg1);
    public static native void m(int arg1, int arg2, int arg3);
    public static native void o(int arg1, int arg2);
    public static native void p(int arg1, int arg2);
    public static native void r(int arg1, int arg2);
    public static native void s(int arg1, int arg2);
    public static native boolean t();
    public static native boolean u();
    public static native void v(int arg1);
    public static native int w();
    public static native void x();
    public static native int y();
    public static native boolean z();
}
