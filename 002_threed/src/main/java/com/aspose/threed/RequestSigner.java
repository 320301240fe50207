package com.aspose.threed;

import java.util.Map;

/**
 * Signs the requests RestClient sends and computes the signature a response must carry.
 */
interface RequestSigner {
    void sign(StringBuilder target, Map<String, String> headers);

    String computeSignature(byte[] data);
}
