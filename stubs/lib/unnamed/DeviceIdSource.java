// Stands in for the analytics SDK's source of the device ids a record carries: the primary and the
// secondary id last read by DeviceIds, joined by a comma.
package unnamed;

public final class DeviceIdSource {

    public static String get() {
        String first = DeviceIds.primary;
        String second = DeviceIds.secondary;
        return (first == null ? "" : first) + "," + (second == null ? "" : second);
    }

    private DeviceIdSource() {
    }
}
