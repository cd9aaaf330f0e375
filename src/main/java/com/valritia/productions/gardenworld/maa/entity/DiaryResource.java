/*
 * Wraps a fastjson JSONObject holding one string under the key "value" and makes it a Parcelable
 * so it can be passed between Android components. writeToParcel writes the object's JSON text.
 * CREATOR reads that text back and passes it to the string constructor, which parses it again.
 * toString returns the same JSON text.
 */
package com.valritia.productions.gardenworld.maa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class DiaryResource implements Parcelable {

    /**
     * All state lives here. Its JSON text is both the toString result and the only payload written
     * to a parcel.
     */
    private JSONObject mJson;


    public DiaryResource() {
        mJson = new JSONObject();
    }

    DiaryResource(String json) {
        try {
            mJson = JSONObject.parseObject(json);
        } catch (JSONException e) {

        }
    }

    /**
     * set value
     */
    public void setValue(String value) {
        try {
            mJson.put("value", value);
        } catch (JSONException e) {

        }
    }

    /**
     * get value
     */
    public String getValue() {
        try {
            return mJson.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after getString has thrown and the stack trace has been printed.
        return null;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJson.toString());
    }

    public static final Creator<DiaryResource> CREATOR = new Creator<DiaryResource>() {
        @Override
        public DiaryResource createFromParcel(Parcel source) {
            // Reads back the one string that writeToParcel wrote, so the two methods must stay in
            // step.
            String data = source.readString();
            DiaryResource myParcelable = new DiaryResource(data);
            return myParcelable;
        }

        @Override
        public DiaryResource[] newArray(int size) {
            return new DiaryResource[size];
        }
    };
}
