package com.aspose.threed.utils;

/**
 * A function called when an event is raised.
 */
public interface EventCallback<EventArg> {
    void call(Object sender, EventArg args);
}
