// Stands in for the SDK's configuration type that AppGlobals holds in its one field; nothing reads
// a member of it.
package unnamed;

public final class AppConfig {
}
