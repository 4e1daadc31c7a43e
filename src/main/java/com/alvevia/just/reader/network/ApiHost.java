/*
 * Maps a host type number to the base URL for requests. Types 1, 3 and 4 have their own hosts, and
 * any other value uses the default host. When the reader.server system property is set, every type
 * maps to its own path under that server instead.
 */
package com.alvevia.just.reader.network;

public class ApiHost {
    public static String getBaseUrl(@HostType.HostTypeChecker int hostType) {
        // 设置了系统属性 reader.server（如 http://127.0.0.1:43210）时，主机 1 到 4 都指向该服务器，各占一个路径
        String server = System.getProperty("reader.server");
        String baseUrl;
        switch (hostType) {
            case 3:
                baseUrl = server == null ? "http://chapter2.zhuishushenqi.com/" : server + "/host3/";
                break;
            case 1:
                baseUrl = server == null ? "http://reader-host.example:5682/" : server + "/host1/";
                break;

            case 4:
                // In both forms the type 4 base has no trailing slash, unlike the other types.
                baseUrl = server == null ? "http://statics.zhuishushenqi.com" : server + "/host4";
                break;
            // Type 2 and any unlisted value, such as 0 or 5, land here.
            default:
                baseUrl = server == null ? "http://api.zhuishushenqi.com/" : server + "/host2/";
                break;
        }
        return baseUrl;
    }
}
