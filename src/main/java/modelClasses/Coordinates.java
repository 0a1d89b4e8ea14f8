package modelClasses;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * A point of the logbook graph in view pixels (public x and y, as PointF).
 */
public class Coordinates extends PointF implements Serializable
{
    public Coordinates() { super(); }

    public Coordinates(float x, float y) { super(x, y); }
}
