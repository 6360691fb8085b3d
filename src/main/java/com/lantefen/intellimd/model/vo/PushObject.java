/*
 * Represents one push message. resolveJsonObject builds it from its JSON form, CREATOR builds it
 * from a Parcel, and writeToParcel writes it back. A message nests a Content (icon, text, action
 * code and show type), which nests an Extra (button labels, device id, URL). Both construction
 * paths attach a non-null Content and Extra, and writeToParcel depends on that when it
 * dereferences them. The parcel layout is flat: top-level fields first, then content fields, then
 * extra fields, in an order the writer and the reader share.
 */
package com.lantefen.intellimd.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class PushObject implements Serializable, Parcelable {
    private static final long serialVersionUID = -7341474306489463145L;

    public String pushId;
    public String source;
    public long stamp;
    public long expire;
    /**
     * These defaults hold only for objects created directly. resolveJsonObject overwrites both, so
     * a JSON message without these keys gets version 0 and an empty appId from the org.json opt
     * defaults.
     */
    public int version = 1;
    public String appId = "lantefen";
    public Content content;

    /**
     * Show-type codes. PushService opens a dialog for E_POP_DIALOG and forces E_RED_FLAG while the
     * app is in the background.
     */
    public interface ContentShowType {
        int E_POP_DIALOG = 1;
        int E_RED_FLAG = 2;
    }

    /**
     * Codes for Content.action, read from the JSON "action" key; nothing in this class interprets
     * them.
     */
    public interface ContentAction {
        int ACTION_INTERNAL_BROWSER = 1;
        int ACTION_EXTERNAL_BROWSER = 2;
        int ACTION_DOWNLOAD = 3;
        int ACTION_GOTO_PAGE = 4;
        int ACTION_H5_TZJ = 5;
    }

    public static class Content {
        public String icon;
        public String title;
        public String body;
        public int action;
        public int showType;
        public Extra extra;
    }

    public static class Extra {
        public String positiveBtnName;
        public String negativeBtnName;
        public String deviceId;
        public String url;
    }

    /**
     * Returns null only for a null argument. Otherwise every key is read with opt methods, so a
     * missing key gives an empty string or 0 rather than an exception. Content and Extra are
     * created up front and attached even when the "content" or "extra" object is absent, and their
     * fields then stay at Java defaults.
     */
    public static PushObject resolveJsonObject(JSONObject messageObj) {
        if (null == messageObj){
            return null;
        }else {
            PushObject pushObject = new PushObject();
            Content content = new Content();
            Extra extra = new Extra();
            pushObject.pushId = messageObj.optString("pushId");
            pushObject.source = messageObj.optString("source");
            pushObject.stamp = messageObj.optLong("stamp");
            pushObject.expire = messageObj.optLong("expire");
            pushObject.version = messageObj.optInt("version");
            pushObject.appId = messageObj.optString("appId");
            JSONObject contentObj = messageObj.optJSONObject("content");
            if (null != contentObj) {
                content.icon = contentObj.optString("icon");
                content.title = contentObj.optString("title");
                content.body = contentObj.optString("body");
                content.action = contentObj.optInt("action");
                content.showType = contentObj.optInt("showType");
                JSONObject extraObj = contentObj.optJSONObject("extra");
                if (null != extraObj) {
                    extra.positiveBtnName = extraObj.optString("positiveBtnName");
                    extra.negativeBtnName = extraObj.optString("negativeBtnName");
                    extra.url = extraObj.optString("url");
                    extra.deviceId = extraObj.optString("deviceId");
                }
            }
            content.extra = extra;
            pushObject.content = content;
            return pushObject;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a fixed sequence: six top-level fields, five content fields, then four extra
        // fields. createFromParcel must read the same types in the same order.
        dest.writeString(pushId);
        dest.writeString(source);
        dest.writeLong(stamp);
        dest.writeLong(expire);
        dest.writeInt(version);
        dest.writeString(appId);

        dest.writeString(content.icon);
        dest.writeString(content.title);
        dest.writeString(content.body);
        dest.writeInt(content.action);
        dest.writeInt(content.showType);

        dest.writeString(content.extra.positiveBtnName);
        dest.writeString(content.extra.negativeBtnName);
        dest.writeString(content.extra.deviceId);
        dest.writeString(content.extra.url);
    }

    public static final Creator<PushObject> CREATOR = new Creator<PushObject>() {
        @Override
        public PushObject createFromParcel(Parcel source) {
            // Creates a fresh Content and Extra and fills them in the order writeToParcel wrote
            // them, so an unparceled object always has both present.
            PushObject messageInformation = new PushObject();
            messageInformation.pushId = source.readString();
            messageInformation.source = source.readString();
            messageInformation.stamp = source.readLong();
            messageInformation.expire = source.readLong();
            messageInformation.version = source.readInt();
            messageInformation.appId = source.readString();

            messageInformation.content = new Content();
            messageInformation.content.icon = source.readString();
            messageInformation.content.title = source.readString();
            messageInformation.content.body = source.readString();
            messageInformation.content.action = source.readInt();
            messageInformation.content.showType = source.readInt();

            messageInformation.content.extra = new Extra();
            messageInformation.content.extra.positiveBtnName = source.readString();
            messageInformation.content.extra.negativeBtnName = source.readString();
            messageInformation.content.extra.deviceId = source.readString();
            messageInformation.content.extra.url = source.readString();
            return messageInformation;
        }

        @Override
        public PushObject[] newArray(int size) {
            return new PushObject[size];
        }
    };
}
