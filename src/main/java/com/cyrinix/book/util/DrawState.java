package com.cyrinix.book.util;

/**
 * What BookWidget is drawing: a still page, a page flipped by the finger, or a flip that finishes
 * by itself.
 */
public enum DrawState {
    Static,
    Flip,
    AutoFlip
}
