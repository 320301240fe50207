/*
 * Pairs a slot name with the texture assigned to it; the package constructor sets both, and only
 * the name is final afterwards.
 */
package com.aspose.threed;

public class TextureSlot
{
    final String slotName;

    public String getSlotName()
    {
        return this.slotName;
    }

    TextureBase texture;

    /**
     * Get the assigned texture of this slot.
     */
    public TextureBase getTexture()
    {
        return this.texture;
    }

    TextureSlot(String name, TextureBase texture)
    {
        this.slotName = name;
        this.texture = texture;
    }
}
