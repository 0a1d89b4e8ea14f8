package interfaces;

import modelClasses.Driver;
import modelClasses.event.Event;

/**
 * Actions on a row of the log events list, given by position.
 */
public interface IDelegateLogListOnclick {
    void eventOnClickEditLog(int position);

    void eventOnAssignClick(int position, Event event, Driver driver, String comment);

    void eventOnRemoveClick(int position);

    void eventOnClickAddAnnotation(int position);
}
