/*
 * Converts font and category records between JSON text and Font/Category beans, and writes one
 * font record to a file. getFontByStr and getCateByStr parse JSON arrays through the private
 * per-object builders, and getCateByStr reuses getFontByStr for each category's nested font list.
 * saveFontJsonStr writes the same keys that getFontByJsonStr and createFromJsonByHiFont read back.
 * Every method catches its own JSON errors: the list parsers return whatever they collected, and
 * the single-object builders return null or a partly filled Font.
 */
package com.torberio.fontsdk.util;

import android.text.TextUtils;

import com.torberio.fontsdk.Constant;
import com.torberio.fontsdk.bean.Category;
import com.torberio.fontsdk.bean.Font;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Reads a single saved font record. fd is created before the required keys are read, so a
     * failure midway still returns a partial Font. For example, if "zipSize" is missing, getLong
     * throws after the key and name are set, and that half-filled object is returned. Only
     * unparseable text gives null.
     */
    public static Font getFontByJsonStr(String jsonStr) {
        Font fd = null;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            fd = new Font();
            fd.setFontKey(obj.getString("fontIdNo"));
            fd.setFontName(obj.getString("name"));
            fd.setFontSize(obj.getLong("zipSize"));
            fd.setDownloadUr(obj.getString("zipUrl"));
            fd.setThumbnailUrl(obj.getString("preview"));
            if (obj.has("id")) {
                fd.setFontId(obj.getInt("id"));
            }
            if (obj.has("packageName")) {
                fd.setPkgName(obj.getString("packageName"));
            }
            if (obj.has("jumpType")) {
                fd.setJumpType(Integer.parseInt(obj.getString("jumpType")));
            }

            if (obj.has("userName")) {
                fd.setUserName(obj.getString("userName"));
            }
            if (obj.has("country")) {
                fd.setCountry((obj.getString("country")));
            }
            if (obj.has("hot")) {
                fd.setHot(obj.getBoolean("hot"));
            }
            if (obj.has("new")) {
                fd.setNew(obj.getBoolean("new"));
            }
            if (obj.has("dlDate")) {
                fd.setDownloadDate(obj.getLong("dlDate"));
            }
            // The backup URL is always the fixed CDN zip path built from the font key, whatever
            // the record holds.
            fd.setBackUpUrl("http://cdn.fonts.example/fontzip/" + fd.getFontKey() + ".zip");
            if (obj.has("origPath")) {
                fd.setFontLocalPath((obj.getString("origPath")));
            }
            if (obj.has("zhLocalPath")) {
                fd.setZhLocalPath((obj.getString("zhLocalPath")));
            }
            if (obj.has("enLocalPath")) {
                fd.setEnLocalPath((obj.getString("enLocalPath")));
            }
            if (obj.has("thumbnailLocalPath")) {
                fd.setThumbnailLocalPath((obj.getString("thumbnailLocalPath")));
            }
            if (obj.has("ft_sdk_support")) {
                fd.setFontSdkSupport(obj.optInt("ft_sdk_support"));
            }
            if (obj.has("aliases")) {
                fd.setAliases(obj.getString("aliases"));
            }
            if (obj.has("preview_text")) {
                fd.setPreviewText(obj.getString("preview_text"));
            }
            if (obj.has("preview_text_ttf")) {
                fd.setPreviewTextTTFUrl(obj.getString("preview_text_ttf"));
            }
            // Replaces the zipUrl read above with the key-derived CDN path. Concatenation never
            // yields null or an empty string, so the check below sets canDownload to true.
            fd.setDownloadUr("http://cdn.fonts.example/fontzip/" + fd.getFontKey() + ".zip");
            if (fd.getDownloadUr() != null && !"".equals(fd.getDownloadUr().trim())) {
                fd.setCanDownload(true);

            } else {
                fd.setCanDownload(false);
            }
            fd.setFontPreviewImg(Font.getFontPreviewImageUrl(fd.getFontKey()));
            // Overrides any stored thumbnailLocalPath with the cache file named by the MD5 of the
            // thumbnail URL plus ".dat", so the path always follows the current preview URL.
            fd.setThumbnailLocalPath(Constant.FOLDER_CACHE
                    + MD5Util.getMD5Pass(fd.getThumbnailUrl()) + ".dat");

            // Each font parsed by this method is marked downloaded, whatever the record says.
            fd.setDownloaded(true);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return fd;
    }

    /**
     * Serializes the font with the keys getFontByJsonStr expects, and overwrites fileName with the
     * result. org.json's put drops a key whose value is null, so unset string fields are left out,
     * and the reader's has() checks then skip them.
     */
    public static void saveFontJsonStr(Font fd, String fileName) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", fd.getFontId());
            json.put("fontIdNo", fd.getFontKey());
            json.put("name", fd.getFontName());
            json.put("zipSize", fd.getFontSize());
            json.put("userName", fd.getUserName());
            json.put("zipUrl", fd.getDownloadUr());
            json.put("backupUrl", fd.getBackUpUrl());
            json.put("preview", fd.getThumbnailUrl());

            json.put("hot", fd.isHot());

            json.put("new", fd.isNew());

            json.put("country", fd.getCountry());
            json.put("dlDate", fd.getDownloadDate());
            json.put("origPath", fd.getFontLocalPath());
            json.put("zhLocalPath", fd.getZhLocalPath());
            json.put("packageName", fd.getPkgName());
            json.put("jumpType", fd.getJumpType());
            json.put("enLocalPath", fd.getEnLocalPath());
            json.put("thumbnailLocalPath", fd.getThumbnailLocalPath());
            json.put("downloadfromfontmanager", false);
            json.put("downloadurl", fd.getDownloadUr());
            json.put("ft_sdk_support", fd.getFontSdkSupport());
            json.put("aliases", fd.getAliases());
            json.put("preview_text", fd.getPreviewText());
            json.put("preview_text_ttf", fd.getPreviewTextTTFUrl());
            BufferedWriter bufWriter = null;
            try {
                // FileWriter without an append flag truncates the file, so each save replaces the
                // previous record completely.
                bufWriter = new BufferedWriter(new FileWriter(fileName));
                bufWriter.write(json.toString());
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                // Runs whether or not the write succeeded, so the writer is released on the
                // IOException path too.
                IOUtils.closeStream(bufWriter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Font from a server list entry whose key names differ from the saved-record format
     * (fontName, fontPreviewUrl, isHotFont, and so on). A missing fontIdNo or fontName raises
     * JSONException, which turns the result into null so that getFontByStr skips it. A non-numeric
     * jumpType throws NumberFormatException instead, and neither this method nor getFontByStr
     * catches it.
     */
    private static Font createFontFromJson(JSONObject jsonObject) {
        Font f = null;
        try {
            f = new Font();
            if (jsonObject.has("fontId")) {
                f.setFontId(jsonObject.getInt("fontId"));
            }
            f.setFontKey(jsonObject.getString("fontIdNo"));
            f.setFontName((jsonObject.getString("fontName")));
            if (jsonObject.has("fontSize")) {
                f.setFontSize(jsonObject.getLong("fontSize"));
            }
            if (jsonObject.has("fontUser")) {
                f.setUserName((jsonObject.getString("fontUser")));
            }
            f.setDownloadUr("http://cdn.fonts.example/fontzip/" + f.getFontKey() + ".zip");

            if (jsonObject.has("country")) {
                f.setCountry(jsonObject.getString("country"));
            }
            if (jsonObject.has("fontPreviewUrl")) {
                f.setThumbnailUrl((jsonObject.getString("fontPreviewUrl")));
            }

            if (jsonObject.has("isHotFont")) {
                f.setHot(jsonObject.getBoolean("isHotFont"));
            }
            if (jsonObject.has("isNewFont")) {
                f.setNew(jsonObject.getBoolean("isNewFont"));
            }
            if (jsonObject.has("packageName")) {
                f.setPkgName(jsonObject.getString("packageName"));
            }
            if (jsonObject.has("jumpType")) {
                f.setJumpType(Integer.parseInt(jsonObject.getString("jumpType")));
            }
            f.setBackUpUrl("http://cdn.fonts.example/fontzip/" + f.getFontKey() + ".zip");
            f.setFontPreviewImg(Font.getFontPreviewImageUrl(f.getFontKey()));
            if (jsonObject.has("fontVersion")) {
                f.setVersioncode(jsonObject.getString("fontVersion"));
            }
            if (jsonObject.has("showImg")) {
                f.setShowImg(jsonObject.getString("showImg"));
            }
            if (jsonObject.has("fontDownloadCount")) {
                f.setFontDownloadCount(jsonObject.getInt("fontDownloadCount"));
            }
            if (jsonObject.has("fontTag")) {
            }
            if (jsonObject.has("ownImg")) {
                f.setOwnImg(jsonObject.getString("ownImg"));
            }
            if (jsonObject.has("ft_sdk_support")) {
                f.setFontSdkSupport(jsonObject.optInt("ft_sdk_support"));
            }
            if (jsonObject.has("aliases")) {
                f.setAliases(jsonObject.getString("aliases"));
            }
            if (jsonObject.has("preview_text")) {
                f.setPreviewText(jsonObject.getString("preview_text"));
            }
            if (jsonObject.has("preview_text_ttf")) {
                f.setPreviewTextTTFUrl(jsonObject.getString("preview_text_ttf"));
            }
            // Uses the same MD5-of-thumbnail-URL naming as getFontByJsonStr, so both formats
            // resolve to one cache file per preview.
            f.setThumbnailLocalPath(Constant.FOLDER_CACHE
                    + MD5Util.getMD5Pass(f.getThumbnailUrl()) + ".dat");

            String md5DownloadUrl = MD5Util.getMD5Pass(f.getDownloadUr()).trim();
            // Installed state is inferred from disk, not from the JSON. A font named "Foo" counts
            // as downloaded when SDK_FONT_FOLDER + "Foo-zh.ttf" exists.
            StringBuffer zhFontName = (new StringBuffer(Constant.SDK_FONT_FOLDER)).append(f.getFontName())
                    .append("-zh").append(".ttf");
            File zhfont = new File(zhFontName.toString());
            if (zhfont.exists()) {
                f.setDownloaded(true);
                f.setZhLocalPath(zhFontName.toString());
                // The English file is looked for only when the Chinese one exists. A lone
                // "Foo-en.ttf" leaves the font marked not downloaded.
                StringBuffer enFontName = (new StringBuffer(Constant.SDK_FONT_FOLDER))
                        .append(f.getFontName()).append("-en").append(".ttf");
                File enfont = new File(enFontName.toString());
                if (enfont.exists()) {
                    f.setEnLocalPath(enFontName.toString());
                }
            } else {

                f.setDownloaded(false);
            }

        } catch (JSONException e) {
            f = null;
            e.printStackTrace();
        }

        return f;
    }

    /**
     * Parses a JSON array of font entries in order. For example, with three entries where the
     * second lacks "fontName", the result holds two fonts. If the text is not an array, the result
     * is empty. If an element is not an object, the loop stops and returns the fonts gathered
     * before it.
     */
    public static ArrayList<Font> getFontByStr(String jsonStr) {
        ArrayList<Font> fontlist = new ArrayList<Font>();

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Font f = createFontFromJson(jsonObject);
                // entries that failed to parse are skipped
                if (f == null) {
                    continue;
                }
                if (f.getDownloadUr() != null && !"".equals(f.getDownloadUr().trim())) {
                    f.setCanDownload(true);
                } else {
                    f.setCanDownload(false);
                }
                fontlist.add(f);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fontlist;
    }

    /**
     * Requires id, name and fontNum; a missing one makes the category null. The optional fontlist
     * value is read as text and reparsed by getFontByStr, so bad font entries shrink the
     * category's list without failing the category itself.
     */
    private static Category createCateFromJson(JSONObject jsonObject) {
        Category c = null;
        try {
            c = new Category();
            c.setCategoryId(jsonObject.getString("id"));
            c.setName(jsonObject.getString("name"));
            c.setCount(jsonObject.getInt("fontNum"));
            if (jsonObject.has("previewUrl")) {
                c.setPreviewUrl(jsonObject.getString("previewUrl"));
            }
            if (jsonObject.has("fontlist")) {
                c.setFonts((getFontByStr(jsonObject.getString("fontlist"))));
            }

        } catch (JSONException e) {
            c = null;
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Keeps the categories that parsed and drops null ones. A JSONException from the array itself
     * ends parsing with the list collected so far.
     */
    public static List<Category> getCateByStr(String jsonStr) {
        List<Category> catelist = new ArrayList<Category>();

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Category c = createCateFromJson(jsonObject);
                if (c != null) {
                    catelist.add(c);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return catelist;
    }

    /**
     * Reads the saved-record format with opt getters, so missing keys become 0, "", or false
     * instead of throwing, and only a null object returns null. Unlike getFontByJsonStr, it keeps
     * the stored backupUrl and local paths as they are.
     */
    public static Font createFromJsonByHiFont(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Font f = new Font();
        f.setFontId(obj.optInt("id"));
        f.setFontKey(obj.optString("fontIdNo"));
        f.setFontName(obj.optString("name"));
        f.setFontSize(obj.optLong("zipSize"));
        f.setDownloadUr(obj.optString("zipUrl"));
        // Skips the preview image when optString gave an empty key, so no preview URL is built
        // from an empty key.
        if (!TextUtils.isEmpty(f.getFontKey())) {
            f.setFontPreviewImg(Font.getFontPreviewImageUrl(f.getFontKey()));
        }
        f.setThumbnailUrl(obj.optString("preview"));
        f.setFontDownloadCount(obj.optInt("fontDownloadCount"));
        f.setHot(obj.optBoolean("hot"));
        f.setNew(obj.optBoolean("new"));

        f.setDownloadDate(obj.optLong("dlDate"));
        f.setBackUpUrl(obj.optString("backupUrl"));
        f.setFontLocalPath(obj.optString("origPath"));
        f.setZhLocalPath(obj.optString("zhLocalPath"));
        f.setEnLocalPath(obj.optString("enLocalPath"));
        f.setThumbnailLocalPath(obj.optString("thumbnailLocalPath"));

        f.setVersioncode(obj.optString("versioncode"));
        return f;
    }
}
