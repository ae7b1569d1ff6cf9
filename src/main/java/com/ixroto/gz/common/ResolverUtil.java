/*
 * Splits a framed message into its key/value pairs.
 */
package com.ixroto.gz.common;

import java.util.HashMap;
import java.util.Map;

public class ResolverUtil {
    /**
     * 解析 $$$key=value&...### 格式的报文
     * @param msg
     * @return
     */
    public static Map<String, String> stringToMap(String msg) {
        Map<String, String> map = new HashMap<>();
        // Drops exactly three characters at each end without checking them, so "$$$a=1&b=2###"
        // gives {a=1, b=2}; input shorter than six characters throws.
        for (String pair : msg.substring(3, msg.length() - 3).split("&")) {
            // A pair with no '=' or an empty value leaves one element and throws on kv[1]; with
            // several '=' only the text up to the second one is kept; a repeated key keeps its
            // last value.
            String[] kv = pair.split("=");
            map.put(kv[0], kv[1]);
        }
        return map;
    }
}
