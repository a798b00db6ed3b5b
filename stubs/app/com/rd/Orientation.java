/*
 * Stand-in for the orientation of the page indicator library's view, which no registry serves:
 * only what the app calls.
 */
package com.rd;

public enum Orientation {
    HORIZONTAL
}
