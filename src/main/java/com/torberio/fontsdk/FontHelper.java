/*
 * Gives the app one entry point for font lists, downloads and local font files. Network lists are
 * fetched by building a request URL from FontCenter.APP_APPKEY and passing it to a
 * FontListProvider or CategoryListProvider, which report back through an IHttpCallBack. Running
 * downloads are paused or cancelled through the shared DownloadManager, which finds each one by
 * the font's download URL. An external font manager app can also supply fonts:
 * getFontFromFontManager starts it with request code 1, and the host activity must forward its
 * result to onActivityResult, which merges the returned font into FontCenter.allList. Local fonts
 * come from .meta files in the SDK and hiFont folders or from .ttf files in folders registered
 * with addFontFolder, and deleteFont removes the files that match each font's fromType.
 */
package com.torberio.fontsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.torberio.font.download.DownloadManager;
import com.torberio.font.download.Downloader;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.callback.FileDownloadCallBack;
import com.torberio.fontsdk.callback.IHttpCallBack;
import com.torberio.fontsdk.callback.OnResult;
import com.torberio.fontsdk.download.DownloadFileManager;
import com.torberio.fontsdk.net.CategoryListProvider;
import com.torberio.fontsdk.net.FontListProvider;
import com.torberio.fontsdk.util.FileUtil;
import com.torberio.fontsdk.util.IOUtils;
import com.torberio.fontsdk.util.JsonUtil;
import com.torberio.fontsdk.util.MD5Util;
import com.torberio.fontsdk.util.PackageUtils;
import com.torberio.fontsdk.util.SDCardUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可以用于本地字体 网络字体的操作
 */
public class FontHelper {

    /**
     * Folders registered by addFontFolder and scanned by getCustomLocalFonts; the list belongs to
     * this instance and only grows, since nothing here removes entries.
     */
    private ArrayList<String> customFolders = new ArrayList<String>();

    /**
     * Supplies the application context for providers, package checks and the file download
     * manager, and the parameter whose back text is sent to the font manager.
     */
    private FontCenter fontCenter;

    public FontHelper(FontCenter fontCenter) {
        this.fontCenter = fontCenter;
    }

    /**
     * Shared path for every single-list font request: the provider receives the finished URL and
     * the category id, and the result arrives later through httpCallBack.
     */
    private void getFontsFromServer(IHttpCallBack httpCallBack, String getUrl, String categoryID) {
        FontListProvider provider = new FontListProvider(fontCenter.getApplication(), getUrl);
        provider.setCategoryId(categoryID);
        provider.setCallback(httpCallBack);
        provider.getData();
    }

    public void getCateFontListFromServer(IHttpCallBack httpCallBack, String cateID) {
        // The category id goes into the query string and is also given to the provider in the next
        // call, so both carry the same value.
        String getUrl = "http://cdn5.fonts.example/cdndata/sdkapi/categoryFont?app_key=" + FontCenter.APP_APPKEY + "&&cate_id=" + cateID;
        getFontsFromServer(httpCallBack, getUrl, cateID);
    }

    /**
     * 按语言获取分类列表
     *
     * @param httpCallBack
     * @param language
     */
    public void getCateListByLanguage(IHttpCallBack httpCallBack, String language) {
        // Uses the same endpoint and query as getAllFontListByLanguage; the two differ only in
        // whether the provider is told to return all fonts.
        String getUrl = String.format("http://cdn5.fonts.example/cdndata/sdkapi/appAllFont?app_key=%s&country=%s&type=%s", FontCenter.APP_APPKEY, language, "zip");
        CategoryListProvider provider = new CategoryListProvider(fontCenter.getApplication(), getUrl);
        provider.setCountry(language);
        provider.setCallback(httpCallBack);
        provider.getData();
    }

    public void getAllFontListByLanguage(IHttpCallBack httpCallBack, String language) {
        String getUrl = String.format("http://cdn5.fonts.example/cdndata/sdkapi/appAllFont?app_key=%s&country=%s&type=%s", FontCenter.APP_APPKEY, language, "zip");
        CategoryListProvider provider = new CategoryListProvider(fontCenter.getApplication(), getUrl);
        // This flag is the only difference from getCateListByLanguage, which sends an identical
        // request.
        provider.setReturnAllFonts(true);
        provider.setCountry(language);
        provider.setCallback(httpCallBack);
        provider.getData();
    }

    public void getCateListFromServer(IHttpCallBack httpCallBack, String country) {
        // Unlike the two language methods, this asks the category endpoint and sends no type
        // parameter.
        String getUrl = "http://cdn5.fonts.example/cdndata/sdkapi/appcategory?app_key=" + FontCenter.APP_APPKEY + "&country=" + country;
        CategoryListProvider provider = new CategoryListProvider(fontCenter.getApplication(), getUrl);
        provider.setCountry(country);
        provider.setCallback(httpCallBack);
        provider.getData();
    }

    /**
     * 获取热门推荐的字体列表
     *
     * @param httpCallBack
     */
    @Deprecated
    public void getHotFontListFromServer(IHttpCallBack httpCallBack) {
        String getUrl = "http://cdn6.fonts.example/cdndata/sdkfontlist/sdkfontlist?channel_mark=" + FontCenter.APP_APPKEY + "&type=hot";
        // The empty category id marks a list that belongs to no category; getHotFontList builds
        // exactly the same request.
        getFontsFromServer(httpCallBack, getUrl, "");
    }

    /**
     * 获取最新字体列表
     *
     * @param httpCallBack
     */
    @Deprecated
    public void getNewestFontListFromServer(IHttpCallBack httpCallBack) {
        String getUrl = "http://cdn6.fonts.example/cdndata/sdkfontlist/sdkfontlist?channel_mark=" + FontCenter.APP_APPKEY + "&type=new";
        // Sends the same request as getNewestFontList, with an empty category id.
        getFontsFromServer(httpCallBack, getUrl, "");
    }

    @Deprecated
    public void getHotFontList(IHttpCallBack httpCallBack) {
        // Same URL and category id as getHotFontListFromServer.
        String getUrl = "http://cdn6.fonts.example/cdndata/sdkfontlist/sdkfontlist?channel_mark=" + FontCenter.APP_APPKEY + "&type=hot";
        getFontsFromServer(httpCallBack, getUrl, "");
    }

    /**
     * 获取最新字体列表
     *
     * @param httpCallBack
     */
    @Deprecated
    public void getNewestFontList(IHttpCallBack httpCallBack) {
        // Same request as getNewestFontListFromServer.
        String getUrl = "http://cdn6.fonts.example/cdndata/sdkfontlist/sdkfontlist?channel_mark=" + FontCenter.APP_APPKEY + "&type=new";
        getFontsFromServer(httpCallBack, getUrl, "");
    }

    /**
     * 暂停下载任务
     *
     * @param font
     */
    public void stopDownloadFont(Font font) {
        if (font != null) {
            // Downloads are found by URL, so a font whose download URL differs from the one used
            // to start its download will not match the running task.
            String downUrl = font.getDownloadUr();
            DownloadManager downloadManager = DownloadManager.getInstance();
            Downloader downloader = downloadManager.getDownloader(downUrl);
            downloadManager.pause(downloader);
        }
    }

    /**
     * 取消下载任务
     *
     * @param font
     */
    public void cancelDownloadFont(Font font) {
        // A null font is ignored; otherwise the task found by the font's download URL is passed to
        // cancel.
        if (font != null) {
            String downUrl = font.getDownloadUr();
            DownloadManager downloadManager = DownloadManager.getInstance();
            Downloader downloader = downloadManager.getDownloader(downUrl);
            downloadManager.cancel(downloader);
        }
    }

    /**
     * 停止所有ｆｏｎｔ类型的下载
     */
    public void stopDownloadFontAll() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        // Asks the download manager for every task registered under the Font class, so other kinds
        // of downloads keep running.
        List<Downloader> downloadlist = downloadManager.getDownloaderList(Font.class);
        for (Downloader downloader : downloadlist) {
            downloadManager.pause(downloader);
        }
    }

    /**
     * 取消所有ｆｏｎｔ类型的下载
     */
    public void cancelDownloadFontAll() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        // Cancels each Font task returned by the manager; tasks of other classes are left alone.
        List<Downloader> downloadlist = downloadManager.getDownloaderList(Font.class);
        for (Downloader downloader : downloadlist) {
            downloadManager.cancel(downloader);
        }
    }

    public void downloadFontmanager(FileDownloadCallBack callBack) {
        String fontmanagerdownloadurl = "http://files.fonts.example/newwfs/support/FontManager_sdk.apk";
        // The APK is saved as FontManager.apk under Constant.APP_DOWNLOAD_LOCAL, and progress and
        // completion go to callBack.
        DownloadFileManager.getInstance(fontCenter.getApplication()).startDownload(fontmanagerdownloadurl, Constant.APP_DOWNLOAD_LOCAL + "FontManager.apk", callBack);
    }

    /**
     * 判断指定的字体是否正在下载
     *
     * @param font
     * @return
     */
    public boolean isDownloading(Font font) {
        // A font counts as downloading whenever the manager holds a downloader for its URL. A null
        // font throws a NullPointerException on the next line.
        DownloadManager downloadManager = DownloadManager.getInstance();
        Downloader downloader = downloadManager.getDownloader(font.getDownloadUr());
        return (downloader != null);
    }

    /**
     * return 0 字体管理器已安装且版本可用
     * return 1 字体管理器版本过低
     * return 2 字体管理器没有安装
     *
     * @return
     */
    public int checkFontManager() {
        // Reads the install state and version of the font manager package. Example: installed with
        // version 105 gives 0, installed with version 104 gives 1, and not installed gives 2
        // because both install checks fail. The version is only read when the package is
        // installed, since && stops early.
        return (PackageUtils.isPackageInstalled(fontCenter.getApplication(), "com.torberio.font") && (PackageUtils.getPackageVersion(fontCenter.getApplication(), "com.torberio.font") > 104)) ? 0 : (PackageUtils.isPackageInstalled(fontCenter.getApplication(), "com.torberio.font") && (PackageUtils.getPackageVersion(fontCenter.getApplication(), "com.torberio.font") <= 104)) ? 1 : 2;
    }

    /**
     * 外部字体管理器下载单个字体
     */
    public void getFontFromFontManager(String fontId, final Activity activity, final OnResult onResult) throws IllegalStateException {
        // Null arguments are rejected before any package check, so callers see an
        // IllegalStateException rather than a silent no-op.
        if (activity == null || fontId == null) {
            throw new IllegalStateException("fontid or activity is null");
        }
        // Uses the same version limit as checkFontManager. When the package is missing or at
        // version 104 or below, the method returns without starting anything, so callers should
        // check checkFontManager first.
        if (PackageUtils.isPackageInstalled(activity, "com.torberio.font") && (PackageUtils.getPackageVersion(activity, "com.torberio.font") > 104)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.FONT");
                // The font id and the app key go into a font scheme URI. The SDK font folder is
                // added as the path extra and the configured back text as appname.
                Uri url = Uri.parse("font://download?id=" + fontId + "&channel_mark=" + FontCenter.APP_APPKEY);
                intent.setData(url);
                intent.putExtra("path", Constant.SDK_FONT_FOLDER);
                intent.putExtra("appname", fontCenter.parameter.getBack_text());
                // Request code 1 must match the case in onActivityResult, which only handles that
                // code.
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                // Any exception from building or starting the intent, such as no activity
                // answering the action, is logged and swallowed, so the caller gets no callback.
                Log.e("fontsdk", "fontmanager not install ");
            }
        }
    }

    /**
     * 外部字体管理器下载单个字体
     */
    public void getFontFromFontManager(String fontId, final Activity activity, final OnResult onResult, AlertDialog.Builder alertdialog) {
        if (activity == null || fontId == null) {
            throw new IllegalStateException("fontid or activity is null");
        }
        // Same launch as the three-argument overload; the difference is that a failure to start
        // also prints its stack trace before logging.
        if (PackageUtils.isPackageInstalled(activity, "com.torberio.font") && (PackageUtils.getPackageVersion(activity, "com.torberio.font") > 104)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.FONT");
                Uri url = Uri.parse("font://download?id=" + fontId + "&channel_mark=" + FontCenter.APP_APPKEY);
                intent.setData(url);
                intent.putExtra("path", Constant.SDK_FONT_FOLDER);
                intent.putExtra("appname", fontCenter.parameter.getBack_text());
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("fontsdk", "fontmanager not install ");
            }
        }
    }

    /**
     * Returns true only when every delete for the font's fromType succeeded. Each step is chained
     * with &&, so the first failure stops the later deletes and leaves those files in place. A
     * null font or a fromType other than 0, 1 or 2 returns false.
     */
    public boolean deleteFont(Font font) {
        boolean result = false;
        if (font == null) {
            return result;
        }
        String fontDownUrl = font.getDownloadUr();
        // SDK-side files are named by the MD5 of the download URL, so the name comes from the URL
        // and not from the font name.
        String md5Path = MD5Util.getMD5Pass(fontDownUrl);
        switch (font.getFromType()) {
            case 1:
                // Type 1 (hiFont): the zip in the SDK folder is removed first, then the .meta in
                // the hiFont folder, then both local font files.
                result = FileUtil.delete(Constant.SDK_FONT_FOLDER, md5Path + ".zip");
                if (font.getBackUpUrl() != null) {
                    // The hiFont .meta is named after the backup URL when there is one and after
                    // the download URL otherwise, so both cases must be checked to find the right
                    // file.
                    result = result && FileUtil.delete(Constant.HIFONT_FONT_FOLDER + MD5Util.getMD5Pass(font.getBackUpUrl()) + ".meta");
                } else {
                    result = result && FileUtil.delete(Constant.HIFONT_FONT_FOLDER + MD5Util.getMD5Pass(font.getDownloadUr()) + ".meta");
                }
                result = result && FileUtil.delete(font.getZhLocalPath());
                result = result && FileUtil.delete(font.getEnLocalPath());
                break;
            case 0:
                // Type 0 (SDK): the zip and the apk named by the MD5 must both delete successfully
                // before the .meta is removed.
                result = FileUtil.delete(Constant.SDK_FONT_FOLDER, md5Path + ".zip") && FileUtil.delete(Constant.SDK_FONT_FOLDER, md5Path + ".apk");
                result = result && FileUtil.delete(Constant.SDK_FONT_FOLDER, md5Path + ".meta");
                //中文
                String zhFilePath = Constant.SDK_FONT_FOLDER + font.getFontName() + "-zh.ttf";
                //英文
                String enFilePath = Constant.SDK_FONT_FOLDER + font.getFontName() + "-en.ttf";
                // The .ttf path comes from the font name, so it is first resolved and required to
                // sit inside the SDK folder. A name that resolves outside the folder makes the
                // result false and leaves that file in place.
                result = result && isInsideFolder(Constant.SDK_FONT_FOLDER, zhFilePath) && FileUtil.delete(zhFilePath);
                result = result && isInsideFolder(Constant.SDK_FONT_FOLDER, enFilePath) && FileUtil.delete(enFilePath);
                break;
            case 2:
                //中文
                result = FileUtil.delete(font.getZhLocalPath());
                //英文
                result = result && FileUtil.delete(font.getEnLocalPath());
                break;
        }

        return result;
    }

    /**
     * Compares canonical paths so that ".." segments and symbolic links are resolved before the
     * check. A separator is appended to the base so that a sibling folder whose name starts with
     * the same text does not match. Example: base /a/fonts gives prefix /a/fonts/, which
     * /a/fontsX/f.ttf fails and /a/fonts/f.ttf passes. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches a rendered thumbnail only when the file at the font's thumbnail path does not exist
     * yet; an existing file returns at once. Errors are printed and rethrown, and a non-200
     * response or an empty entity returns with no file written.
     */
    public void downloadThumbnail(String content, Font font) throws Exception {
        String thumbnail_path = font.getThumbnailLocalPath();
        Log.e("thumbnail_path", thumbnail_path);
        File thumbnailFile = new File(thumbnail_path);
        if (!thumbnailFile.exists()) {
            // Creates missing parent folders so the later rename into thumbnailFile has a folder
            // to land in.
            File folder = thumbnailFile.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else {
            return;
        }

        String thumbnailUrl = font.getThumbnailUrl();
        HttpClient httpClient = null;
        HttpPost httpPost = null;
        InputStream inputStream = null;
        FileOutputStream out = null;
        try {
            httpClient = new DefaultHttpClient();
            // 与 Android 自带的 HttpClient 一样，按系统的代理设置连接
            ((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
            HttpParams httpParams = httpClient.getParams();
            // Connecting may take up to 5 seconds, and each read may wait up to 35 seconds for
            // data.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 35000);

            httpPost = new HttpPost(thumbnailUrl);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            JSONObject jo = new JSONObject();
            jo.put("packageName", "wenzisuoping");
            jo.put("fTag", font.getFlag());
            // The request is one form field named param that holds a JSON object. Percent signs
            // are removed from the content, so "50%" is sent as "50".
            jo.put("content", content.replace("%", ""));
            nvps.add(new BasicNameValuePair("param", jo.toString()));
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));

            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    byte[] buffer = new byte[8 * 1024];
                    int len = -1;
                    // The download goes to a .tmp file that is renamed afterwards, so a partial
                    // download never appears under the final name. Example: x.dat is written as
                    // x.tmp. A path that does not end in .dat is left unchanged, so the bytes go
                    // straight to the final file.
                    String tmpPath = thumbnail_path.replaceAll("\\.dat$", ".tmp");
                    File tmpFile = new File(tmpPath);
                    if (!tmpFile.exists()) {
                        tmpFile.createNewFile();
                    }
                    out = new FileOutputStream(tmpPath);
                    inputStream = entity.getContent();
                    while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    // The stream must be closed before the rename so that every byte is written
                    // out first; the rename result is not checked.
                    out.close();
                    tmpFile.renameTo(thumbnailFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Cleanup runs on success and on failure: both streams are closed, the request is
            // aborted and the client's connection manager is shut down, with errors during cleanup
            // ignored.
            IOUtils.closeStream(inputStream);
            IOUtils.closeStream(out);
            if (httpPost != null) {
                try {
                    httpPost.abort();
                } catch (Exception ignore) {
                }
            }
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * 这是关键点
     * 处理从字体管理器返回的容器相关的东东
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @param onResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, OnResult onResult) {
        // Only request code 1, the code used by getFontFromFontManager, is handled; other codes
        // and result codes other than OK and CANCELED produce no callback.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String dataString = data == null ? null : data.getDataString();
                        if (dataString != null && dataString.indexOf("?JSON=") + 6 > 6 && dataString.indexOf("?JSON=") + 6 < dataString.length()) {
                            dataString = dataString.substring(dataString.indexOf("?JSON=") + 6);
                        } else {
                            onResult.onFailure("");
                            return;
                        }
                        Font font = JsonUtil.getFontByJsonStr(dataString);
                        // A font without a key cannot be matched against allList, so it is
                        // reported as a failure.
                        if (font == null || font.getFontKey() == null) {
                            onResult.onFailure("");
                            return;
                        }
                        font.setDownloaded(true);
                        boolean alllisthasfont = false;
                        // An entry with the same key is updated in place with copyFont, so
                        // existing references to that object see the new data. Only the first
                        // match is updated, and the callback receives the parsed font, not the
                        // list entry.
                        for (Font ft : FontCenter.allList) {
                            if (font.getFontKey().equals(ft.getFontKey())) {
                                ft.copyFont(font);
                                alllisthasfont = true;
                                break;
                            }
                        }
                        if (!alllisthasfont) {
                            FontCenter.allList.add(font);
                        }

                        onResult.onSuccess(font);
                        break;
                    case Activity.RESULT_CANCELED:
                        onResult.onFailure("");
                        break;
                }
                break;
        }
    }

    /**
     * 添加一个字体目录
     *
     * @param fontFolderpath
     */
    public void addFontFolder(String fontFolderpath) {
        // Null or empty paths are ignored without error.
        if (fontFolderpath == null || "".equals(fontFolderpath)) {
            return;
        }
        try {
            File folder = new File(fontFolderpath);
            // Only existing directories are kept. Duplicates are not checked, so a folder added
            // twice is scanned twice and its fonts are returned twice.
            if (!folder.exists() || folder.isFile()) {
                return;
            }
            customFolders.add(fontFolderpath);

        } catch (Exception e) {
        }

    }

    /**
     * 获取  通过 addFontFolder添加的目录 里面字体相关信息
     *
     * @return
     */
    public List<Font> getCustomLocalFonts() {
        // Returns null when no folder was ever added, but an empty list when folders exist and
        // hold no usable .ttf files, so callers must handle both.
        if (customFolders.size() == 0) {
            return null;
        }
        List<Font> fontlist = new ArrayList<Font>();
        for (String fontFolderPath : customFolders) {
            File fontfolder = new File(fontFolderPath);
            if (fontfolder.exists()) {
                File[] filelist = fontfolder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // The suffix check is case-sensitive, so a file named X.TTF is skipped.
                        if (filename.endsWith(".ttf"))
                            return true;
                        else
                            return false;
                    }
                });
                if (filelist != null) {
                    for (File file : filelist) {
                        Font font = FileUtil.getFontByFile(file);
                        if (font != null) {
                            font.setDownloaded(true);
                            // fromType 2 tells deleteFont to remove only the font's own local
                            // paths.
                            font.setFromType(2);
                            fontlist.add(font);
                        }
                    }
                }
            }

        }
        return fontlist;

    }

    /**
     * 返回hiFont下的有效字体
     *
     * @return
     */
    private List<Font> getHiFontLocalFonts() {
        // Always returns a list, which is empty when external storage is unavailable or the folder
        // was missing.
        List<Font> fontlist = new ArrayList<Font>();
        if (!SDCardUtils.externalMemoryAvailable()) {
            return fontlist;
        }
        File hiFontFontFolder = new File(Constant.HIFONT_FONT_FOLDER);
        if (!hiFontFontFolder.exists()) {
            // A missing hiFont folder is created and the scan is skipped, since a new folder holds
            // no .meta files.
            hiFontFontFolder.mkdir();
        } else {
            File[] metaFileList = hiFontFontFolder.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".meta")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            if (metaFileList != null) {
                for (File file : metaFileList) {
                    BufferedReader fileReader = null;
                    try {
                        fileReader = new BufferedReader(new FileReader(file));
                        // Only the first line of each .meta is read, and it must hold the whole
                        // JSON object.
                        String fontString = fileReader.readLine();//读取第1行
                        if (fontString != null) {
                            Font f = null;
                            try {
                                // Unlike getLocalFonts, this uses the hiFont JSON parser. A
                                // malformed line is printed and the file is skipped, so one bad
                                // .meta does not end the scan.
                                f = JsonUtil.createFromJsonByHiFont(new JSONObject(fontString));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (f != null) {
                                File zhFontFile = new File(f.getZhLocalPath());
                                File enFontFile = new File(f.getEnLocalPath());
                                //中文或者英文 只要其中有一个文件是正常的
                                if (zhFontFile.exists() || enFontFile.exists()) {
                                    f.setDownloaded(true);
                                    // fromType 1 makes deleteFont also remove the hiFont .meta and
                                    // the SDK zip.
                                    f.setFromType(1);
                                    fontlist.add(f);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeStream(fileReader);
                    }
                }
            }
        }

        return fontlist;

    }

    public List<Font> getLocalFonts(String path) {
        if (path == null || "".equals(path)) {
            // Null or empty defaults to the SDK folder.
            path = Constant.SDK_FONT_FOLDER;
        }
        int fromType = 0;
        // The type is chosen by exact string match: the SDK folder gives 0, the hiFont folder
        // gives 1, and any other path also stays 0.
        if (Constant.SDK_FONT_FOLDER.equals(path)) {
            fromType = 0;
        } else if (Constant.HIFONT_FONT_FOLDER.equals(path)) {
            fromType = 1;
        }
        List<Font> fontlist = new ArrayList<Font>();
        if (!SDCardUtils.externalMemoryAvailable()) {
            return fontlist;
        }
        File fontFolder = new File(path);
        if (fontFolder.exists()) {
            File[] fileList = fontFolder.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(".meta")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // listFiles returns null when the path is not a readable directory, so that case ends
            // with an empty list.
            if (fileList != null) {
                for (File file : fileList) {
                    BufferedReader fileReader = null;
                    try {
                        // An IOException on one .meta is printed and the loop continues with the
                        // next file; the reader is closed in finally either way.
                        fileReader = new BufferedReader(new FileReader(file));
                        String fontString = fileReader.readLine();//读取第1行
                        if (fontString != null) {
                            // Each .meta's first line is parsed with the same parser used for the
                            // font manager result in onActivityResult.
                            Font f = JsonUtil.getFontByJsonStr(fontString);
                            if (f != null) {
                                File zhFontFile = new File(f.getZhLocalPath());
                                File enFontFile = new File(f.getEnLocalPath());
                                //中文或者英文 只要其中有一个文件是正常的
                                if (zhFontFile.exists() || enFontFile.exists()) {
                                    f.setDownloaded(true);
                                    // The type is set after parsing, so it reflects the folder
                                    // that was scanned and not any value stored in the file.
                                    f.setFromType(fromType);
                                    fontlist.add(f);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeStream(fileReader);
                    }
                }
            }
        }

        return fontlist;

    }

    /**
     * 获取  hifontku 和 sdk 的字体
     *
     * @return
     */
    public List<Font> getSDKLocalFonts() {
        // Passing null selects the SDK folder with type 0; the second call scans the hiFont folder
        // with type 1.
        List<Font> listSDKFonts = getLocalFonts(null);
        List<Font> listHiFonts = getLocalFonts(Constant.HIFONT_FONT_FOLDER);
        List<Font> resultList = new ArrayList<Font>();
        for (Font sdkFont : listSDKFonts) {
            Iterator<Font> iterator = listHiFonts.iterator();
            while (iterator.hasNext()) {
                Font hiFont = iterator.next();
                // Removes from the hiFont list any font whose key matches an SDK font, so the SDK
                // copy wins. Example: SDK keys A and B with hiFont keys B and C give A, B (SDK),
                // C. Fonts with a null key are never treated as duplicates and are all kept.
                if (sdkFont.getFontKey() != null && hiFont.getFontKey() != null && sdkFont.getFontKey().equals(hiFont.getFontKey())) {
                    iterator.remove();
                }
            }
        }
        // SDK fonts come first, followed by the hiFont fonts that are left.
        resultList.addAll(listSDKFonts);
        resultList.addAll(listHiFonts);
        return resultList;
    }
}
