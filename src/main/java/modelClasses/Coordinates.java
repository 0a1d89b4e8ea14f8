package modelClasses;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A point of the logbook graph in view pixels (public x and y, as PointF). PointF is not
 * serializable, so x and y are written and read here.
 */
public class Coordinates extends PointF implements Serializable
{
    public Coordinates() { super(); }

    public Coordinates(float x, float y) { super(x, y); }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeFloat(x);
        out.writeFloat(y);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        x = in.readFloat();
        y = in.readFloat();
    }
}
