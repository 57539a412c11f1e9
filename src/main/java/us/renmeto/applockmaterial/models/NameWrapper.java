package us.renmeto.applockmaterial.models;

public class NameWrapper {
    private String name;

    /**
     * Keeps s as the name; getName returns it.
     */
    public NameWrapper(String s, String title) {
        name = s;
    }

    public String getName() {
        return name;
    }

}
