/*
 * Keeps one shared manager over a SQLite database that is copied from the app's assets the first
 * time it is opened. It adds, updates, deletes and queries rows in a photo table and a photobox
 * table, and deleting a row also removes the image files named after its creation date. Callers
 * must call open() before any table method, because every table method reads mDbHelper.myDataBase,
 * which only openDataBase sets. close() closes the helper and clears the shared instance, so the
 * next getInstance call builds a fresh manager that must be opened again. Both fetch methods
 * return cursors sorted by CREATE_DATE, newest first.
 */
package com.tellato.cutandpaste.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class Name        : DBManager
 * Description       : 데이터베이스
 */

public class DBManager {

    /**
     * Created by the first getInstance call and set back to null by close().
     */
    private static DBManager database = null;
    /**
     * Only the context passed to the first getInstance call is kept; contexts passed while the
     * instance exists are not used.
     */
    private Context mContext = null;
    private DatabaseHelper mDbHelper = null;

    private DBManager(Context context) {
        mContext = context;
    }

    /**
     * Returns the existing instance as it is when there is one, so the context argument matters
     * only on the first call, or on the first call after close().
     */
    public static DBManager getInstance(Context context){
        if(database == null){
            database = new DBManager(context);
        }

        return database;
    }

    /**
     * The helper is built once per manager. createDataBase copies the asset file only when no file
     * exists at the database path, and openDataBase opens a read-write handle only when none is
     * held yet, so calling open() twice reuses the first handle.
     */
    public boolean open() {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mContext);
        }

        mDbHelper.createDataBase();
        return mDbHelper.openDataBase();
    }

    /**
     * Needs a prior open(), since mDbHelper stays null until then; clearing the shared instance
     * makes the next getInstance start over.
     */
    public void close() {
        mDbHelper.close();
        database = null;
    }

    // <이모티콘 관리>

    /**
     * ---------------------------------------------------------------------------------------------
     * 이모티콘 등록
     * {@code createPhoto}
     *
     * @param createDate    생성 일자
     * @param favorite      즐겨찾기
     * @return              primary key를 받은 결과과
     * ---------------------------------------------------------------------------------------------
     */
    public long createPhoto(String createDate, int favorite) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("CREATE_DATE", createDate);
        initialValues.put("FAVORITE", favorite);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return mDbHelper.myDataBase.insert(Definition.DATABASE_PHOTO_TABLE, null, initialValues);
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * 이모티콘 업데이트를 위한 메서드
     *
     * @param keyID         primary key
     * @param favorite      즐겨찾기
     * @param createDate    생성 일자
     * @return              업데이트 유무
     * ---------------------------------------------------------------------------------------------
     */
    public boolean updatePhoto(int keyID, int favorite, String createDate) {
        // A key of -1 means no row, so the method returns false without touching the database.
        if (keyID != -1) {
            ContentValues args = new ContentValues();
            args.put("FAVORITE", favorite);
            args.put("CREATE_DATE", createDate);
            // update returns the number of rows changed, so the result is true only when a row
            // with this PHOTO_ID exists.
            return mDbHelper.myDataBase.update(Definition.DATABASE_PHOTO_TABLE, args, "PHOTO_ID=" + keyID, null) > 0;
        } else {
            return false;
        }
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * 이모티콘을 제거한다.
     *
     * @param keyID         이모티콘의 key
     * @return              이모티콘 제거 유무
     * ---------------------------------------------------------------------------------------------
     */
    public boolean deletePhoto(int keyID, String createDate) {
        // Files are named from createDate. For a createDate of X, the image is photo dir +
        // FOLDER_PHOTO + PHOTO_X.png. The results of File.delete are ignored, so the return value
        // reflects only the row deletion.
        String photoPath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTO + "PHOTO_" + createDate + ".png";
        File photoFile = new File(photoPath);
        if (photoFile.exists()) {
            photoFile.delete();
        }

        // The thumbnail has the same name as the image, but sits in the thumbnail folder.
        String thumbPath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTO_THUMB + "PHOTO_" + createDate + ".png";
        File thumbFile = new File(thumbPath);
        if (thumbFile.exists()) {
            thumbFile.delete();
        }

        // The files are removed first, and then the row is deleted; the result is true when at
        // least one row was deleted.
        return mDbHelper.myDataBase.delete(Definition.DATABASE_PHOTO_TABLE, "PHOTO_ID=" + keyID, null) > 0;
    }

    // <이모티콘 박스 관리>

    /**
     * ---------------------------------------------------------------------------------------------
     * 이모티콘 박스에 추가하기 위해 등록
     * {@code createPhotoInPhotoBox}
     *
     * @param createDate    생성 일자
     * @param orderTag      정렬 순서
     * @param deleteFlag    삭제 임시 플래그
     * @param favorite      즐겨찾기
     * @return              primary key를 받은 결과과
     * ---------------------------------------------------------------------------------------------
     */
    public long createPhotoInPhotoBox(String createDate, int orderTag, int deleteFlag, int favorite) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("CREATE_DATE", createDate);
        initialValues.put("ORDER_FLAG", orderTag);
        initialValues.put("DELETE_FLAG", deleteFlag);
        initialValues.put("FAVORITE", favorite);

        // Returns the new PHOTOBOX_ID, or -1 when the insert fails.
        return mDbHelper.myDataBase.insert(Definition.DATABASE_PHOTOBOX_TABLE, null, initialValues);
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * 즐겨찾기 업데이트
     *
     * @param keyID         primary key
     * @param favorite      즐겨찾기
     * @return              업데이트 유무
     * ---------------------------------------------------------------------------------------------
     */
    public boolean updatePhotoInPhotoBox(int keyID, int favorite) {
        ContentValues args = new ContentValues();
        args.put("FAVORITE", favorite);

        // Changes only FAVORITE. Unlike updatePhoto there is no -1 check, so a key with no
        // matching row simply yields false.
        return mDbHelper.myDataBase.update(Definition.DATABASE_PHOTOBOX_TABLE, args, "PHOTOBOX_ID=" + keyID, null) > 0;
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * 이모티콘 박스 내에 이모티콘을 제거한다.
     *
     * @param keyID         이모티콘의 key
     * @return              이모티콘 제거 유무
     * ---------------------------------------------------------------------------------------------
     */
    public boolean deletePhotoInPhotoBox(int keyID, String createDate) {
        // Both photobox files sit in the same folder. The image ends in .png, and the thumbnail
        // adds _Thumb and ends in .jpg.
        String photoPath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + "PHOTOBOX_" + createDate + ".png";
        File photoFile = new File(photoPath);
        if (photoFile.exists()) {
            photoFile.delete();
        }

        String thumbPath = UtilManager.getInstance().getPhotoDir() + Definition.FOLDER_PHOTOBOX + "PHOTOBOX_" + createDate + "_Thumb.jpg";
        File thumbFile = new File(thumbPath);
        if (thumbFile.exists()) {
            thumbFile.delete();
        }

        return mDbHelper.myDataBase.delete(Definition.DATABASE_PHOTOBOX_TABLE, "PHOTOBOX_ID=" + keyID, null) > 0;
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * 이모티콘 데이터를 가져오기 위해 커서를 이용
     *
     * @param favorite      즐겨찾기 여부
     * @return              이모티콘 데이터 커서
     * ---------------------------------------------------------------------------------------------
     */
    public Cursor fetchPhotos(int favorite) {

        Cursor mCursor;

        // Only the value 1 filters to favorites, and any other value returns every row. In
        // fetchAllPhotobox any nonzero value filters instead. For example, favorite 2 returns all
        // photos here but only favorite photobox rows there.
        if (favorite == 1) {
            mCursor = mDbHelper.myDataBase.query(Definition.DATABASE_PHOTO_TABLE,
                    new String[]{
                            "PHOTO_ID",
                            "FAVORITE",
                            "CREATE_DATE"
                    },
                    "FAVORITE=" + favorite,
                    null,
                    null, null,
                    "CREATE_DATE DESC");
        } else {
            mCursor = mDbHelper.myDataBase.query(Definition.DATABASE_PHOTO_TABLE,
                    new String[]{
                            "PHOTO_ID",
                            "FAVORITE",
                            "CREATE_DATE"
                    },
                    null, null,
                    null, null,
                    "CREATE_DATE DESC");
        }

        // The cursor is placed on its first row before it is returned. On an empty result
        // moveToFirst returns false, so callers should check the row count before reading.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * 모든 이모티콘 데이터를 가져오기 위해 커서를 이용한다.
     *
     * @param favorite      즐겨찾는 조건
     * @return              이모티콘 박스 데이터 커서
     * ---------------------------------------------------------------------------------------------
     */
    public Cursor fetchAllPhotobox(int favorite) {
        Cursor mCursor;
        // Any nonzero value selects rows whose FAVORITE is 1, and zero selects every row.
        if (favorite != 0) {
            mCursor = mDbHelper.myDataBase.query(Definition.DATABASE_PHOTOBOX_TABLE,
                    new String[]{
                            "PHOTOBOX_ID",
                            "ORDER_FLAG",
                            "DELETE_FLAG",
                            "FAVORITE",
                            "CREATE_DATE"},
                    "FAVORITE=1",
                    null,
                    null, null,
                    "CREATE_DATE DESC");
        } else {
            mCursor = mDbHelper.myDataBase.query(Definition.DATABASE_PHOTOBOX_TABLE,
                    new String[]{
                            "PHOTOBOX_ID",
                            "ORDER_FLAG",
                            "DELETE_FLAG",
                            "FAVORITE",
                            "CREATE_DATE"},
                    null,
                    null,
                    null, null,
                    "CREATE_DATE DESC");
        }

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    // </이모티콘 관리>

    // <데이터베이스 헬퍼>
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Used to find the database path and to open the asset copied into it.
         */
        private final Context         myContext;
        /**
         * This handle is opened by openDataBase and is separate from the one SQLiteOpenHelper
         * manages itself; every DBManager table method uses this field.
         */
        public SQLiteDatabase         myDataBase;

        public DatabaseHelper(Context context) {
            // Schema version 1. The tables come from the copied asset file, which is why onCreate
            // and onUpgrade do nothing.
            super(context, Definition.DB_NAME, null, 1);
            myContext = context;
        }

        /**
         * getReadableDatabase in createDataBase may trigger this on a fresh path. It creates no
         * tables, because the copy then overwrites the file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }


        /**
         * ---------------------------------------------------------------------------------------------
         * 데이터 베이스를 생성하기 위한 함수
         * ---------------------------------------------------------------------------------------------
         */
        public void createDataBase() {
            // Any file at the database path counts as present, so a copy that succeeds happens once
            // per install.
            boolean dbExist = checkDataBase();

            if (!dbExist) {
                //By calling this method and empty database will be created into the default system path
                //of your application so we are gonna be able to overwrite that database with our database.
                this.getReadableDatabase();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An Error is thrown rather than an Exception, so callers that catch only
                    // Exception will not stop it.
                    throw new Error("Error copying database");
                } finally {
                    // Closes the handle that getReadableDatabase opened, so the copied file is
                    // then opened only through openDataBase; on a first open myDataBase is still
                    // null here.
                    this.close();
                }
            }
        }

        /**
         * ---------------------------------------------------------------------------------------------
         * 데이터 베이스 확인이 되었는지 유무를 알기위한 체크
         *
         * @return 데이터는 존재유무
         * ---------------------------------------------------------------------------------------------
         */
        private boolean checkDataBase() {
            boolean checkDB = false;

            try {
                // Only the presence of the file is tested. A file that exists is treated as the
                // finished database whatever it contains.
                File file = myContext.getDatabasePath(Definition.DB_NAME);

                if (file.exists()) {
                    checkDB = true;
                }
            } catch (SQLiteException e) {
                // Database doesn't exist
            }

            return checkDB;
        }

        /**
         * ---------------------------------------------------------------------------------------------
         * 안드로이드에 있는 데이터 베이스를 복사하기 위한 함수
         *
         * @throws IOException
         * ---------------------------------------------------------------------------------------------
         */
        private void copyDataBase() throws IOException {
            try {
                // The source is the asset at database/ plus DB_NAME, and it is copied to the app's
                // own database path for that name.
                InputStream   mInputStream  = myContext.getAssets().open("database/" + Definition.DB_NAME);
                final String  outFileName   = myContext.getDatabasePath(Definition.DB_NAME).toString();
                OutputStream  mOutputStream = new FileOutputStream(outFileName);
                // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the
                // loop.
                byte[]        buffer        = new byte[1024];
                int           length;

                while ((length = mInputStream.read(buffer)) > 0) {
                    mOutputStream.write(buffer, 0, length);
                }

                mOutputStream.flush();
                mOutputStream.close();
                mInputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                // No empty or partial copy may stay behind, or it would count as present for good.
                myContext.deleteDatabase(Definition.DB_NAME);
                // Wrapped as an IOException, which createDataBase then turns into an Error.
                throw new IOException(e);
            }
        }

        /**
         * ---------------------------------------------------------------------------------------------
         * 데이터 베이스를 열기 위한 함수
         *
         * @return 데이터 베이스를 열고 있는지 유무체킹
         * @throws SQLException
         * ---------------------------------------------------------------------------------------------
         */
        public boolean openDataBase() throws SQLException {
            // This is the same path that copyDataBase writes to.
            final String myPath = myContext.getDatabasePath(Definition.DB_NAME).toString();

            // Opened only once per helper. Later calls just report whether the held handle is
            // still open.
            if (myDataBase == null) {
                myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            }

            return myDataBase.isOpen();
        }

        @Override
        public synchronized void close() {
            // Closes this class's own handle first, and then lets SQLiteOpenHelper close any
            // handle it manages.
            if (myDataBase != null) {
                myDataBase.close();
            }

            super.close();
        }
    }
    // </데이터베이스 헬퍼>
}
