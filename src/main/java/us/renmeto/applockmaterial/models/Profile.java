/*
 * Holds one stored profile's name, id, enabled flag, package names string and app count, plus an
 * icon drawable picked from a numeric flag.
 */
package us.renmeto.applockmaterial.models;

import com.tools.applock.R;

public class Profile {

    private boolean enabled = false;
    private int iconRes;
    private int id;
    /**
     * Package names stay one string; ProfileLoader splits it on ";" to set appCount, so the two
     * must agree.
     */
    private String packageNames;
    private int appCount;
    private String name;

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public String getPackageNames() {
        return packageNames;
    }

    public int getAppCount() {
        return appCount;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Maps flag 2 to the open lock icon; 1, 3 and any other value, such as 0 or 7, give the person
     * icon.
     */
    public void setIconRes(int flag) {
        switch (flag) {

            case 1:
                iconRes = R.drawable.ic_person_white_24dp;
                break;
            case 2:
                iconRes = R.drawable.ic_lock_open_white_24dp;
                break;

            case 3:
                iconRes = R.drawable.ic_person_white_24dp;
                break;
            default:
                iconRes = R.drawable.ic_person_white_24dp;
                break;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageNames(String packageNames) {
        this.packageNames = packageNames;
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
