package com.tellato.cutandpaste.manager;

/**
 * Class Name        : Definition
 * Description       : 어플리케이션 전역 상수 정의
 */

public class Definition {
    /**
     * Set by MApp at start: DEBUG_MODE follows the build's debuggable flag, and ADMIN_MODE is
     * forced off outside a debuggable build.
     */
    public static boolean DEBUG_MODE = false;
    public static boolean ADMIN_MODE = false;

    // 데이터베이스
    public static final String DB_NAME = "cutandpaste.db";
    public static final String DATABASE_PHOTO_TABLE = "PHOTO";
    public static final String DATABASE_PHOTOBOX_TABLE = "PHOTOBOX";

    // 저장 폴더 (UtilManager.getPhotoDir() 아래)
    public static final String FOLDER_PHOTO = "Photo/";
    public static final String FOLDER_PHOTO_THUMB = "Thumb/";
    public static final String FOLDER_PHOTOBOX = "PhotoBox/";
    public static final String FOLDER_GALLERY = "Gallery/";

    // 편집 중인 사진 (FOLDER_PHOTOBOX 아래)
    public static final String SAVE_TMP_PHOTO = "SAVE_TMP_PHOTO.png";

    // 이미지 저장 형식
    public static final int JPEG_TYPE = 0;
    public static final int PNG_TYPE = 1;
}
