/*
 * Builds and writes the Properties70 node for one exported object. collectProperties walks the
 * property template of the target's class. For each entry it reads the value from the target, or
 * else takes an override or the template default. It filters entries by flags, value kind and data
 * type, then adds dynamic properties the template does not cover. Each entry that is kept becomes
 * a PropertyRecord. writeProperties then emits one P node per record. The record list is created
 * on the first add and never cleared, so collectProperties must run before writeProperties, and
 * running it twice adds every record twice.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class PropertyWriter {

  private FbxNameMapperBase template;

  private ExportContext context;
  private FbxWriter writer;
  protected ArrayList<PropertyRecord> properties = null;

  /**
   * One queued property line. label is written as the group field, and extra is written as a
   * trailing origin string when it is not null.
   */
  public static final class PropertyRecord {
    String name;
    String type;
    String label;
    byte flags;
    Object value;
    String extra;

    public PropertyRecord(String name, String type, String label, byte flags, Object value, String extra) {
      this.name = name;
      this.type = type;
      this.label = label;
      this.flags = flags;
      this.value = value;
      this.extra = extra;
    }
  }

  public PropertyWriter(ExportContext context, A3DObject target) {
    this(context, target, ValueKind.CHANGED_VALUE, null);
  }

  public PropertyWriter(ExportContext context, A3DObject target, ValueKind flags) {
    this(context, target, flags, null);
  }

  private ValueKind flags;
  private HashMap<String /*A3DObject.PropertyName*/, Object> overrides;
  protected A3DObject target;

  /**
   * The type registry and node writer are taken from the context here. overrides may be null, and
   * then a value the target cannot supply falls back straight to the template default.
   */
  public PropertyWriter(ExportContext context, A3DObject target, ValueKind flags, HashMap<String /*A3DObject.PropertyName*/, Object> overrides) {
    template = context.typeRegistry;
    writer = context.getNodeWriter();
    this.target = target;
    this.flags = flags;
    this.overrides = overrides;
    this.context = context;
  }

  /**
   * Returns whether any record was collected.
   */
  public final boolean prepareAndWrite() throws IOException {
    this.collectProperties();
    this.writeProperties();
    return this.hasProperties();
  }

  public final boolean collectProperties() {
    Class type = this.target.getClass();
    // The CHANGED_VALUE skip of default-equal values below applies only when findObject returns an
    // object.
    A3DObject obj = this.context.findObject(this.target);
    // This flag is used only in the REFERENCE filter below, for registry versions under 7400.
    final boolean ignoreUserDefinedProperties = template.version < 7400;
    PropertyTemplate _template = this.template.findTemplate(type);
    // These single-element arrays serve as out parameters for readPropertyValue, tryGetValue and
    // setTypeNames.
    final byte _flags[] = new byte[1];
    Object valueOut[] = new Object[1];
    Object valueOverride[] = new Object[1];
    String dynamicPropTypeName[] = new String[1];
    String dynamicGroupName[] = new String[1];

    for (FbxPropertyInfo info : _template) {
      // Template entries carrying flag 64 are not written
      if (info.hasFlag(64)) {
        continue;
      }
      Object value = info.defaultValue;
      byte _flag = 0;
      // Under DEFAULT_VALUE the target is never read, so each entry keeps its template default and
      // starts with flag 0 before computeFlags.
      if (this.flags != ValueKind.DEFAULT_VALUE) {
        _flags[0] = 0;
        boolean found = this.readPropertyValue(info, this.target, _flags, valueOut);
        _flag = _flags[0];
        value = valueOut[0];
        if (!found) {
          // When the target cannot supply a value, the override stored under the template name is
          // used, or else the default.
          if (this.overrides != null && FileExtensions.tryGetValue(this.overrides, info.getName(), valueOverride)) {
            value = valueOverride[0];
          } else {
            value = info.defaultValue;
          }
        }
      }

      if (this.flags == ValueKind.CHANGED_VALUE && obj != null) {
        // Skip values equal to the default
        Object defaultValue = info.defaultValue;
        if (FbxUtil.valuesEqual(info.dataType, defaultValue, value)) {
          continue;
        }
      }

      // Because && binds tighter than ||, any REFERENCE entry with a non-null value is skipped.
      // Under CHANGED_VALUE with a version below 7400, REFERENCE entries are also skipped when
      // their value is null.
      if (value != null && info.dataType == DataType.REFERENCE ||
          (this.flags == ValueKind.CHANGED_VALUE && ignoreUserDefinedProperties && info.dataType == DataType.REFERENCE)) {
        continue;
      }

      // Merges the template's own flags into any kind bits read from the target's property.
      _flag |= info.computeFlags();

      this.addProperty(info.getAlias(), info.getTypeName(), info.getGroup(), _flag,
          value,
          null);
    }

    /* Collecting extra data */
    if (this.target.hasProperties()) {
      /* Collect dynamic properties not covered by the template */
      for (Property prop : this.target.getProperties()) {
        DynamicProperty dynprop = prop instanceof DynamicProperty ? ((DynamicProperty) prop) : null;
        if (dynprop != null && _template.findByAlias(dynprop.getName()) == null) {
          // Flag value 2 is always added, and a kind that already has value 1 set is skipped. For
          // example, kind 1 becomes 3 and is skipped, while kind 0 becomes 2 and is written.
          byte _flag = (byte) (dynprop.kind | 2);
          if ((_flag & 1) == 1) {
            /* Ignore animatable property in dynamic property collecting */
            continue;
          }
          String typeName = getTypeName(dynprop);
          String group = getLabel(dynprop);
          // Without a stored type name, both the type and the group are derived from the value's
          // Java class through setTypeNames. The group found so far is passed in and may be
          // replaced.
          if (typeName == null) {
            DataType dataType = FbxUtil.dataTypeOfClass(dynprop.getValueType());
            dynamicPropTypeName[0] = typeName;
            dynamicGroupName[0] = group;
            FbxUtil.setTypeNames(dataType, dynamicPropTypeName, dynamicGroupName);
            typeName = dynamicPropTypeName[0];
            group = dynamicGroupName[0];
          }
          this.addProperty(dynprop.getName(), typeName, group, _flag, dynprop.getValue(), getExtraData(dynprop));
        }
      }
    }
    return this.hasProperties();
  }

  /**
   * Looks up the target's property by template name and then by alias, only to copy its kind into
   * flags[0]. The value comes from the template's readValue, whose result says whether a value was
   * found.
   */
  protected boolean readPropertyValue(FbxPropertyInfo h, A3DObject object, byte[] flags, Object[] value) {
    Property r = null;
    if (object.hasProperties()) {
      Property prop = object.getProperties().findProperty(h.getName());
      if (prop != null)
        r = prop;
      else {
        prop = object.getProperties().findProperty(h.getAlias());
        if (prop != null)
          r = prop;
      }
    }
    if (r != null) {
      flags[0] = r.kind;
    }
    return h.readValue(object, value);
  }

  public void addProperty(String name, String type, String group, byte flags, Object value, String origin) {
    if (this.properties == null) {
      this.properties = new ArrayList<PropertyRecord>();
    }
    this.properties.add(new PropertyRecord(name, type, group, flags, value, origin));
  }

  public final boolean hasProperties() {
    return this.properties != null && (!this.properties.isEmpty());
  }

  /**
   * Writes nothing when no record exists. Otherwise it writes one Properties70 block in which each
   * P node holds the name, type, group, flag string, converted values and the optional origin.
   */
  public void writeProperties() throws IOException {
    if (this.properties == null) {
      return;
    }
    FbxWriter w = this.writer;
    w.beginNode("Properties70");
    w.beginBlock();
    for (PropertyRecord p : this.properties) {
      String name = p.name;
      String type = p.type;
      String group = p.label;
      byte flags = p.flags;
      Object value = p.value;
      String origin = p.extra;
      w.beginNode("P");
      w.writeString(name);
      w.writeString(type);
      w.writeString(group);
      w.writeString(FbxUtil.flagsToString(flags));
      Object[] fbxValues = FbxUtil.toFbxValues(type, value);
      for (int i = 0; i < fbxValues.length; i++) {
        w.writeValue(fbxValues[i]);
      }
      if (origin != null) {
        w.writeString(origin);
      }
      // A byte array, boxed or primitive, also gets a nested block holding a BinaryData property
      // after the inline values.
      if (value instanceof byte[] || value instanceof Byte[]) {
        w.beginBlock();
        byte[] bin = value instanceof Byte[] ? ArrayConverter.toPrimitive(((Byte[]) value)) : ((byte[]) value);
        w.writeProperty("BinaryData", bin);
        w.endBlock();
      }
      w.endProperty();
    }
    w.endBlock();
    w.endProperty();
  }

    /**
     * These helpers read string extras stored under fbx: keys, and an extra that is not a String
     * makes the cast throw ClassCastException.
     */
    public static String getLabel(Property property) {
        return (String) property.getExtra("fbx:label");
    }

    public static String getTypeName(Property property) {
        return (String) property.getExtra("fbx:typeName");
    }

    public static String getExtraData(Property property) {
        return (String) property.getExtra("fbx:extraData");
    }
}
