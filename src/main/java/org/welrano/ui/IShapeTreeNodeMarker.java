package org.welrano.ui;

/**
 * Marks shape tree nodes, which the inspector leaves out while local edits are made.
 */
public interface IShapeTreeNodeMarker {
}
