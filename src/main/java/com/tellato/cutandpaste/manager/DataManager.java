package com.tellato.cutandpaste.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellato.cutandpaste.R;
import com.tellato.cutandpaste.model.Common.PhotoData;
import com.tellato.cutandpaste.model.Common.PhotoboxData;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name        : DataManager
 * Description       : 어플리케이션 전역으로 사용할 데이터 관리 매니저
 */

public class DataManager {
    /**
     * Lazy singleton with no locking; it lives for the whole process.
     */
    private static DataManager    m_instance;
    private              Context  m_context;

    /**
     * Never null after construction; it starts empty.
     */
    public List<PhotoData> postDataList;

    /**
     * Static, so shared by all code regardless of instance; null until assigned.
     */
    public static PhotoData photoData;
    public static PhotoboxData photoboxData;

    /**
     * Both are 0 until a caller sets them.
     */
    public int boardWidth;
    public int boardHeight;

    private DataManager() {
        postDataList = new ArrayList<PhotoData>();
    }

    public static DataManager getInstance() {
        if (m_instance == null) {
            m_instance = new DataManager();
        }

        return m_instance;
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * 컨텍스트를 입력 받아 저장하는 함수
     *
     * @param context       받아야할 컨텍스트
     * ---------------------------------------------------------------------------------------------
     */
    public void setContext(Context context) {
        m_context = context;
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * 컨텍스트를 반환하는 함수
     *
     * @return              받아진 컨텍스트를 반환한다.
     * ---------------------------------------------------------------------------------------------
     */
    public Context getContext() {
        return m_context;
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * Boolean형 프리퍼런스 데이터를 저장
     *
     * @param key           키를 설정한다.
     * @param value         이 하나의 값을 저장한다.
     * ---------------------------------------------------------------------------------------------
     */
    public void setPrefBoolean(String key, boolean value) {
        // The preference file is named by the app_label string resource, so changing that string
        // points to a different, empty preference file.
        SharedPreferences pref = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean(key, value);
        // apply() writes to disk asynchronously. A read right after this sees the new value,
        // because the in-memory copy updates at once.
        prefEditor.apply();
    }


    /**
     * ---------------------------------------------------------------------------------------------
     * Integer형 프리퍼런스 데이터를 저장
     *
     * @param key           키를 설정한다.
     * @param value         이 하나의 값을 저장한다.
     * ---------------------------------------------------------------------------------------------
     */
    public void setPrefInteger(String key, int value) {
        SharedPreferences pref = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt(key, value);
        prefEditor.apply();
    }


    /**
     * ---------------------------------------------------------------------------------------------
     * Long형 프리퍼런스 데이터를 저장
     *
     * @param key           키를 설정한다.
     * @param value         이 하나의 값을 저장한다.
     * ---------------------------------------------------------------------------------------------
     */
    public void setPrefLong(String key, long value) {
        SharedPreferences pref = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putLong(key, value);
        prefEditor.apply();
    }


    /**
     * ---------------------------------------------------------------------------------------------
     * String형 프리퍼런스 데이터를 저장
     *
     * @param key           키를 설정한다.
     * @param value         이 하나의 값을 저장한다.
     * ---------------------------------------------------------------------------------------------
     */
    public void setPrefString(String key, String value) {
        SharedPreferences pref = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString(key, value);
        prefEditor.apply();
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * Boolean형 프리퍼런스 데이터를 반환
     *
     * @param key           키를 설정한다.
     * @param defValue      반환하는 값을 미리 설정한다.
     * @return              프리퍼런스 값을 반환한다.
     * ---------------------------------------------------------------------------------------------
     */
    public boolean getPrefBoolean(String key, boolean defValue) {
        SharedPreferences pref = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        // defValue is returned only when the key is absent. A key stored as another type throws
        // ClassCastException.
        return pref.getBoolean(key, defValue);
    }


    /**
     * ---------------------------------------------------------------------------------------------
     * Integer형 프리퍼런스 데이터를 반환
     *
     * @param key           키를 설정한다.
     * @param defValue      반환하는 값을 미리 설정한다.
     * @return              프리퍼런스 값이 반환한다.
     * ---------------------------------------------------------------------------------------------
     */
    public int getPrefInteger(String key, int defValue) {
        SharedPreferences pref = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        // The same key read with a different getter than its setter throws rather than converting.
        return pref.getInt(key, defValue);
    }


    /**
     * ---------------------------------------------------------------------------------------------
     * Long형 프리퍼런스 데이터를 반환
     *
     * @param key           키를 설정한다.
     * @param defValue      반환하는 값을 미리 설정한다.
     * @return              프리퍼런스 값이 반환한다.
     * ---------------------------------------------------------------------------------------------
     */
    public long getPrefLong(String key, long defValue) {
        SharedPreferences pref = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }


    /**
     * ---------------------------------------------------------------------------------------------
     * String형 프리퍼런스 데이터를 반환
     *
     * @param key           키를 설정한다.
     * @param defValue      반환하는 값을 미리 설정한다.
     * @return              프리퍼런스 값이 반환한다.
     * ---------------------------------------------------------------------------------------------
     */
    public String getPrefString(String key, String defValue) {
        SharedPreferences pref = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        // Can return null when the key is missing and defValue is null.
        return pref.getString(key, defValue);
    }

}
