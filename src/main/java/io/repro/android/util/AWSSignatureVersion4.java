package io.repro.android.util;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Minimum implementation of AWS Signature Version 4.
 */
public final class AWSSignatureVersion4 {
    /**
     * Lines of the canonical request and the string to sign are joined with a bare LF, never CRLF.
     */
    private static final String SEP = "\n";

    private String mAwsAccessKeyId;
    private String mAwsSecretAccessKey;

    /**
     * Wraps the checked crypto and encoding exceptions raised while signing, so callers handle one
     * type.
     */
    public static final class SigningException extends Exception {
        SigningException(Throwable cause) {
            super(cause);
        }
    }

    private AWSSignatureVersion4() {
    }

    public AWSSignatureVersion4(String awsAccessKeyId, String awsSecretKey) {
        mAwsAccessKeyId = awsAccessKeyId;
        mAwsSecretAccessKey = awsSecretKey;
    }

    /**
     * Formats the value for the x-amz-date header. The same string must be passed to
     * createAuthorizationHeader, or the signature will not match the header.
     */
    public static String convertDateToXAmzDate(Date date) {
        // Make sure UTC time zone and US locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        // GMT is needed because the pattern ends in a literal 'Z'; the device's local zone would
        // give a wrong time that still carries the UTC marker.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);  // result is like "20151211T102435Z"
    }

    /**
     * Reads the stream to its end and returns the lowercase hex SHA-256 of everything read. The
     * stream is left consumed and is not closed here.
     */
    public static String calculateXAmzContentSHA256(InputStream inputStream) throws NoSuchAlgorithmException, IOException {
        final int BUFFER_SIZE = 8192;
        byte[] buf = new byte[BUFFER_SIZE];
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        int bytesRead;
        // The loop stops at the first read that returns 0 or -1.
        while ( (bytesRead = inputStream.read(buf)) > 0) {
            md.update(buf, 0, bytesRead);
        }
        return convertByteArrayToHexString(md.digest());
    }

    /**
     * Returns the full Authorization header value. The same requestHeaders, with the same values,
     * must be sent on the request, because each one becomes a signed header.
     */
    public final String createAuthorizationHeader(
            String region,
            String service,
            String method,
            String canonicalURI,
            Map<String, String> requestHeaders,
            String xAmzDate,
            String xAmzContentSHA256
    ) throws SigningException {
        try {
            final Pair<String, String> canonicalContext =
                    createCanonicalRequestAndSignedHeaders(method, canonicalURI, requestHeaders, xAmzContentSHA256);
            String canonicalRequest = canonicalContext.first;  // "CanonicalRequest" in official doc
            String signedHeaders = canonicalContext.second;   // "SignedHeaders" in official doc

            String stringToSign = createStringToSign(xAmzDate, region, service, canonicalRequest);
            String signature = createSignature(mAwsSecretAccessKey, xAmzDate, region, service, stringToSign);

            // xAmzDate must have at least 8 characters. A shorter one throws
            // StringIndexOutOfBoundsException, which is not wrapped in SigningException.
            return String.format(
                    Locale.US,
                    // AWS4-HMAC-SHA256 Credential=<AccessKeyID>/20201208/ap-northeast-1/s3/aws4_request, SignedHeaders=host;x-amz-content-sha256;x-amz-date, Signature=c0e59b...56d0bb5
                    "AWS4-HMAC-SHA256 Credential=%s/%s/%s/%s/aws4_request, SignedHeaders=%s, Signature=%s",
                    mAwsAccessKeyId, xAmzDate.substring(0, 8), region, service, signedHeaders, signature
            );
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
            // Only these three checked exceptions are wrapped; runtime exceptions from null
            // arguments pass through unchanged.
            throw new SigningException(e);
        }
    }


    final private static char[] hexArray = "0123456789abcdef".toCharArray();
    private static String convertByteArrayToHexString(byte[] data) {
        char[] hexChars = new char[data.length * 2];
        for ( int j = 0; j < data.length; j++ ) {
            // The mask stops sign extension. Byte -85 (0xAB) becomes 171, so 171>>>4 = 10 gives
            // 'a' and 171&0x0F = 11 gives 'b'. Without it, the index would be negative or huge.
            int v = data[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Encode a string as URI component.
     *
     * @param str      string
     * @param slashAsSpecial whether slash in str is percent-encoded or kept as is
     * @return encoded string
     */
    private static String encodeURI(CharSequence str, boolean slashAsSpecial) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            if (('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z') || ('0' <= ch && ch <= '9')
                    || ch == '_' || ch == '-' || ch == '~' || ch == '.') {
                // Unreserved Characters
                sb.append(ch);
            } else if (ch == '/') {
                // The path keeps '/' as a segment separator, while the query passes true so a
                // slash inside a key or value becomes %2F.
                if (slashAsSpecial) {
                    sb.append("%2F");
                } else {
                    sb.append(ch);  // treat as Unreserved character
                }
            } else {
                // percent-encode the bytes of the default charset
                byte[] utf8str = (Character.isHighSurrogate(ch) && i + 1 < str.length() && Character.isLowSurrogate(str.charAt(i + 1))
                        ? new String(new char[]{ch, str.charAt(++i)}) : String.valueOf(ch)).getBytes();
                for (byte b : utf8str) {
                    // "%%" writes a literal percent sign and "%02X" writes the byte in zero-padded
                    // uppercase hex, e.g. a space (0x20) becomes "%20".
                    sb.append(String.format(Locale.US,"%%%02X", b));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Create one line description of canonical request and signed headers that is used by
     * CanonicalRequest element and SignedHeaders element in official doc.
     *
     * @param method          HTTP method
     * @param canonicalURI    canonical URI that includes also query string
     * @param requestHeaders  all request headers
     * @param xAmzContentSHA256 SHA-256 Hash string of object, or "UNSIGNED-PAYLOAD" string for unsigned payload.
     * @return Pair<CanonicalRequest, SignedHeaders>
     */
    private static Pair<String, String> createCanonicalRequestAndSignedHeaders(
            String method, String canonicalURI, Map<String, String> requestHeaders, String xAmzContentSHA256)
            throws UnsupportedEncodingException
    {

        // Extract path and query string from canonicalURI
        String path;
        String query;
        // Only the first '?' splits the string; any later '?' stays in the query and is encoded
        // there.
        int queryIndex = canonicalURI.indexOf("?");
        if (0 <= queryIndex) {
            path = canonicalURI.substring(0, queryIndex);
            // A trailing '?' with nothing after it gives an empty query, never an out-of-range
            // substring.
            query = queryIndex + 1 < canonicalURI.length() ? canonicalURI.substring(queryIndex + 1, canonicalURI.length()) : "";
        } else {
            path = canonicalURI;
            query = "";
        }

        // header keys sorted ignoring case.
        final List<String> sortedHeaderKeys = new ArrayList<>(requestHeaders.keySet());
        Collections.sort(sortedHeaderKeys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Sorting by lowercased name keeps the SignedHeaders list and the canonical header
                // lines in the same order. Two keys that differ only in case both stay in.
                return a.toLowerCase().compareTo(b.toLowerCase());
            }
        });
        final String signedHeadersString = createSignedHeaders(sortedHeaderKeys);
        // Six parts in a fixed order: method, path, query, header lines (each already ending in
        // LF), signed header names, payload hash. Reordering them changes the hash.
        final String canonicalRequest =
                method + SEP +
                encodeURI(path, false)  + SEP +  // canonical URI
                createCanonicalQueryString(query) + SEP +  // canonical Query String
                createCanonicalHeaders(requestHeaders, sortedHeaderKeys) + SEP +   // canonical Headers
                signedHeadersString + SEP +
                xAmzContentSHA256;                  // Hashed payload: SHA-256 Hash of object
        return new Pair<>(canonicalRequest, signedHeadersString);
    }

    /**
     * Create CanonicalQueryString
     *
     * @param queryString  string that follows '?' char of original request uri
     * @return canonical query string - e.g. param1=value1&param2=value2
     **/
    private static String createCanonicalQueryString(String queryString) throws UnsupportedEncodingException {
        String[] keyValPairs = queryString.split("&");
        // A query made only of '&' characters splits into zero entries. An empty query splits into
        // one empty entry, which the loop below skips.
        if (keyValPairs.length == 0) {
            return "";
        }

        List<Pair<String, String>> resultList = new ArrayList<>();
        for (String keyValStr: keyValPairs) {
            if (keyValStr == null) {
                continue;
            }
            String[] keyValArray = keyValStr.split("=", -1);
            // "a" has no '=' and "a=" has an empty value; both are signed with an empty value.
            // "a=b=c" has two '=' and is dropped from the canonical query.
            if (keyValArray.length == 1) {
                keyValArray = new String[]{keyValArray[0], ""};
            }
            if (keyValArray.length != 2) {
                // skip entries that are not a single key=value pair
                continue;
            }
            if (keyValArray[0].equals("")) {
                // skip entries with an empty key
                continue;
            }
            // Slash must be encoded in query
            resultList.add(new Pair<>(encodeURI(keyValArray[0], true), encodeURI(keyValArray[1], true)));
        }
        // Sort query strings.
        Collections.sort(resultList, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> a, Pair<String, String> b) {
                // Pairs are compared after encoding, by key and then by value, so duplicate keys
                // such as "k=2&k=1" become "k=1&k=2".
                int keyResult = a.first.compareTo(b.first);
                if (keyResult != 0) {
                    return keyResult;
                }
                return a.second.compareTo(b.second);
            }
        });

        StringBuilder canonicalQueryString = new StringBuilder();
        boolean first = true;
        for (Pair<String, String> keyval : resultList) {
            if (!first) {
                canonicalQueryString.append("&");
            }
            canonicalQueryString.append(keyval.first).append("=").append(keyval.second);
            first = false;
        }
        return canonicalQueryString.toString();
    }

    /**
     * Create CanonicalHeaders
     *
     * @param headers                key-value map of headers
     * @param sortedLowerCaseHeaders header names sorted ignoring case
     * @return canonical headers string - e.g.
     * ```
     * host:s3.ap-northeast-1.amazonaws.com
     * x-amz-date:20170101T012300Z
     * ```
     * <p>
     * The last line has \n
     */
    private static String createCanonicalHeaders(Map<String, String> headers, List<String> sortedLowerCaseHeaders) {
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String key: sortedLowerCaseHeaders) {
            // Header names are written in lowercase, values are trimmed.
            canonicalHeaders.append(key.toLowerCase()).append(":").append(headers.get(key).trim()).append(SEP);
        }
        return canonicalHeaders.toString();
    }

    /**
     * Create signed headers string such as "content-type;host;x-amz-date"
     * @param sortedLowerCaseHeaders header names sorted ignoring case
     * @return signed headers string
     */
    private static String createSignedHeaders(List<String> sortedLowerCaseHeaders) {
        StringBuilder signedHeaders = new StringBuilder();
        boolean first = true;
        for (String key: sortedLowerCaseHeaders) {
            if (!first) {
                signedHeaders.append(";");
            }
            // This list is built from the same sorted keys as the canonical headers, so the names
            // appear in the same order.
            signedHeaders.append(key.toLowerCase());
            first = false;
        }
        return signedHeaders.toString();
    }

    /**
     * Create StringToSign string
     * @param xAmzDate XAmzDate string of now in "yyyyMMddTHHmmssZ" format. e.g. 20201205T101300Z
     * @return StringToSign string to be signed.
     */
    private static String createStringToSign(String xAmzDate, String regionName, String serviceName, String canonicalRequest) throws NoSuchAlgorithmException {
        // Hash CanonicalRequest
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The canonical request's hex SHA-256 is the last line of the string to sign.
        md.update(canonicalRequest.getBytes());
        byte[] sha256HashedCanonicalRequest = md.digest();

        String simpleDate = xAmzDate.substring(0, 8);// yyyyMMDD e.g. 20160101
        // For 20201208T012300Z, ap-northeast-1 and s3, the scope line is
        // "20201208/ap-northeast-1/s3/aws4_request", which must match the Credential part of the
        // header.
        return "AWS4-HMAC-SHA256" + SEP +
                xAmzDate + SEP +
                simpleDate + "/" + regionName + "/" + serviceName + "/" + "aws4_request" + SEP +
                convertByteArrayToHexString(sha256HashedCanonicalRequest);
    }

    private static byte[] calculateHMACSHA256(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * Create Signature as hex string to be set to Authorization header
     * @param awsSecretKey AWS secret key
     * @param xAmzDateStr XAmzDate string of now in "yyyyMMddTHHmmssZ" format. e.g. 20201205T101300Z
     * @param regionName AWS region
     * @param serviceName AWS service like "s3"
     * @param stringToSign StringToSign after createStringToSign()
     * @return Signature as hex string
     */
    private static String createSignature(String awsSecretKey, String xAmzDateStr, String regionName,
                                          String serviceName, String stringToSign) throws NoSuchAlgorithmException, InvalidKeyException {
        String simpleDateStr = xAmzDateStr.substring(0, 8);
        // The key is narrowed step by step, each HMAC keyed with the result of the one before:
        // "AWS4"+secret, then date, region, service and "aws4_request". Changing the order or any
        // input string gives a different signature.
        byte[] DateKey = calculateHMACSHA256(("AWS4" + awsSecretKey).getBytes(), simpleDateStr.getBytes());
        byte[] DateRegionKey = calculateHMACSHA256(DateKey, regionName.getBytes());
        byte[] DateRegionServiceKey = calculateHMACSHA256(DateRegionKey, serviceName.getBytes());
        byte[] SigningKey = calculateHMACSHA256(DateRegionServiceKey, ("aws4_request").getBytes());
        byte[] Signature = calculateHMACSHA256(SigningKey, stringToSign.getBytes());
        return convertByteArrayToHexString(Signature);
    }
}
