/*
 * Compile-time constants for this release build. Code that reads them gets the values inlined, so
 * it must be recompiled when they change.
 */
package ielts.vocabulary;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ielts.vocabulary.advanced";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 81;
    public static final String VERSION_NAME = "Advanced.1.9.0";
}
