/*
 * Immutable width and height pair; the constructor takes width first, though height is declared
 * first.
 */
package us.renmeto.applockmaterial.models;

public class Dimensions {
    private int height;
    private int width;

    public Dimensions(int width, int height) {
        this.height = height;
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
