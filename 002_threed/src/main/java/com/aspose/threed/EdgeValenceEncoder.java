/*
 * Encodes a stream of traversal symbols while tracking a valence entry per mesh vertex, and drops
 * symbols that a valence-based prediction gets right. Each beginEntity updates the valence entries
 * found through getOppositeCorner around the current edge, then passes the previous symbol to the
 * base encoder, so output always runs one symbol behind. For symbols 0 and 5 a prediction is made;
 * when it equals the pending previous symbol, a true flag replaces that symbol. setListener must
 * come first to bind the mesh and seed valences, endEntity sets the edge the next symbol works on,
 * and end flushes the last symbol and writes the flags.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class EdgeValenceEncoder extends SymbolEncoder
{
    private CornerTable mesh;
    private IntList valences;
    private ArrayList<Boolean> flags;
    /**
     * The symbol held back until the next beginEntity or end decides whether it is encoded; null
     * before the first symbol.
     */
    private Integer previousSymbol;
    /**
     * Counts symbol-1 steps; end writes it after the base encoder's data.
     */
    private int removedEdges;
    private int currentEdge;
    private int symbolIndex;
    
    /**
     * Maps a valence entry to a predicted symbol: negative (set to -1 by symbol 1) gives 9, below
     * 6 gives 5, otherwise 0. For example, valence 4 gives 5 and valence 7 gives 0.
     */
    private int classifyValence(final int n) {
        final int valence;
        if ((valence = this.valences.elements[n]) < 0) {
            return 9;
        }
        if (valence < 6) {
            return 5;
        }
        return 0;
    }
    
    @Override
    public final void beginEntity(final int symbol) {
        // getDepth reports this count of beginEntity calls.
        ++this.symbolIndex;
        Integer predicted = null;
        // Corner indices are taken from the edge stored by the previous endEntity, not from the
        // symbol argument.
        final int previousCorner = CornerTable.previousCorner(this.currentEdge);
        final int nextCorner = CornerTable.nextCorner(this.currentEdge);
        switch (symbol) {
            // Each case subtracts 1 or 2 from the three valence entries reached through the
            // opposite corners of the current, previous and next corners; the amounts differ per
            // symbol.
            case 3: {
                this.valences.elements[this.mesh.getOppositeCorner(this.currentEdge)] = this.valences.elements[this.mesh.getOppositeCorner(this.currentEdge)] - 1;
                this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] = this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] - 2;
                this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] = this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] - 1;
                break;
            }
            case 1: {
                this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] = this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] - 1;
                this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] = this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] - 1;
                // Marks this entry as removed, so a later classifyValence on it gives 9.
                this.valences.elements[this.mesh.getOppositeCorner(this.currentEdge)] = -1;
                ++this.removedEdges;
                break;
            }
            case 0: {
                // The prediction is taken before the decrement, so it uses the valence as it stood
                // when this symbol began.
                predicted = this.classifyValence(this.mesh.getOppositeCorner(previousCorner));
                this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] = this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] - 1;
                this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] = this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] - 1;
                break;
            }
            case 5: {
                predicted = this.classifyValence(this.mesh.getOppositeCorner(previousCorner));
                this.valences.elements[this.mesh.getOppositeCorner(this.currentEdge)] = this.valences.elements[this.mesh.getOppositeCorner(this.currentEdge)] - 1;
                this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] = this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] - 1;
                this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] = this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] - 2;
                break;
            }
            case 7: {
                this.valences.elements[this.mesh.getOppositeCorner(this.currentEdge)] = this.valences.elements[this.mesh.getOppositeCorner(this.currentEdge)] - 2;
                this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] = this.valences.elements[this.mesh.getOppositeCorner(previousCorner)] - 2;
                this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] = this.valences.elements[this.mesh.getOppositeCorner(nextCorner)] - 2;
                break;
            }
            default:
                break;
        }
        // a correctly predicted symbol is stored as a flag instead of being encoded
        boolean encodePrevious;
        if (predicted != null && this.previousSymbol != null) {
            if (predicted.intValue() == this.previousSymbol.intValue()) {
                this.flags.add(true);
                encodePrevious = false;
            }
            else {
                this.flags.add(false);
                encodePrevious = true;
            }
        }
        else {
            encodePrevious = true;
        }
        // Without a previous symbol (the first call) nothing is emitted; the current symbol is
        // only held back.
        if (encodePrevious && this.previousSymbol != null) {
            super.beginEntity(this.previousSymbol.intValue());
        }
        this.previousSymbol = symbol;
    }
    
    @Override
    public final void endEntity(final int currentEdge) {
        // Stored for the next beginEntity, which reads its corners.
        this.currentEdge = currentEdge;
    }
    
    @Override
    public final void end() {
        // Emits the symbol still held back, since no later beginEntity will.
        if (this.previousSymbol != null) {
            super.beginEntity(this.previousSymbol.intValue());
        }
        super.end();
        this.getWriter().writeInt(this.removedEdges);
        final RansBitWriter bitWriter;
        (bitWriter = new RansBitWriter()).reset();
        // rANS output is decoded in the reverse order of encoding, so feeding the flags last to
        // first lets them come back in the order they were added.
        for (int i = this.flags.size() - 1; i >= 0; --i) {
            bitWriter.encodeBit(this.flags.get(i).booleanValue());
        }
        bitWriter.endEncoding(this.getWriter());
    }
    
    @Override
    public final void setListener(final MutableElementAccessor mutableElementAccessor) {
        super.setListener(mutableElementAccessor);
        // The mesh must be bound before beginEntity runs, which dereferences it.
        this.mesh = mutableElementAccessor.getContext();
        // Sizes the list to one entry per vertex, then replaces each zero with the vertex's
        // valence.
        this.valences.fill(this.mesh.getVertexCount(), 0);
        for (int i = 0; i < this.valences.getSize(); ++i) {
            this.valences.elements[i] = this.mesh.valence(i);
        }
    }
    
    @Override
    public final int getDepth() {
        return this.symbolIndex;
    }
    
    public EdgeValenceEncoder() {
        try {
            this.valences = new IntList();
            this.flags = new ArrayList<Boolean>();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
