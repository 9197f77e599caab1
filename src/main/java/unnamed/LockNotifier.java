/*
 * Runnable that sets ServiceLocator.instance from ReflectionHelper.invokeStaticMethod, passing it
 * the class from ServiceLocator.loadClass and a string built when this class loads, and then wakes
 * one thread waiting on the given lock. The notify sits in finally, so the waiter is woken whether
 * the call succeeds or throws; a failure goes to ErrorReporter and leaves instance as it was. The
 * waiting thread must wait on this same lock object.
 */
package unnamed;

final class LockNotifier implements Runnable {
    final Object lock;

    LockNotifier(Object lock) {
        this.lock = lock;
    }

    @Override
    public final void run() {
        try {
            ServiceLocator.instance = ReflectionHelper.invokeStaticMethod(ServiceLocator.loadClass(), decodedValue);
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    private static final String decodedValue;

    static {
        // 按位置循环异或还原字符串
        char[] chars = "".toCharArray();
        // The five keys repeat in a cycle, so index 5 uses the same key as index 0; the result is
        // interned once, when the class loads.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        decodedValue = new String(chars).intern();
    }
}
