/*
 * Keeps pattern records in an in-memory JSON object keyed by the index as a decimal string, and
 * persists that whole object as one value in a Java properties file at the given path. The
 * constructor reads the stored value back and parses it; savePattern, removePattern and
 * clearPatterns change the in-memory object first and then rewrite the whole serialized object
 * through writeProperty. loadPattern and size read only the in-memory object, never the file. The
 * constructor must get a non-empty path, because on an empty or null path it returns before
 * filePath, properties and patterns are set, and every later method depends on them.
 */
package com.priretec.lockmodule.core;

import com.priretec.lockmodule.model.PatternData;
import com.dalleria.onepass.common.logger.OnePassLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternFileStore {
    // 데이터 저장소 JSON Key
    private static final String DATA_KEY = "P_DATA";
    private final String logTag = "FileProperty";
    /**
     * Set only when the constructor gets a non-empty path; writeProperty and readProperty check it
     * again before touching the file.
     */
    private String filePath;


    /**
     * Shared by every read and write. Properties.load adds to the entries already held, so keys
     * loaded earlier stay in this object and are written out again by each store.
     */
    private Properties properties;
    /**
     * Working copy of all patterns, one entry per index key. Each save, remove or clear serializes
     * this whole object, so it must hold every record, not just the changed one.
     */
    private JSONObject patterns;

    /**
     * 생성자
     *
     * @param path 데이터를 저장하기 위한 경로
     */
    public PatternFileStore(String path) {
        OnePassLogger.d(logTag, "FileProperty", PatternProcessor.xorDecode(""));

        // Returning here leaves filePath, properties and patterns null.
        if (path == null || path.equals("")) {
            OnePassLogger.w(logTag, "FileProperty", decodeString(""));
            OnePassLogger.d(logTag, "FileProperty", PatternProcessor.xorDecode(""));
            return;
        }

        OnePassLogger.i(logTag, "FileProperty", decodeString("")+path);

        this.filePath = path;
        this.properties = new Properties();

        try {
            // readProperty returns null when the file did not exist (it creates it) or the key is
            // absent; both cases start with an empty map.
            String temp = readProperty(DATA_KEY);
            if(temp!=null){
                this.patterns = new JSONObject(temp);
            }else{
                this.patterns = new JSONObject();
            }
        } catch (Exception e) {
            OnePassLogger.e(logTag, "FileProperty", PatternProcessor.xorDecode("") + e.getMessage());
            OnePassLogger.e(logTag, "FileProperty", ErrorMessages.errFileLoad);
            patterns = new JSONObject();
        }

        OnePassLogger.d(logTag, "FileProperty", decodeString(""));
    }

    /**
     * 패턴 데이터 저장
     *
     * @param pattern 저장하고자 하는 패턴 데이터
     * @return 저장 성공 여부
     */
    public boolean savePattern(PatternData pattern) {
        OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
        try {
            if (pattern == null) {
                OnePassLogger.w(logTag, PatternProcessor.xorDecode(""), decodeString(""));
                OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
                return false;
            }

            // The key is the index as text, so index 5 is stored under "5". Saving a second
            // pattern with the same index replaces the first.
            patterns.put("" + pattern.getIndex(), pattern.toJson());

            boolean writeResult = writeProperty(decodeString(""), patterns.toString());

            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));

            return writeResult;
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternProcessor.xorDecode(""), e.getMessage());
            OnePassLogger.e(logTag, decodeString(""), ErrorMessages.errSaveFile);
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return false;

        }

    }

    /**
     * 패턴 데이터 삭제
     *
     * @param index 삭제하고자 하는 패턴 데이터 인덱스
     * @return 삭제 성공 여부
     */
    public boolean removePattern(int index) {
        OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
        try {
            if (index < 0) {
                OnePassLogger.w(logTag, PatternProcessor.xorDecode(""), decodeString(""));
                OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
                return false;
            }
            OnePassLogger.i(logTag, PatternProcessor.xorDecode(""), decodeString("") + index);

            // Removing an index that has no entry leaves the map unchanged, but the map is still
            // written back.
            patterns.remove("" + index);

            boolean writeResult = writeProperty(decodeString(""), patterns.toString());

            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));

            return writeResult;
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternProcessor.xorDecode(""), decodeString("") + e.getMessage());
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return false;
        }
    }

    /**
     * 저장된 패턴 데이터 전체 삭제
     *
     * @return 삭제 성공 여부
     */
    public boolean clearPatterns() {
        OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
        try {
            String key = decodeString("");
            // The in-memory map is emptied before the write, so it stays empty even if writing the
            // file fails.
            patterns = new JSONObject();
            boolean writeResult = writeProperty(key, patterns.toString());

            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));

            return writeResult;
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternProcessor.xorDecode(""), decodeString("") + e.getMessage());
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return false;
        }
    }

    /**
     * 패턴 데이터 조회
     *
     * @param index 조회하고자 하는 패턴 데이터 인덱스
     * @return 조회된 패턴 데이터 객체
     */
    public PatternData loadPattern(int index) {
        OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));

        if (index < 0) {
            OnePassLogger.w(logTag, PatternProcessor.xorDecode(""), decodeString("") + index);
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return null;
        }
        OnePassLogger.i(logTag, PatternProcessor.xorDecode(""), decodeString("") + index);

        PatternData pattern;
        try {
            // A missing index makes get throw a JSONException, and a value that is not a JSON
            // object makes the cast fail. Both are caught below, and the method returns null.
            JSONObject patternObj = (JSONObject) patterns.get("" + index);

            // These six fields are required. If any one is missing or has the wrong type, the
            // whole load fails and returns null.
            int patternIndex = patternObj.getInt("PATTERN_INDEX");
            String patternId = patternObj.getString("PATTERN_ID");
            int patternWrong = patternObj.getInt("PATTERN_WRONG");
            String patternHash = patternObj.getString("PATTERN_HASH");
            String patternSR = patternObj.getString("PATTERN_SR");
            String patternTime = patternObj.getString("PATTERN_TIME");
            String patternResolve1;
            String patternResolve2;
            String patternResolve3;

            // The three resolve fields are optional, each falling back to its own default, so
            // records saved without them still load.
            try {
                patternResolve1 = patternObj.getString("PATTERN_RESOLVE1");
            } catch (JSONException e) {
                patternResolve1 = PatternProcessor.xorDecode("");
            }
            try {
                patternResolve2 = patternObj.getString("PATTERN_RESOLVE2");
            } catch (JSONException e) {
                patternResolve2 = decodeString("");
            }
            try {
                patternResolve3 = patternObj.getString("PATTERN_RESOLVE3");

            } catch (JSONException e) {
                patternResolve3 = PatternProcessor.xorDecode("");
            }


            // The constructor takes hash and SR before the wrong count, which is not the order the
            // fields are read above; keep this order when changing either side.
            pattern = new PatternData(patternIndex, patternId,
                    patternHash, patternSR, patternWrong, patternTime, patternResolve1,patternResolve2,patternResolve3);

            OnePassLogger.i(logTag, decodeString(""), PatternProcessor.xorDecode(""));
            OnePassLogger.i(logTag, decodeString(""), PatternProcessor.xorDecode(""));
            OnePassLogger.i(logTag, decodeString(""), PatternProcessor.xorDecode("") + patternWrong);
            OnePassLogger.i(logTag, decodeString(""), PatternProcessor.xorDecode("") + patternTime);
            OnePassLogger.i(logTag, decodeString(""), PatternProcessor.xorDecode("")+patternResolve1);
            OnePassLogger.i(logTag, decodeString(""), PatternProcessor.xorDecode("")+patternResolve2);
            OnePassLogger.i(logTag, decodeString(""), PatternProcessor.xorDecode("")+patternResolve3);
        } catch (Exception e) {
            OnePassLogger.e(logTag, decodeString(""), PatternProcessor.xorDecode("") + e.getMessage());
            OnePassLogger.e(logTag, decodeString(""), ErrorMessages.errNoDataRegistered);
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return null;
        }

        OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));

        return pattern;
    }

    /**
     * 저장된 패턴 수 반환
     *
     * @return 저장된 패턴의 총 수
     */
    public int size() {
        // Counts the keys in the in-memory map, which is one per stored index; the file is not
        // read.
        OnePassLogger.i(logTag, PatternProcessor.xorDecode(""), decodeString("") + patterns.length());
        return patterns.length();
    }

    /**
     * 데이터 Property 파일에 쓰기
     *
     * @param key   쓰기 작업 대상 Key
     * @param value 쓰기 작업 대상 Value
     * @return 쓰기 작업 결과
     */
    private boolean writeProperty(String key, String value) {
        OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
        OnePassLogger.i(logTag, PatternProcessor.xorDecode(""), decodeString("") + key);
        OnePassLogger.i(logTag, PatternProcessor.xorDecode(""), decodeString("") + value);

        // Null or empty path, key or value each make the write return false without touching the
        // file.
        if (this.filePath == null || this.filePath.equals("")) {
            OnePassLogger.w(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return false;
        }

        if (key == null || key.equals("")) {
            OnePassLogger.w(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return false;
        }

        if (value == null || value.equals("")) {
            OnePassLogger.w(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return false;
        }

        FileWriter writer = null;

        FileInputStream fileInputStream;
        FileOutputStream fileOutputStream;
        // Set to 1 only by the FileNotFoundException handler, so the append fallback below runs
        // only when the file could not be opened.
        int handled = 0;
        boolean result = false;

        try {
            // Loading before setting the key keeps the other properties already in the file,
            // because store rewrites the whole file from the properties object.
            fileInputStream = new FileInputStream(filePath);
            properties.load(fileInputStream);
            fileInputStream.close();
            properties.setProperty(key, value);
            // Opening the output stream truncates the file; the store call then writes every entry
            // held in properties.
            fileOutputStream = new FileOutputStream(filePath);
            properties.store(fileOutputStream, null);
            fileOutputStream.close();

            // True only when both the load and the store finish; any other exception returns false
            // at once.
            result = true;
        } catch (FileNotFoundException e) {
            OnePassLogger.e(logTag, PatternProcessor.xorDecode(""), decodeString("") + e.getMessage());
            OnePassLogger.e(logTag, PatternProcessor.xorDecode(""), ErrorMessages.errDataFileMissing);
            handled = 1;
        } catch (Exception e) {
            OnePassLogger.e("FileProperty", decodeString(""), PatternProcessor.xorDecode("") + e.getMessage());
            OnePassLogger.d("FileProperty", decodeString(""), PatternProcessor.xorDecode(""));
            return false;
        }

        // 파일이 없으면 추가 모드로 직접 기록
        if (handled != 0) {
            try {
                writer = new FileWriter(filePath, true);
                // Writes one raw line: the key, a decoded separator, the value, then the value of
                // a system property whose name is also decoded. FileWriter in append mode creates
                // the file if it is missing.
                writer.write(key + decodeString("") + value + System.getProperty(PatternProcessor.xorDecode("")));
            } catch (IOException e) {
                OnePassLogger.e(logTag, decodeString(""), PatternProcessor.xorDecode("") + e.getMessage());
                OnePassLogger.d(logTag, decodeString(""), PatternProcessor.xorDecode(""));
                return false;
            } finally {
                // Closing the writer in finally releases it even after a write error; a failed
                // close also makes the method return false.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        OnePassLogger.e(logTag, decodeString(""), PatternProcessor.xorDecode("") + e.getMessage());
                        OnePassLogger.d(logTag, decodeString(""), PatternProcessor.xorDecode(""));
                        return false;
                    }
                }
            }
        }
        OnePassLogger.d(logTag, decodeString(""), PatternProcessor.xorDecode(""));

        return result;
    }

    /**
     * 데이터 Property 파일에 읽기
     *
     * @param key 읽기 작업 대상 Key
     * @return 일기 작업 대상 Key에 대한 Value
     */
    private String readProperty(String key) {
        OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));

        if (this.filePath == null || this.filePath.equals("")) {
            OnePassLogger.w(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return null;
        }

        if (key == null || key.equals("")) {
            OnePassLogger.w(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return null;
        }
        OnePassLogger.i(logTag, PatternProcessor.xorDecode(""), decodeString("")+key);

        String property = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            // Loads into the shared properties object, so getProperty can also find a key loaded
            // by an earlier read or write.
            properties.load(fileInputStream);
            property = properties.getProperty(key);
        } catch (FileNotFoundException e) {
            // Creates an empty file when none exists, so a later writeProperty can load it instead
            // of taking the append path.
            File file = new File(filePath);
            try {
                file.createNewFile();
            } catch (IOException ex) {
                OnePassLogger.e(logTag, PatternProcessor.xorDecode(""), decodeString("") + ex.getMessage());
            }

            OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
            return null;
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternProcessor.xorDecode(""), decodeString("") + e.getMessage());
        } finally {
            // The stream is closed in finally, so it is released whether the load succeeded or
            // failed.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    OnePassLogger.e(logTag, PatternProcessor.xorDecode(""), decodeString("") + e.getMessage());
                }
            }
        }
        OnePassLogger.d(logTag, PatternProcessor.xorDecode(""), decodeString(""));
        return property;
    }

    // 뒤에서부터 두 글자씩 서로 다른 키로 XOR 디코딩
    public static String decodeString(String s) {
        // Characters are filled from the end backwards. The last character is XORed with the space
        // character and the one before it with ')', alternating from there.
        char[] chars = new char[s.length()];
        // For a three-character input, indexes 2 and 0 use space and index 1 uses ')'. The key
        // each position gets depends on its distance from the end, not from the start.
        for (int i = s.length() - 1; i >= 0; i -= 2) {
            chars[i] = (char) (s.charAt(i) ^ ' ');
            // Stops an odd-length input from reading index -1 on the last pass.
            if (i - 1 < 0) break;
            chars[i - 1] = (char) (s.charAt(i - 1) ^ ')');
        }
        return new String(chars);
    }

}
