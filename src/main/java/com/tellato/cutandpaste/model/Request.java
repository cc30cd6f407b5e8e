package com.tellato.cutandpaste.model;

/**
 * Class Name        : Request
 * Description       : 서버 요청 모델 (JSON 으로 보낸다)
 */

public class Request {

    public static class AppInfo {
        public String app_version;
    }

    public static class FCMRegister {
        public String fcm;
    }

    public static class H2MNonRewardAd {
        public String app_package;
        public String language;
    }
}
