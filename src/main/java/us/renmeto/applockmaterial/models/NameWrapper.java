package us.renmeto.applockmaterial.models;

public class NameWrapper {
    private String name;

    /**
     * Keeps packageName as the name; getName returns it.
     */
    public NameWrapper(String packageName, String title) {
        name = packageName;
    }

    public String getName() {
        return name;
    }

}
