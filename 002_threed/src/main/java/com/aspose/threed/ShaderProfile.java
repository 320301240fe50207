/*
 * Base for shader profiles. It keeps params both in read order and by sid, leaves material
 * creation to subclasses, and resolves names through the sid map.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

abstract class ShaderProfile implements NameResolver {
    ArrayList<ColladaParam> paramList;
    HashMap<String, ColladaParam> paramMap;

    public ShaderProfile(ColladaSceneReader reader)  {
        this.paramList = new ArrayList<ColladaParam>();
        this.paramMap = new HashMap<String, ColladaParam>();
    }

    public abstract Material createMaterial(ColladaSceneReader reader, MaterialInstanceReader materialInstance) throws XMLStreamException, IOException;

    @Override
    public final ColladaParam resolve(String name) {
        ColladaParam[] result = new ColladaParam[1];
        // A null name returns null at once. Otherwise the one-slot array starts null and is filled
        // by tryGetValue when the name is found.
        if (name == null) return null;
        AsposeUtils.tryGetValue(this.paramMap, name, result);
        return result[0];
    }
}
