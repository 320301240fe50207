package com.aspose.threed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class GltfReader implements Importer {
   @Override
   public void importInto(ImportContext context) throws IOException, ParseException, DataFormatException {
      context.getScene();
      Logger diagnosticReceiver = Logger.getInstance();
      byte[] jsonBytes = ValueHelpers.readAll(context.getStream(), false);
      // UTF-8 is passed to resolveEncoding as the default encoding.
      Charset charset = context.getOptions().resolveEncoding(StandardCharsets.UTF_8);
      Object json = JsonParser.parse(charset.decode(ByteBuffer.wrap(jsonBytes)).toString());
      HashMap map = toDocument(json);
      GltfLoadOptions loadOptions = IOConfig.resolve(GltfFactories.gltfLoadOptions, context.getOptions());
      // These one-element arrays act as out parameters for PathUtils.tryGet.
      Object[] asset = new Object[1];
      Object[] assetVersion = new Object[1];
      Object[] entryVersion = new Object[1];
      boolean isGLTF2 = false;
      // glTF 2.0 is recognized by asset.version, otherwise by the first decisive top-level value
      detection: {
         if (PathUtils.tryGet(map, "asset", asset) && asset[0] instanceof HashMap) {
            HashMap assetMap = (HashMap)asset[0];
            boolean hasVersion = PathUtils.tryGet(assetMap, "version", assetVersion);
            Object val = assetVersion[0];
            if (hasVersion && val instanceof String) {
               // Any version string starting with "2.", such as "2.0", selects 2.0. Other strings
               // like "1.0" select the older path, and the scan below is skipped either way.
               isGLTF2 = ((String)val).startsWith("2.");
               break detection;
            }
         }

         // With no string asset.version, the first array-valued entry selects 2.0 and the first
         // object-valued entry stops the scan at the older version. Which of these comes first
         // follows HashMap iteration order. A map with neither stays on the older path.
         Iterator iterator = map.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry kv = (Map.Entry)iterator.next();
            if ("extensionsUsed".equals(kv.getKey()) || "scene".equals(kv.getKey())) {
               continue;
            }

            if ("asset".equals(kv.getKey()) && kv.getValue() instanceof HashMap) {
               HashMap values = (HashMap)kv.getValue();
               boolean hasVersion = PathUtils.tryGet(values, "version", entryVersion);
               Object val = entryVersion[0];
               if (hasVersion && val instanceof String) {
                  isGLTF2 = ((String)val).startsWith("2.");
                  break;
               }
            }

            if (kv.getValue() instanceof Object[]) {
               isGLTF2 = true;
               break;
            }

            if (kv.getValue() instanceof HashMap) {
               break;
            }
         }
      }

      Scene scene = context.getScene();
      // Gltf2Document is given the target scene before its fields are loaded; GltfDocument
      // receives the scene only in load.
      if (isGLTF2) {
         Gltf2Document gltfAsset = new Gltf2Document();
         gltfAsset.setLoadOptions(loadOptions);
         gltfAsset.setTargetScene(scene);
         gltfAsset.loadFields(map);
         gltfAsset.importScene(diagnosticReceiver, scene, loadOptions);
      } else {
         GltfDocument importer = new GltfDocument();
         importer.setLoadOptions(loadOptions);
         importer.loadFields(map);
         importer.load(scene, loadOptions);
      }

   }

   /**
    * The parsed JSON must be an object, which is the glTF document's top level.
    */
   static HashMap toDocument(Object json) throws ImportException {
      if (!(json instanceof HashMap)) {
         throw new ImportException("Invalid glTF document: the top-level value is not an object.");
      }
      return (HashMap)json;
   }
}
