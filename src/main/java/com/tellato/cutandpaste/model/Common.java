package com.tellato.cutandpaste.model;

/**
 * Class Name        : Common
 * Description       : 화면 사이에서 쓰는 데이터 모델
 */

public class Common {

    /**
     * One row of the PHOTO table. The files are PHOTO_<create_date>.png.
     */
    public static class PhotoData {
        public int photo_id;
        public int favorite;
        public String create_date;
    }

    /**
     * One row of the PHOTOBOX table with the paths of its image and thumbnail.
     */
    public static class PhotoboxData {
        public int post_id;
        public String image_url;
        public String thumb_url;
        public int favorite;
        public String date;
    }
}
