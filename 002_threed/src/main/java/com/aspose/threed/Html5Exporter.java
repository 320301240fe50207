/*
 * Exports a scene as an HTML page that loads a companion scene.usdz file. writeScene resolves the
 * HTML5 options and writes the scene as USDZ through the options' file system, using USD options
 * copied from them. It then fills the ${...} placeholders of a fixed HTML template with viewer
 * settings taken from the same options. The result goes to the given stream.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.nio.charset.StandardCharsets;

final class Html5Exporter extends TextureExporter {
   private Html5SaveOptions options;

   @Override
   public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws Exception {
      // The resolved options are kept in this field, so both the USDZ export and the placeholder
      // code below read the same object.
      this.options = IOConfig.resolve(SaveOptionsFactories.html5SaveOptionsFactory, options);

      try (Stream usdzStream = this.options.getFileSystem().writeFile("scene.usdz", this.options)) {
         UsdzExporter exporter = new UsdzExporter();
         UsdSaveOptions usdOptions = new UsdSaveOptions();
         if (this.options != null) {
            usdOptions.copyFrom(this.options);
         }

         exporter.export(scene, usdzStream, usdOptions);
      }

      this.options.resolveEncoding(StandardCharsets.UTF_8);

      try (AsciiWriter writer = new AsciiWriter(stream)) {
         String template = "<!DOCTYPE html>\n<html>\n    <head><title>Aspose.3D</title></head>\n    <style>\n        #canvas {border:1px solid black;width: 900px;height:700px;}\n    </style>\n    <body>\n        <canvas id='canvas'></canvas>\n    </body>\n        <script>\n            var Aspose3D = {\n                locateFile : function(path, prefix) {\n                    return 'https://viewer.example/3d/assets/js/' + path;\n                }\n            };\n        </script>\n        <script src='https://viewer.example/3d/assets/js/viewer-2.1.js'></script>\n        <script>\n\n                aspose3d({\n                    canvas : 'canvas',\n                    movement : 'orbital',\n                    centerModel : true,\n                    features : [${features}],\n                    camera:\r\n                    {\r\n                        far: ${far},\n                        near: ${near},\n                        up: '${up}',\n                        lookAt : [${la.x}, ${la.y}, ${la.z}],\n                        position : [${pos.x}, ${pos.y}, ${pos.z}],\n                        fov : ${fov}\n                    },\n                    url: 'scene.usdz'\n                });\n        </script>\n</html>";
         StringBuilder actualHtml = new StringBuilder();
         int cursor = 0;

         int keyStart;
         // Each pass copies the text before the next "${", reads the key up to the following
         // closing brace, and moves cursor past that brace. A "${" with no closing brace ends the
         // loop, and the rest is copied unchanged.
         while((keyStart = template.indexOf("${", cursor)) != -1) {
            int keyEnd;
            if ((keyEnd = template.indexOf(125, keyStart + 1)) == -1) {
               break;
            }

            actualHtml.append(template, cursor, cursor + (keyStart - cursor));
            // For "${la.x}" the key runs from keyStart + 2 up to keyEnd, which gives "la.x".
            String key = template.substring(keyStart + 2, keyStart + 2 + (keyEnd - keyStart - 2));
            cursor = keyEnd + 1;
            String replacement;
            if ("features".equals(key)) {
               // Each enabled feature is appended with a trailing comma and space, so grid plus
               // orientation box give "'grid', 'orientationBox', ". With none enabled the array
               // stays empty.
               StringBuilder features = new StringBuilder();
               if (this.options.getShowGrid()) {
                  features.append("'grid', ");
               }

               if (this.options.getShowUI()) {
                  features.append("'menu', 'summary', ");
               }

               if (this.options.getOrientationBox()) {
                  features.append("'orientationBox', ");
               }

               replacement = features.toString();
            } else {
               // Known keys map to option values formatted with Double.toString, except up, which
               // inserts the option's string as is. An unknown key is written back as its bare
               // name without the braces.
               replacement = "far".equals(key) ? Double.toString(this.options.getFarPlane()) : ("near".equals(key) ? Double.toString(this.options.getNearPlane()) : ("up".equals(key) ? this.options.getUpVector() : ("la.x".equals(key) ? Double.toString(this.options.getLookAt().x) : ("la.y".equals(key) ? Double.toString(this.options.getLookAt().y) : ("la.z".equals(key) ? Double.toString(this.options.getLookAt().z) : ("pos.x".equals(key) ? Double.toString(this.options.getCameraPosition().x) : ("pos.y".equals(key) ? Double.toString(this.options.getCameraPosition().y) : ("pos.z".equals(key) ? Double.toString(this.options.getCameraPosition().z) : ("fov".equals(key) ? Double.toString(this.options.getFieldOfView()) : key)))))))));
            }

            actualHtml.append(replacement);
         }

         // The tail after the last placeholder is copied unchanged.
         actualHtml.append(template, cursor, cursor + (template.length() - cursor));
         writer.write((CharSequence)actualHtml.toString());
      }

   }
}
