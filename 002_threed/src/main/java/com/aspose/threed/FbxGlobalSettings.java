/*
 * Moves FBX global settings in both directions between this property object and an AssetInfo.
 * readGlobalSettings copies time settings, unit scale, ambient color, up and front axes and
 * coordinate axis into the asset, then copies the remaining properties as custom ones.
 * writeGlobalSettings does the reverse. toAxis turns an index and sign pair into an Axis, and
 * axisIndex and axisSign split it back, so the six signed axes round-trip. isStandardProperty is
 * the shared filter that keeps the mapped keys from also travelling as custom properties.
 */
package com.aspose.threed;

class FbxGlobalSettings extends A3DObject implements Marker {
   public FbxGlobalSettings(String objectMode) {
      super(objectMode);
   }

   final void readGlobalSettings(FbxLoadOptions options, AssetInfo asset) {
      asset.timeProtocol = ValueHelpers.getIntProperty(this, "TimeProtocol", 0);
      // The stored factor is scaled by 0.01 here and by 100 on write, so 100.0 in the file becomes
      // 1.0 in the asset and back. A missing property reads as the default 0.0, giving a factor of
      // 0.
      asset.setUnitScaleFactor(ValueHelpers.getDoubleProperty(this, "UnitScaleFactor", 0.0D) * 0.01D);
      asset.timeMode = ValueHelpers.getIntProperty(this, "TimeMode", 0);
      Object ambientColor = this.getProperty("AmbientColor");
      // The ambient color is taken only when stored as a Vector3, and is widened to a Vector4 for
      // the asset; any other value leaves the asset's ambient untouched.
      if (ambientColor instanceof Vector3) {
         asset.setAmbient(new Vector4((Vector3)ambientColor));
      }

      Object upAxis = this.getProperty("UpAxis");
      Object upAxisSign = this.getProperty("UpAxisSign");
      // Both axis and sign must be Integer values, otherwise the asset's up vector is left as it
      // was. An index outside 0 to 2 makes toAxis return null, and that null is set.
      if (upAxis instanceof Integer && upAxisSign instanceof Integer) {
         asset.setUpVector(toAxis(((Integer)upAxis).intValue(), ((Integer)upAxisSign).intValue()));
      }

      Object frontAxis = this.getProperty("FrontAxis");
      Object frontAxisSign = this.getProperty("FrontAxisSign");
      if (frontAxis instanceof Integer && frontAxisSign instanceof Integer) {
         asset.setFrontVector(toAxis(((Integer)frontAxis).intValue(), ((Integer)frontAxisSign).intValue()));
      }

      asset.coordAxis = ValueHelpers.getIntProperty(this, "CoordAxis", 0);
      // Without the keep option only non-standard names are copied, so a custom "MyTag" reaches
      // the asset but "UpAxis" does not. With the option every property is copied, including the
      // ones already mapped above.
      if (this.hasProperties()) {
         boolean keepBuiltinGlobalSettings = options.getKeepBuiltinGlobalSettings();

         for(Property prop : this.getProperties()) {
            if (keepBuiltinGlobalSettings || !isStandardProperty(prop.getName())) {
               asset.setProperty(prop.getName(), prop.getValue());
            }
         }
      }

   }

   /**
    * Index 0, 1 and 2 select X, Y and Z. Only sign -1 selects the negative axis, so any other
    * sign, 0 included, gives the positive one. An unknown index yields null.
    */
   private static Axis toAxis(int axisIndex, int axisSign) {
      switch (axisIndex) {
         case 0:
            if (axisSign == -1) {
               return Axis.NEGATIVE_X_AXIS;
            }

            return Axis.X_AXIS;
         case 1:
            if (axisSign == -1) {
               return Axis.NEGATIVE_Y_AXIS;
            }

            return Axis.Y_AXIS;
         case 2:
            if (axisSign == -1) {
               return Axis.NEGATIVE_Z_AXIS;
            }

            return Axis.Z_AXIS;
         default:
            return null;
      }
   }

   /**
    * Inverse of toAxis for the index part. Callers pass only non-null axes, since a switch on null
    * throws NullPointerException.
    */
   private static int axisIndex(Axis axis) {
      switch (axis) {
         case X_AXIS:
         case NEGATIVE_X_AXIS:
            return 0;
         case Y_AXIS:
         case NEGATIVE_Y_AXIS:
            return 1;
         case Z_AXIS:
         case NEGATIVE_Z_AXIS:
            return 2;
         default:
            return 0;
      }
   }

   private static int axisSign(Axis axis) {
      switch (axis) {
         case NEGATIVE_X_AXIS:
         case NEGATIVE_Y_AXIS:
         case NEGATIVE_Z_AXIS:
            return -1;
         default:
            return 1;
      }
   }

   final void writeGlobalSettings(FbxNameMapperBase nameMapper, AssetInfo asset) {
      // TimeProtocol is written only for name mapper versions 7400 and above.
      if (nameMapper.version >= 7400) {
         this.setProperty("TimeProtocol", asset.timeProtocol);
      }

      // For example, an asset factor of 0.01 is written as 1.0.
      this.setProperty("UnitScaleFactor", asset.getUnitScaleFactor() * 100.0D);
      this.setProperty("TimeMode", asset.timeMode);
      if (asset.getUpVector() != null) {
         this.setProperty("UpAxis", axisIndex(asset.getUpVector()));
         this.setProperty("UpAxisSign", axisSign(asset.getUpVector()));
      }

      if (asset.getFrontVector() != null) {
         this.setProperty("FrontAxis", axisIndex(asset.getFrontVector()));
         this.setProperty("FrontAxisSign", axisSign(asset.getFrontVector()));
      }

      if (asset.getAmbient() != null) {
         this.setProperty("AmbientColor", new Vector3(asset.getAmbient()));
      }

      this.setProperty("CoordAxis", asset.coordAxis);
      // Only non-standard asset properties are copied, so custom values cannot overwrite the keys
      // written above.
      if (asset.hasProperties()) {
         for(Property prop : asset.getProperties()) {
            if (!isStandardProperty(prop.getName())) {
               this.setProperty(prop.getName(), prop.getValue());
            }
         }
      }

   }

   /**
    * Besides the listed global-settings keys, any name containing '|' also counts as standard, so
    * such names are never copied as custom properties.
    */
   private static boolean isStandardProperty(String name) {
      return "CoordAxis".equals(name) || "CoordAxisSign".equals(name) || "FrontAxis".equals(name) || "FrontAxisSign".equals(name) || "AmbientColor".equals(name) || "UpAxis".equals(name) || "UpAxisSign".equals(name) || "TimeMode".equals(name) || "UnitScaleFactor".equals(name) || "CustomFrameRate".equals(name) || "SnapOnFrameMode".equals(name) || "TimeProtocol".equals(name) || "TimeSpanStart".equals(name) || "TimeSpanStop".equals(name) || "Original".equals(name) || "TimeMarker".equals(name) || "CurrentTimeMarker".equals(name) || "DefaultCamera".equals(name) || "OriginalUpAxis".equals(name) || "OriginalUpAxisSign".equals(name) || "LastSaved".equals(name) || "OriginalUnitScaleFactor".equals(name) || name.contains("|");
   }
    /**
     * Lets generic array code create, type and copy FbxGlobalSettings arrays. copyOf casts each
     * element, so a source holding another type throws ClassCastException.
     */
    public static final ArrayFactory<FbxGlobalSettings> globalSettingsFactory;

    static {
        globalSettingsFactory = new ArrayFactory<FbxGlobalSettings>() {
            @Override
            public final Object createArray(int k) {
                return new FbxGlobalSettings[k];
            }

            @Override
            public final Class<FbxGlobalSettings> elementType() {
                return FbxGlobalSettings.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                FbxGlobalSettings[] fbxGlobalSettingsList = new FbxGlobalSettings[source.length];
                for (int i = 0; i < source.length; i++) {
                    fbxGlobalSettingsList[i] = (FbxGlobalSettings) source[i];
                }
                return fbxGlobalSettingsList;
            }
        };
    }

}
