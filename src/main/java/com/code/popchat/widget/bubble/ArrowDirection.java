package com.code.popchat.widget.bubble;

/**
 * Side of the bubble the arrow sticks out of: TOP points up, BOTTOM points down.
 */
public enum ArrowDirection {
    TOP,
    BOTTOM
}
