/*
 * Recognizes glTF from raw bytes. Data starting with the four-byte magic is binary glTF, and the
 * little-endian int after it picks version 1 or 2. Any other data is decoded as UTF-8 and scanned
 * key by key through the top-level JSON entries. The first recognized content key decides the text
 * version by the token type of its value, and a few known keys are skipped. Any unexpected token
 * or unknown key ends detection with null.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class GltfFormatDetector implements FormatDetector {
   public static final byte[] GLTF_MAGIC = new byte[]{103, 108, 84, 70};

   @Override
   public final FileFormat detect(String filename, byte[] data) throws IOException, ParseException {
      // Fewer than four bytes, or a magic match with fewer than eight bytes, cannot hold both the
      // magic and a version, so null is returned.
      if (data.length < 4 || (data.length < 8 && ValueHelpers.compareBytes(GLTF_MAGIC, data, 4) == 0)) {
         return null;
      } else if (ValueHelpers.compareBytes(GLTF_MAGIC, data, 4) == 0) {
         // The version is the little-endian int at offset 4. Versions 1 and 2 map to the binary
         // formats; any other value throws UnsupportedOperationException instead of returning
         // null.
         int version = EntityRecord.readIntLE(data, 4);
         if (version == 1) {
            return FileFormat.GLTF_BINARY;
         } else if (version == 2) {
            return FileFormat.GLTF2_BINARY;
         } else {
            throw new UnsupportedOperationException(String.format("Unsupported glTF version %d.", version));
         }
      } else {
         JsonParser lex = new JsonParser(StandardCharsets.UTF_8.decode(ByteBuffer.wrap(data)).toString());
         TokenParser.Token token = lex.peekToken();
         // The text must open with a type 1 token, otherwise it is not taken as glTF JSON.
         if (!token.hasType(1)) {
            return null;
         } else {
            // Each pass consumes one entry: a type 7 name token, a type 9 token, the value, and a
            // trailing type 8 token. Any mismatch returns null.
            while(!lex.isAtEnd()) {
               token.copyFrom(lex.peekToken());
               if (!token.hasType(7)) {
                  return null;
               }

               String field = lex.getTokenText(token, 0);
               token.copyFrom(lex.peekToken());
               if (!token.hasType(9)) {
                  return null;
               }

               token.copyFrom(lex.peekToken());
               // For these content keys a type 1 value selects the version 1 text format and a
               // type 3 value selects version 2. Any other value type falls through to the
               // trailing check, and the scan continues.
               if ("scenes".equals(field) || "nodes".equals(field) || "meshes".equals(field) || "animations".equals(field) || "buffers".equals(field) || "bufferViews".equals(field) || "accessors".equals(field)) {
                  if (token.hasType(1)) {
                     return FileFormat.GLTF;
                  }

                  if (token.hasType(3)) {
                     return FileFormat.GLTF2;
                  }
               } else if ("asset".equals(field) || "extensions".equals(field) || "extras".equals(field)) {
                  // An object in either version: skipped up to its own closing brace.
                  for (int depth = token.hasType(1) ? 1 : 0; depth > 0 && !lex.isAtEnd(); ) {
                     token.copyFrom(lex.peekToken());
                     depth += token.hasType(1) ? 1 : token.hasType(2) ? -1 : 0;
                  }
               } else if ("extensionsUsed".equals(field) || "extensionsRequired".equals(field)) {
                  // A list of extension names in either version: skipped up to its closing bracket.
                  while (token.hasType(3) && !lex.isAtEnd() && !lex.peekToken().hasType(4)) {
                  }
               } else if (!"scene".equals(field)) {
                  return null;
               }

               token.copyFrom(lex.peekToken());
               if (!token.hasType(8)) {
                  return null;
               }
            }

            // Reaching the end without a deciding key means the data is not recognized.
            return null;
         }
      }
   }
}
