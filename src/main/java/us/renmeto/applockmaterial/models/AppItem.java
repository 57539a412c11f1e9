/*
 * Holds one app's package, names, favorite flag, priority and hidden flag, and orders apps for
 * listing: higher priority first, then favorites, then by name ignoring case.
 */
package us.renmeto.applockmaterial.models;

public class AppItem implements Comparable<AppItem> {

    public String packageName = "";
    public String name = "";
    public String displayName = "";
    public Boolean favorite = false;
    public int priority = 0;
    public Boolean hidden = false;

    public AppItem(String pkgName, String name, String displayName,
            boolean favorite, int priority, boolean hidden) {
        this.packageName = pkgName;
        this.name = name;
        this.displayName = displayName;
        this.favorite = favorite;
        this.priority = priority;
        this.hidden = hidden;
    }

    /**
     * Example: priority 2 sorts before priority 1 whatever the favorite flags; at equal priority a
     * favorite comes first; a full tie falls to name, so "alpha" precedes "Beta".
     */
    public int compareTo(AppItem other) {
        if (priority > other.priority)
            return -1;
        else if (priority < other.priority)
            return 1;

        if ((other.favorite && !this.favorite))
            return 1;
        else if ((this.favorite && !other.favorite))
            return -1;
        else
            return this.name.compareToIgnoreCase(other.name);
    }

    public String toString() {
        return displayName;
    }
}
