/*
 * Immutable wrapper that posts a single EventType value on EventBus; receivers read it through
 * getType.
 */
package com.belvavex.music.events;

/** Posted on EventBus to tell the screens what changed. */
public class EventMessage {
    private final EventType type;

    public EventMessage(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
