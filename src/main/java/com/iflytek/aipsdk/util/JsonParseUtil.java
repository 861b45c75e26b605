/*
 * Walks a JSON string along a slash-separated path, re-parsing the text reached so far as an
 * object at each segment; getDoms runs the same walk on each object of a top-level array, and
 * prase splits a segment into array name and index.
 */
package com.iflytek.aipsdk.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

    /**
     * Index stays -1 and name null when a segment lacks a [n] suffix, which getDom treats as a
     * plain key.
     */
    private static class TempObj {
        private int index = -1;
        private String name;

        public int getIndex() {
            return this.index;
        }

        public String getName() {
            return this.name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static String getDom(String xjson, String speakerChainDom) throws JSONException {
        String[] loopDomArr = speakerChainDom.split("\\/");
        String vx = xjson;
        for (String loopDom : loopDomArr) {
            TempObj temp = prase(loopDom);
            int index = temp.getIndex();
            // For "items[2]", the object's "items" array must hold an object at position 2, whose
            // JSON text feeds the next segment.
            if (-1 < index) {
                vx = new JSONObject(vx).getJSONArray(temp.getName()).getJSONObject(index).toString();
            } else {
                JSONObject jsonObject = new JSONObject(vx);
                if (jsonObject.has(loopDom)) {
                    vx = jsonObject.getString(loopDom);
                } else {
                    // A missing key yields null, while a bad index or non-object step throws
                    // JSONException.
                    return null;
                }
            }
        }
        return vx;
    }

    public static List<String> getDoms(String xjson, String speakerChainDom) throws JSONException {
        List<String> strs = new ArrayList<>();
        JSONArray rootArray = new JSONArray(xjson);
        JSONObject rootJSON;
        int size = rootArray.length();
        for (int ii = 0; ii < size; ii++) {
            rootJSON = rootArray.getJSONObject(ii);
            // A path that misses adds null at that position, so the list length matches the array
            // length.
            strs.add(getDom(rootJSON.toString(), speakerChainDom));
        }
        return strs;
    }

    private static TempObj prase(String value) {
        // A segment of the form "name[index]" selects an element of the named array.
        Matcher m = Pattern.compile("(.+)\\[(\\d+)\\]").matcher(value);
        TempObj temp = new TempObj();
        // The greedy name group takes the last bracket pair, so "a[1][2]" gives name "a[1]" and
        // index 2.
        if (m.find()) {
            temp.setName(m.group(1));
            temp.setIndex(Integer.parseInt(m.group(2)));
        }
        return temp;
    }
}
