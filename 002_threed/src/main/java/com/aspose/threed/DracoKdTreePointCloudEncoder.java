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
        if (this.getNodeCount() == 0) {
            this.addNode(new DeltaEncoder(index));
            return;
        }
        this.getNode(0).addIndex(index);
    }

    @Override
    protected final void onPrepare() {
        int count = this.getScene().getCount();
        this.getOutput().writeInt(count);
    }
}
