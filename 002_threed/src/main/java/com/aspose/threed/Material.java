package com.aspose.threed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Base class of materials. Textures are held in named slots (e.g. "DiffuseColor", "NormalMap").
 */
public abstract class Material extends A3DObject implements Iterable<TextureSlot> {
    /**
     * Created on the first texture set.
     */
    ArrayList<TextureSlot> textureSlots;

    /**
     * 0 is opaque, 1 is fully transparent.
     */
    double _transparencyFactor;

    protected Material() {
        this("");
    }

    protected Material(String name) {
        super(name);
    }

    /**
     * Gets the texture in the named slot, or null.
     */
    public TextureBase getTexture(String slotName) {
        int i = indexOfSlot(slotName);
        return i < 0 ? null : textureSlots.get(i).texture;
    }

    /**
     * Sets the texture of the named slot; a null texture clears the slot.
     */
    public void setTexture(String slotName, TextureBase texture) {
        int i = indexOfSlot(slotName);
        if (i >= 0)
            textureSlots.remove(i);
        if (texture == null)
            return;
        if (textureSlots == null)
            textureSlots = new ArrayList<TextureSlot>();
        textureSlots.add(i >= 0 ? i : textureSlots.size(), new TextureSlot(slotName, texture));
    }

    private int indexOfSlot(String slotName) {
        if (textureSlots != null) {
            for (int i = 0; i < textureSlots.size(); i++) {
                if (textureSlots.get(i).slotName.equals(slotName))
                    return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator<TextureSlot> iterator() {
        return textureSlots == null ? Collections.<TextureSlot>emptyIterator() : textureSlots.iterator();
    }
}
