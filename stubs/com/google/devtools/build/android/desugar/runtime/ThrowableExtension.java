/*
 * Stand-in for the desugar runtime's ThrowableExtension, which the Android build adds to code that
 * was desugared: prints a throwable's stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
