// Stands in for the JPush SDK's result codes (a class with no public name): b is the code an
// alias/tags request is answered with when it times out, the code JPushHelper retries on.
package cn.jpush.android.api;

public class i {
    public static int b = 6002;
}
