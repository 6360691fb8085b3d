/*
 * Carries one device's identity and connection details between components, by Java serialization
 * or as an Android Parcelable. A Parcel is read by position, so writeToParcel and CREATOR must
 * handle the same fields in the same order and with the same types.
 */
package com.lantefen.intellimd.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DeviceInformation implements Serializable, Parcelable {
    private static final long serialVersionUID = -7341474306489463145L;

    public String sn;
    public String name;
    public boolean connected;

    public String strSN;
    public String strMac;
    public String strModel;
    public String strDevName;
    public String strDev3rdId;
    public int nConnStatus;
    public String url;

    public int errcode;

    public DeviceInformation() {
    }

    public DeviceInformation(String sn, String name, boolean connected) {
        this.sn = sn;
        this.name = name;
        this.connected = connected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout, and createFromParcel reads the fields back in
        // exactly this order. Adding or reordering a field means changing both methods together.
        dest.writeString(sn);
        dest.writeString(name);
        dest.writeString(strSN);
        dest.writeString(strMac);
        dest.writeString(strModel);
        dest.writeString(strDevName);
        dest.writeString(strDev3rdId);
        dest.writeInt(nConnStatus);
        dest.writeString(url);
        dest.writeInt(errcode);
    }

    public static final Creator<DeviceInformation> CREATOR = new Creator<DeviceInformation>() {
        @Override
        public DeviceInformation createFromParcel(Parcel source) {
            // Starts from the no-argument constructor, so any field not read below keeps its Java
            // default.
            DeviceInformation deviceInformation = new DeviceInformation();
            deviceInformation.sn = source.readString();
            deviceInformation.name = source.readString();
            deviceInformation.strSN = source.readString();
            deviceInformation.strMac = source.readString();
            deviceInformation.strModel = source.readString();
            deviceInformation.strDevName = source.readString();
            deviceInformation.strDev3rdId = source.readString();
            deviceInformation.nConnStatus = source.readInt();
            deviceInformation.url = source.readString();
            deviceInformation.errcode = source.readInt();
            return deviceInformation;
        }

        @Override
        public DeviceInformation[] newArray(int size) {
            return new DeviceInformation[size];
        }
    };
}
