package interfaces;

import android.view.MotionEvent;
import android.view.View;

import modelClasses.Coordinates;

/**
 * A point of the logbook graph was touched: its id, its coordinates, the view and the touch.
 */
public interface IDelegateLogEditOnClick {
    void eventOnClickEditLog(String pointId, Coordinates pointCoordinates, View viewTouched, MotionEvent motionTouchEvent);
}
