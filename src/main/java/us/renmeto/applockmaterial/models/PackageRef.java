/*
 * Holds a package name; the constructor's priority argument is not stored.
 */
package us.renmeto.applockmaterial.models;

public class PackageRef {
    public String name;

    public PackageRef(String name, int priority) {
        this.name = name;
    }
}
