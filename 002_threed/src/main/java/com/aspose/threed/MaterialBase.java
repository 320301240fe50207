/*
 * Base for material builders. It holds the newparam bindings read for one effect profile, kept in
 * document order in a list and by sid in a map. It resolves names against that map for subclasses
 * that build the material.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

/**
 * Read content of <newparam>, each <newparam> will associated to an Entry
 */
abstract class MaterialBase implements NameResolver {
    ArrayList<ParamBinding> entries;
    /**
     * Bindings without a sid appear only in the list, and a repeated sid keeps the last binding.
     */
    HashMap<String, ParamBinding> entryMap;

    public MaterialBase(ColladaReader reader) {
        this.entries = new ArrayList<ParamBinding>();
        this.entryMap = new HashMap<String, ParamBinding>();
    }

    public abstract Material createMaterial(ColladaReader reader, EffectParams parentEffect) throws IOException, XMLStreamException;

    @Override
    public final ParamBinding findByName(String name) {
        // The one-slot holder receives the lookup result and stays null when the name is absent.
        ParamBinding[] holder = new ParamBinding[1];
        if (name == null) {
            return null;
        }
        PathUtils.tryGetValue(this.entryMap, name, holder);
        return holder[0];
    }
}
