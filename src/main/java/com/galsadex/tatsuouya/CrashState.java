/*
 * A static flag, volatile so every thread sees it, that marks a triggered crash.
 */
package com.galsadex.tatsuouya;

class CrashState {
    public static volatile boolean crashed;
}
