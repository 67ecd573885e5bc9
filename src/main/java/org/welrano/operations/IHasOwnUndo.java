package org.welrano.operations;

/**
 * Marks a part that handles undo itself.
 */
public interface IHasOwnUndo {
}
