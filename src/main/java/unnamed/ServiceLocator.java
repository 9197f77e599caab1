/*
 * Lazily resolves a class from a stored name, gets a shared object by calling a named static
 * method on it through ReflectionHelper, and caches both the class and the object. The names are
 * decoded once in the static initializer. getInstance is synchronized, so concurrent first calls
 * do the lookup only once.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;

public final class ServiceLocator {
  static Object instance;
  private static final String[] lookupNames;
  private static Class loadedClass;

  static {
    String[] names = new String[2];
    names[0] = decode("");
    names[1] = decode("");
    lookupNames = names;
    loadedClass = null;
  }

  // Stored strings are XOR-ed with a rolling five-value key.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      // The key repeats every five characters, so characters 0 and 5 use the same value. XOR with
      // the same key restores the input, so applying the routine twice returns the original text.
      switch (index % 5) {
        case 0:
          key = 60;
          break;
        case 1:
          key = 65;
          break;
        case 2:
          key = 99;
          break;
        case 3:
          key = 98;
          break;
        default:
          key = 53;
          break;
      }
      chars[index] = (char) (key ^ chars[index]);
    }
    return new String(chars).intern();
  }

  public static final synchronized Object getInstance() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // The reflective call runs only when nothing is cached. If it yields null, warmUpOnMainThread
    // runs, and its result is stored instead.
    if (instance == null && (instance = ReflectionHelper.invokeStaticMethod(ServiceLocator.loadClass(), lookupNames[1])) == null) {
      instance = ServiceLocator.warmUpOnMainThread();
    }
    return instance;
  }

  public static final Class loadClass() throws ClassNotFoundException {
    // The class is cached after the first successful Class.forName. A ClassNotFoundException
    // leaves the cache null, so the next call tries again.
    if (loadedClass == null) {
      loadedClass = Class.forName(lookupNames[0]);
    }
    return loadedClass;
  }

  private static Object warmUpOnMainThread() {
    Handler handler = new Handler(Looper.getMainLooper());
    Object lock = new Object();
    handler.post(new LockNotifier(lock));
    // The thread waits, for at most 300 ms, only when it is not the main thread, since waiting on
    // the main thread would block the looper that has to run the posted task. The method returns
    // null, so instance stays unset and the next getInstance call repeats the lookup.
    if (instance == null && Looper.getMainLooper() != Looper.myLooper()) {
      synchronized (lock) {
        try {
          lock.wait(300L);
        }
        catch (InterruptedException interruptedException) {
        }
      }
    }
    return null;
  }
}
