package com.alvevia.just.reader.network;

public class ApiHost {
    public static String getBaseUrl(@HostType.HostTypeChecker int hostType) {
        String baseUrl;
        switch (hostType) {
            case 3:
                baseUrl = "http://chapter2.zhuishushenqi.com/";
                break;
            case 1:
                baseUrl = "http://reader-host.example:5682/";
                break;

            case 4:
                baseUrl = "http://statics.zhuishushenqi.com";
                break;
            default:
                baseUrl = "http://api.zhuishushenqi.com/";
                break;
        }
        return baseUrl;
    }
}
