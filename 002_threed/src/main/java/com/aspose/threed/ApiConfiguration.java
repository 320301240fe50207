package com.aspose.threed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * API key pair of the metering service: requests and responses are signed with HMAC-SHA256 of the
 * private key (Base64) over the text with the public key appended as appSid; a URL gets the signature as
 * its last parameter, a body as the "signature" header.
 */
final class ApiConfiguration implements RequestSigner {
    private final String publicKey;
    private final String privateKey;

    ApiConfiguration(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    @Override
    public void sign(StringBuilder target, Map<String, String> headers) {
        target.append(target.indexOf("?") < 0 ? '?' : '&').append("appSid=").append(publicKey);
        String signature = computeSignature(target.toString().getBytes(StandardCharsets.UTF_8));
        headers.put("signature", signature);
        target.append("&signature=").append(URLEncoder.encode(signature, StandardCharsets.UTF_8));
    }

    @Override
    public String computeSignature(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(privateKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
