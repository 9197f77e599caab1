// Stands in for the analytics SDK's page record: a page (activity class name) and how many seconds
// it was shown.
package unnamed;

final class PageEntry {
    final String name;
    final long seconds;

    PageEntry(String name, long seconds) {
        this.name = name;
        this.seconds = seconds;
    }
}
