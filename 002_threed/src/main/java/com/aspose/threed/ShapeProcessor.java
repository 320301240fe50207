/*
 * Defines a base whose subclasses implement process; run calls it with fresh settings, and
 * copyWithOffset builds a chunk task that shares another task's data.
 */
package com.aspose.threed;

abstract class ShapeProcessor {
    // <summary>
    // The entrance of the task
    // </summary>
    // <param name="settings">"Parameters passed to the task"</param>
    public abstract void process(SettingsHolder settings);

    /**
     * Ignores the given task and always returns true.
     */
    public final boolean run(ChunkTask task) {
        process(new SettingsHolder());
        return true;
    }


    /**
     * Byte size is offset times the size of component type 6. If elementsLength is zero or
     * negative, the task is marked packed instead of given a stride.
     */
    protected static ChunkTask copyWithOffset(int vertexLength, int offset, int elementsLength, ChunkTask ctrlPoints, boolean glyph) {
        ChunkTask task = new ChunkTask();
        task.setData(ctrlPoints.getData());
        task.setLength(offset);
        task.setType(6);
        task.setByteSize(offset * ComponentTypes.Sizes.sizeOf(6));
        task.setOffset(vertexLength);
        if (elementsLength > 0) {
            task.setStride(elementsLength);
        } else {
            task.setPacked(true);
        }
        return task;
    }
}
