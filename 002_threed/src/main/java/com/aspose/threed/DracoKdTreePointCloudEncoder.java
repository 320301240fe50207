/*
 * Point cloud encoder, method 1, that writes the scene's count as a fixed int and puts every
 * attribute into one DeltaEncoder.
 */
package com.aspose.threed;

final class DracoKdTreePointCloudEncoder extends DracoPointCloudEncoder {

    public DracoKdTreePointCloudEncoder() {
    }

    @Override
    public final int getMethod() {
        return 1;
    }

    @Override
    protected final void writeEntry(int index) {
        // The first attribute creates the block; later ones are added to it.
        if (this.getAttributesEncoderCount() == 0) {
            this.appendAttributesEncoder(new DeltaEncoder(index));
            return;
        }
        this.getAttributesEncoder(0).addIndex(index);
    }

    @Override
    protected final void onPrepare() {
        int count = this.getScene().getCount();
        this.getOutput().writeInt(count);
    }
}
