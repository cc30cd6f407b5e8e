/*
 * Hold the JSON replies of the three server calls declared in RetrofitManager; Gson fills them by
 * field name. Each reply pairs a shared Result, the status code and message, with its own nested
 * Param that carries the payload. Fields are package-private, so code in other packages reads them
 * only through the getters.
 */
package com.tellato.cutandpaste.model;

/**
 * Class Name        : Response
 * Description       : 서버 응답 모델. code 0 이 성공이다.
 */

public class Response {

    /**
     * Status part of every reply; msg is whatever text the server sent.
     */
    public static class Result {
        public int code;
        public String msg;
    }

    public static class RAppInfo {
        /**
         * Gson matches these fields to JSON keys by name, so renaming one stops it from being
         * filled and leaves it at null or 0.
         */
        Result result;
        Param param;

        public Result getResult() { return result; }
        public Param getParam() { return param; }

        public static class Param {
            String latest_version;
            String update_msg;
            String update_url;
            /**
             * A missing key leaves this at 0, the same as an explicit 0 from the server.
             */
            int notice_enable;
            String notice_msg;

            public String getLatest_version() { return latest_version; }
            public String getUpdate_msg() { return update_msg; }
            public String getUpdate_url() { return update_url; }
            public int getNotice_enable() { return notice_enable; }
            public String getNotice_msg() { return notice_msg; }
        }
    }

    public static class RFCMRegister {
        Result result;
        Param param;

        public Result getResult() { return result; }
        public Param getParam() { return param; }

        public static class Param {
            /**
             * Also left at 0 when the key is absent from the reply.
             */
            int complete_flag;

            public int getComplete_flag() { return complete_flag; }
        }
    }

    public static class RH2MNonRewardAd {
        Result result;
        Param param;

        public Result getResult() { return result; }
        public Param getParam() { return param; }

        /**
         * Every payload field is a String, so any key the server omits stays null.
         */
        public static class Param {
            String house_name;
            String house_desc;
            String house_social;
            String house_action;
            String img_type;
            String img_url;
            String icon_url;
            String move_url;

            public String getHouse_name() { return house_name; }
            public String getHouse_desc() { return house_desc; }
            public String getHouse_social() { return house_social; }
            public String getHouse_action() { return house_action; }
            public String getImg_type() { return img_type; }
            public String getImg_url() { return img_url; }
            public String getIcon_url() { return icon_url; }
            public String getMove_url() { return move_url; }
        }
    }
}
