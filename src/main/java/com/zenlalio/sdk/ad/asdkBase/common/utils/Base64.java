/*
 * Thin wrapper over android.util.Base64. encode produces a single line with no line breaks as a
 * string in the given charset, and decode uses the default flags.
 */
package com.zenlalio.sdk.ad.asdkBase.common.utils;

import java.io.UnsupportedEncodingException;

public class Base64 {

    public static String encode(byte[] data, String charsetName) throws UnsupportedEncodingException {
        return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), charsetName);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
