package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list of textures.
 */
class TextureList extends TextureBase {
    private ArrayList<Transparency> entries;
    private ObservableList<TextureBase> textures;

    /**
     * Construct  TextureList object
     */
    public TextureList() {
        this("");
    }

    /**
     * entries grows with textures: each added texture reserves one more Transparency slot, and a
     * null texture is rejected.
     */
    public TextureList(String shaderName) {
        super(shaderName);
        this.entries = new ArrayList<Transparency>();
        this.textures = new ObservableList<TextureBase>(2);
        this.textures.listener = new ListChangeListener() {
            @Override
            public final void onListChanged(ObservableList sender, ChangeType changeType, int index, Object item) {
                TextureBase texture = (TextureBase) item;
                if (changeType == ChangeType.ADD) {
                    if (texture == null) {
                        throw new IllegalArgumentException("Argument item cannot be null");
                    }
                    ensureSize(textures.size() + 1);
                }
            }
        };
    }

    /**
     * Gets an array which stores all texture object.
     *
     * @return texture collection
     */
    public final List<TextureBase> getTextures() {
        return textures;
    }

    /**
     * Get an array of Transparency.
     *
     * @return array of Transparency
     */
    public final ArrayList<Transparency> getEntries() {
        return entries;
    }

    /**
     * Gets the entry at the given index, creating missing entries.
     *
     * @param index index into textures array.
     * @return Transparency object
     */
    public final Transparency getEntry(int index) {

        // Missing entries up to index are filled with new Transparency objects. A negative index
        // still fails in get.
        ensureSize(index + 1);
        return this.entries.get(index);

    }

    /**
     * Only grows; a depth at or below the current size does nothing.
     */
    private void ensureSize(int depth) {
        while (entries.size() < depth) {
            this.entries.add(new Transparency());
        }
    }
}
