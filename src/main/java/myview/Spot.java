package myview;

/**
 * A point on the chart, in pixels.
 */
public class Spot {
    public float x;
    public float y;

    /**
     * The fields stay public and mutable, so a Spot can be moved in place.
     */
    public Spot(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
