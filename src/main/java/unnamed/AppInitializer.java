/*
 * Keeps one lazily created instance that starts SdkBootstrap with a Context on its first init
 * call. Later init calls skip the start and instead pass two strings, decoded once when the class
 * loads, to Reporter.
 */
package unnamed;

import android.content.Context;

public final class AppInitializer {
    private static final String[] names;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        names = decoded;
    }

    private final static Object lock = new Object();
    /**
     * volatile so the double-checked test in getInstance sees a fully constructed object.
     */
    private static volatile AppInitializer instance;
    private boolean initialized = false;

    private AppInitializer() {
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Example: index 7 gives 7 % 5 = 2, so that character is XORed with 98; every sixth
            // character reuses the first key.
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    public static AppInitializer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public final void init(Context context) {
        // The flag is set before the start, so any later call takes this early return.
        if (initialized) {
            Reporter.report(names[1], names[0]);
            return;
        }
        initialized = true;
        new SdkBootstrap();
        SdkBootstrap.start(context);
    }

}
