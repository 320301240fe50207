package com.aspose.threed.utils;

public class MulticastEvent<EventArg> {
    private java.util.List<EventCallback<EventArg>> handlers;

    /**
     * Hook a function to an event
     *
     * @param eventHandler
     * 		Field to a MulticastEventHandler instance to register this event.
     * @param onEventReceived
     * 		The function associate with the event
     */
    public static <EventArg> MulticastEvent<EventArg> Subscribe(MulticastEvent<EventArg> eventHandler, EventCallback<EventArg> onEventReceived) {
        // The handler is created on first subscription, so callers must keep the returned
        // instance.
        MulticastEvent<EventArg> eh = eventHandler;
        if (eh == null) {
            eh = new MulticastEvent<EventArg>();
        }
        eh.subscribe(onEventReceived);
        return eh;
    }

    /**
     * Hook a function to an event
     *
     * @param onEventReceived
     * 		The function associate with the event
     */
    public void subscribe(EventCallback<EventArg> onEventReceived) {
        // The handler list is created only on first subscribe, so invoke and unsubscribe must
        // allow it to be null.
        if (this.handlers == null) {
            this.handlers = new java.util.ArrayList<EventCallback<EventArg>>();
        }
        // The same callback may be added more than once and is then called once per subscription.
        this.handlers.add(onEventReceived);
    }

    /**
     * Remove a function from an event
     *
     * @param onEventReceived
     * 		The function that need to unhook from the event
     */
    public void unsubscribe(EventCallback<EventArg> onEventReceived) {
        if (this.handlers == null) {
            return;
        }
        // List.remove takes out only the first equal entry.
        this.handlers.remove(onEventReceived);
    }

    public void invoke(Object sender, EventArg args) {
        if (this.handlers == null) {
            return;
        }
        // The list is copied once, so handlers added during invoke are not called in this pass.
        final java.util.List<EventCallback<EventArg>> snapshot = new java.util.ArrayList<EventCallback<EventArg>>(this.handlers);
        final int cnt = snapshot.size();
        for (int i = 0; i < cnt; i++) {
            EventCallback<EventArg> handler = snapshot.get(i);
            handler.call(sender, args);
        }
    }
}
