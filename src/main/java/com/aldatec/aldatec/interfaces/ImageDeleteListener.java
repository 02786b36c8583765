/*
 * A single no-argument callback, onDelete, for reacting to an image deletion.
 */
package com.aldatec.aldatec.interfaces;

public interface ImageDeleteListener {
    void onDelete();
}
