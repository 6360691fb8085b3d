/*
 * Holds share content read from a JSON string. parseFrom copies each field with optString or
 * optInt, so a missing key becomes "" or 0 rather than an error. It then derives a local cache
 * path for the image and runs url and link through AppUtils.filterMideaAppUrl. The getters fall
 * back from desc to title to text when values are empty.
 */
package com.lantefen.intellimd.data;

import android.text.TextUtils;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.AppConfig;
import com.lantefen.intellimd.utils.AppUtils;
import com.lantefen.intellimd.utils.MD5Utils;
import com.lantefen.intellimd.utils.MDLog;
import com.branoro.foundation.utils.StorageUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户分享配置信息类
 */
public class ShareConfig {

    public String title;
    public String text;
    public String desc;
    public String url;
    public String link;
    public String image;
    public String img_url;

    //    内部缓存的icon实际文件路径,可以为null
    public String imageFilePath;

    /**
     * These are 0 when the key is absent or not numeric.
     */
    public int img_width;
    public int img_height;
    public String price;

    public String getTitle() {
        // If title is "" and text is "Hi", the result is "Hi".
        return TextUtils.isEmpty(title) ? text : title;
    }

    public String getDesc() {
        // Chains through getTitle, so an empty desc and title yield text.
        return TextUtils.isEmpty(desc) ? getTitle() : desc;
    }

    /**
     * 从json字符串解析出share config，解析失败返回null
     */
    public static ShareConfig parseFrom(String jsonString) {
        // Returns null only when the input is not a valid JSON object; a missing key only leaves a
        // default value.
        ShareConfig shareConfig = null;
        try {
            shareConfig = new ShareConfig();
            JSONObject parser = new JSONObject(jsonString);
            shareConfig.title = parser.optString("title");
            shareConfig.text = parser.optString("text");
            shareConfig.desc = parser.optString("desc");
            shareConfig.url = parser.optString("url");
            shareConfig.link = parser.optString("link");
            shareConfig.image = parser.optString("image");
            shareConfig.img_url = parser.optString("img_url");
            shareConfig.price = parser.optString("price");
            shareConfig.img_width = parser.optInt("img_width");
            shareConfig.img_height = parser.optInt("img_height");

            // Runs before url and link are filtered and reads only image and img_url.
            shareConfig.buildImageFilePath();

            shareConfig.url = AppUtils.filterMideaAppUrl(shareConfig.url);
            shareConfig.link = AppUtils.filterMideaAppUrl(shareConfig.link);
        } catch (JSONException e) {
            MDLog.w(ShareConfig.class.getSimpleName(), "can't parse ShareConfig's json.");
            e.printStackTrace();
            shareConfig = null;
        }
        return shareConfig;
    }

    private void buildImageFilePath() {
        // image wins over img_url when both are set.
        final String imageUrl = TextUtils.isEmpty(image) ? img_url : image;

        // If both image fields are empty, imageFilePath stays null.
        if (!TextUtils.isEmpty(imageUrl)) {
            String filename = null;
            if (imageUrl.endsWith(".png") || imageUrl.endsWith(".jpg")) {
                int lastIndex = imageUrl.lastIndexOf("/");
                if (lastIndex != -1) {
                    filename = imageUrl.substring(lastIndex + 1);
                }
            }

            if (filename == null) {
                try {
                    // Hashing the URL gives a stable name, so the same image URL always maps to
                    // the same cache file.
                    filename = String.format("icon-%s.jpg", MD5Utils.MD5(imageUrl));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();

                    long lCur = System.currentTimeMillis();
                    // Fallback when MD5 is unavailable: the current time plus a random 0–999
                    // padded to four digits. These names differ from call to call.
                    filename = String.format("icon-%s-%04d.jpg", lCur, new Random(lCur).nextInt(1000));
                }
            }
            // Uses App.getInstance(), which is null outside the app's own process.
            imageFilePath = StorageUtils.buildExternalFilePath(App.getInstance(), AppConfig.APP_DIR, filename);
        }
    }
}
