// Stands in for a logger initialiser (Logger.init(tag).logLevel(...)-style): keeps the app's log tag
// and the lowest priority (android.util.Log levels) to be logged.
package unnamed;

public class LogSetup {
    private static final Settings settings = new Settings();

    public static Settings withTag(String tag) {
        settings.tag = tag;
        return settings;
    }

    public static class Settings {
        String tag;
        int level;

        public Settings setLevel(int level) {
            this.level = level;
            return this;
        }
    }
}
