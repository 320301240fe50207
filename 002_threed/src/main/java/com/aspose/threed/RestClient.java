/*
 * Sends one HTTPS request to a configured base URL and returns the response body as a string.
 * Query parameters are appended to the path, and a RequestSigner adds authentication headers: GET
 * requests sign the URL, while POST and PUT sign the body. For GET, the response must echo a
 * per-request nonce and carry a signature that the signer recomputes over the body, timestamp and
 * UUID. Any status other than 200, 201 or 202, and any failed check, becomes an ApiException.
 */
package com.aspose.threed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

/**
 * REST API client
 */
final class RestClient {
   private static String METHOD_POST = "POST";
   private static String METHOD_GET = "GET";
   private static String METHOD_PUT = "PUT";
   private static String METHOD_DELETE = "DELETE";
   private String baseUrl = null;
   private RequestSigner signer = null;

   /**
    * Create an instance
    */
   public static RestClient create(RequestSigner signer, String baseUrl, boolean debugging) {
      RestClient client = new RestClient();
      client.signer = signer;
      if (baseUrl != null && baseUrl.length() > 0) {
         String mBaseUrl = baseUrl.substring(baseUrl.length() - 1);
         if (mBaseUrl.equals("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
         }

         client.baseUrl = baseUrl;
      }
      return client;
   }

   /**
    * Parameters are appended unencoded in the map's iteration order, so a url of "/v1/x" with
    * params a=1 and b=2 gives "base/v1/x?a=1&b=2". The params map must be non-null.
    */
   public final String request(String url, String method, Map<String, String> params, String body) throws ApiException, IOException {
      if (this.baseUrl != null && this.baseUrl.length() != 0) {
         StringBuilder requestUrl = new StringBuilder(this.baseUrl).append(url);
         if (params.keySet().size() > 0) {
            int i = 0;
            for (String key : params.keySet()) {
               String sep = "&";
               if (i == 0) {
                  sep = "?";
               }

               requestUrl.append(sep).append(key).append("=").append(params.get(key));
               ++i;
            }
         }

         Map<String, String> headers = new HashMap<>();
         // The signer writes into requestUrl as well as headers, so it runs before the URL object
         // is built.
         if (method.equals(METHOD_GET)) {
            if (this.signer != null) {
               this.signer.sign(requestUrl, headers);
            }
         }

         URL urlRes;
         try {
            urlRes = new URL(requestUrl.toString());
         } catch (Exception e) {
            throw new ApiException(0, e.getMessage());
         }

         // The nonce is the timestamp and the UUID joined by a comma. It is sent only with GET,
         // and the response must echo it exactly, which ties each reply to this one request.
         String uuid4 = UUID.randomUUID().toString();
         SimpleDateFormat ddf = new SimpleDateFormat("MMddyyhhmm");
         String timestamp = ddf.format(Calendar.getInstance().getTime());
         String nonce = timestamp + "," + uuid4;

         HttpsURLConnection conn = null;
         try {
            conn = (HttpsURLConnection) urlRes.openConnection();
            // A timeout of zero means the connect never times out.
            conn.setConnectTimeout(0);
            conn.setRequestProperty("Content-Type", "application/xml");
            conn.setRequestProperty("User-agent", UserAgentProvider.getUserAgent());
            if (method.equals(METHOD_GET)) {
               conn.setRequestProperty("nonce", nonce);
               conn.setRequestMethod("GET");
            } else if (method.equals(METHOD_POST)) {
               // Signing headers must be set before the output stream is opened, because request
               // properties can no longer change once writing starts.
               this.applyHeaders(headers, conn, body);
               conn.setRequestMethod("POST");
               conn.setDoOutput(true);
               OutputStream os = conn.getOutputStream();
               BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
               wr.write(body);
               wr.flush();
               wr.close();
               os.close();
            } else if (method.equals(METHOD_PUT)) {
               this.applyHeaders(headers, conn, body);
               conn.setRequestMethod("PUT");
               conn.setDoOutput(true);
               OutputStream os = conn.getOutputStream();
               BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
               wr.write(body);
               wr.flush();
               wr.close();
               os.close();
            } else if (method.equals(METHOD_DELETE)) {
               conn.setRequestMethod("DELETE");
            }

            // For an HTTP error status, getInputStream throws an IOException, which the handler
            // below turns into an ApiException carrying that status.
            InputStream is = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuilder response = new StringBuilder();

            String line;
            // readLine strips line terminators, so the body that is returned and verified has its
            // line breaks removed.
            while ((line = rd.readLine()) != null) {
               response.append(line);
            }

            rd.close();
            is.close();
            int statusCode = conn.getResponseCode();
            if (statusCode != 200 && statusCode != 202 && statusCode != 201) {
               throw new ApiException(statusCode, response.toString());
            } else {
               String result = response.toString();
               if (method.equals(METHOD_GET)) {
                  String responseNonce = conn.getHeaderField("nonce");
                  if (responseNonce == null || !responseNonce.equals(nonce)) {
                     throw new ApiException(401, "not allowed");
                  }

                  String signature = conn.getHeaderField("signature");
                  if (signature == null) {
                     throw new ApiException(401, "not allowed");
                  }

                  // The signed data is the response bytes, then the timestamp bytes, then the UUID
                  // bytes. The comma that appears in the nonce header is not part of it.
                  byte[] responseEncoded = result.getBytes("utf8");
                  if (responseEncoded == null) {
                     throw new ApiException(401, "not allowed");
                  }

                  byte[] nonceEncoded = timestamp.getBytes("utf8");
                  byte[] uuidEncoded = uuid4.getBytes("utf8");
                  byte[] dataToCompute = new byte[responseEncoded.length + nonceEncoded.length + uuidEncoded.length];
                  System.arraycopy(responseEncoded, 0, dataToCompute, 0, responseEncoded.length);
                  System.arraycopy(nonceEncoded, 0, dataToCompute, responseEncoded.length, nonceEncoded.length);
                  System.arraycopy(uuidEncoded, 0, dataToCompute, responseEncoded.length + nonceEncoded.length, uuidEncoded.length);
                  // Only an exact string match with the signature header accepts the response;
                  // anything else is rejected with code 401.
                  String hash = this.signer.computeSignature(dataToCompute);
                  if (hash.equals(signature)) {
                     return result;
                  } else {
                     throw new ApiException(401, "not allowed");
                  }
               } else {
                  return result;
               }
            }
         } catch (ApiException e) {
            throw e;
         } catch (IOException e) {
            if (conn != null) {
               int errCode = conn.getResponseCode();
               throw new ApiException(errCode, e.getMessage());
            } else {
               throw e;
            }
         } catch (Exception e) {
            throw new ApiException(999, e.getMessage());
         }
      } else {
         throw new ApiException(1005, new String[]{this.baseUrl});
      }
   }

   /**
    * Replaces the contents of headers with the signer's output for the body text and copies each
    * entry onto the connection. The body must be a String. Without a signer, no headers are added.
    */
   private void applyHeaders(Map<String, String> headers, HttpsURLConnection conn1, Object body) {
      if (this.signer != null) {
         headers.clear();
         this.signer.sign((new StringBuilder((String) body)), headers);
         for (String key : headers.keySet()) {
            conn1.setRequestProperty(key, headers.get(key));
         }
      }

   }

   public static String nullToEmpty(String str) {
      return str == null ? "" : str;
   }

   /**
    * A null argument throws NullPointerException.
    */
   public static String longToString(Long str) {
      return str.toString();
   }


}
