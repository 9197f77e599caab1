/*
 * Holds one static, assignable AppConfig reference, null until set.
 */
package unnamed;

public final class AppGlobals {

    public static AppConfig sharedConfig;

}
