// Stands in for the SDK's reflection helper: calls a class's static no-argument method by name and
// returns its result (ServiceLocator and LockNotifier look up an object this way).
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionHelper {

    public static Object invokeStaticMethod(Class type, String methodName)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = type.getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(null);
    }

    private ReflectionHelper() {
    }
}
