package com.renlara.sdk.data.event.base;

/**
 * Who reported an event: the abstraction (integration) layer, the channel SDK, the game, or an
 * analytics channel plug-in.
 */
public enum EventSource {
    ABSTRACT,
    CHANNEL,
    GAME,
    ACHIEVE
}
