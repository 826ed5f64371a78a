/*
 * Pool of up to 1024 ShapeCopyTask records, each created with its slot number and this pool; count
 * is one past the highest slot in use. allocate() fills slots in order and hands off to the
 * drawing group's cluster for this pool once all are used; allocate(spid, ...) fills a given slot.
 * Copies map the drawing group and allocator to their copies and copy the records and count.
 */
package com.mirafen.drawing;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FileRecoverable;
import com.mirafen.util.HintedBase;

class ShapeRecordPool extends HintedBase {
    ShapeRecordPool(final DrawingGroup drawingGroup, final int poolId, final HandleFactory allocator) {
        this.drawingGroup = drawingGroup;
        this.poolId = poolId;
        this.allocator = allocator;
    }

    protected ShapeRecordPool(final ShapeRecordPool source, final CopyContext copyContext) {
        super(source, copyContext);
        this.poolId = source.poolId;
        DrawingUtil.preallocateForCopy(source.records, this.records, copyContext);
        this.drawingGroup = (DrawingGroup)source.drawingGroup.getDstCopy(copyContext);
        this.allocator = (HandleFactory)DrawingUtil.getDstCopy(source.allocator, copyContext);
    }

    @Override
    protected CloneableNode sharedNewInstance(final CopyContext copyContext) {
        return new ShapeRecordPool(this, copyContext);
    }

    @Override
    protected void sharedCopy(final BufferKey source, final CopyContext copyContext) {
        final ShapeRecordPool sourcePool = (ShapeRecordPool)source;
        DrawingUtil.copy(sourcePool.records, this.records, copyContext);
        this.count = sourcePool.count;
        super.sharedCopy(source, copyContext);
    }

    ShapeCopyTask allocate() {
        if (count > 1023) {
                // pool is full: allocate through the drawing group
            return drawingGroup.getClusterOf(this).allocate();
        } else {
            // The record's number is its slot: with count 5 it gets 5 and count becomes 6.
            final ShapeCopyTask shapeRecord = new ShapeCopyTask(count, this);
            records[count++] = shapeRecord;
            return shapeRecord;
        }
    }

    ShapeCopyTask allocate(final int spid, final FileRecoverable holder) {
        // spid indexes the array directly, so it must lie in 0..1023. Example: with count 5,
        // allocate(9, h) fills slot 9 and sets count to 10, leaving slots 5 to 8 empty; the next
        // allocate() then uses slot 10.
        ShapeCopyTask shapeRecord = records[spid];
        if (shapeRecord == null) {
            shapeRecord = records[spid] = new ShapeCopyTask(spid, this);
        }
        if (spid >= count) {
            count = spid + 1;
        }
        return shapeRecord;
    }

    int getPoolId() {
        return poolId;
    }

    HandleFactory getSharedCopy() {
        return allocator;
    }

    DrawingGroup getPreallocate() {
        return drawingGroup;
    }

    int getCount() {
        return count;
    }

    void setCount(final int count, final FileRecoverable holder) {
        this.count = count;
    }

    private final int poolId;
    /**
     * Fixed at 1024 slots; allocate() switches to the cluster once count passes 1023.
     */
    private final ShapeCopyTask[] records = new ShapeCopyTask[1024];
    private int count = 0;
    private final DrawingGroup drawingGroup;
    private final HandleFactory allocator;
}
