/*
 * Holds a device model name and an OS version, both stored lower-cased, built either from the
 * running device or from JSON objects with device_model and os_version keys. Equality and hashing
 * use the two lower-cased strings, so instances compare equal and can share hash set slots
 * whatever the letter case of the source text.
 */
package jp.cyderen.android.model;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * デバイス情報保持モデルクラス.
 */
public class DeviceModelInfo implements Serializable {

    private String deviceModel;
    private String osVersion;

    /**
     * Built once when the class loads, from the running device's model and OS release strings.
     */
    public static final DeviceModelInfo CURRENT_DEVICE = new DeviceModelInfo(Build.MODEL, Build.VERSION.RELEASE);

    static public List<DeviceModelInfo> fromJSONArray(JSONArray jsonArray) throws JSONException {
        List<DeviceModelInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            list.add(DeviceModelInfo.fromJSONObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    static public DeviceModelInfo fromJSONObject(JSONObject jsonObject) throws JSONException {
        DeviceModelInfo deviceModelInfo = new DeviceModelInfo();
        // getString throws JSONException when either key is missing, so one bad element also
        // aborts the whole fromJSONArray call.
        deviceModelInfo.setDeviceModel(jsonObject.getString("device_model"));
        deviceModelInfo.setOsVersion(jsonObject.getString("os_version"));
        return deviceModelInfo;
    }

    public DeviceModelInfo() {

    }

    public DeviceModelInfo(String deviceModel, String osVersion) {
        this.deviceModel = deviceModel.toLowerCase();
        this.osVersion = osVersion.toLowerCase();
    }

    public void setDeviceModel(String deviceModel) {
        // Lower-casing an empty string gives the same empty string, so the empty check changes no
        // result.
        this.deviceModel = deviceModel.isEmpty() ? deviceModel : deviceModel.toLowerCase();
    }

    public String getDeviceModel() { return this.deviceModel; }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion.isEmpty() ? osVersion : osVersion.toLowerCase();
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new String[]{this.deviceModel, this.osVersion});
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DeviceModelInfo)) {
            return false;
        }
        DeviceModelInfo deviceModelInfo = (DeviceModelInfo) obj;
        // Example: "Pixel 7" with "13" and "PIXEL 7" with "13" are both stored as "pixel 7" and
        // "13", so they compare equal and hashCode, built from the same two fields, matches.
        return (this.deviceModel.equals(deviceModelInfo.deviceModel)) && (this.osVersion.equals(deviceModelInfo.osVersion));
    }

    @NonNull
    @Override
    public String toString() {
        return "DeviceModelInfo[modelName:" + this.getDeviceModel() + ", osVersion: " + this.getOsVersion() + "]";
    }
}
