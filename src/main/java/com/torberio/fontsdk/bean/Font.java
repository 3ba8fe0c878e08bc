/*
 * Font data shared by the server list, the local .meta files and the download flow. FontListener
 * and UnzipTask update its state, progress and local paths. Equality and hashing use fontKey
 * alone.
 */
package com.torberio.fontsdk.bean;

/**
 * 字体信息：服务器列表、本地 .meta 与下载状态共用。
 */
public class Font {
	private int fontId;
	/**
	 * The identity of a font: equals, hashCode and every callback id use this key.
	 */
	private String fontKey;
	private String fontName;
	private long fontSize;
	/**
	 * Also the key of the font's Downloader, and its MD5 names the .zip and .meta files.
	 */
	private String downloadUr;
	private String backUpUrl;
	private String thumbnailUrl;
	/**
	 * Used by FontCenter.getThumbnail both as the cache file and as the key for merging requests.
	 */
	private String thumbnailLocalPath;
	private String fontLocalPath;
	/**
	 * Set by UnzipTask to the extracted "-zh.ttf" path, or to "" when the archive had none;
	 * enLocalPath below follows the same rule.
	 */
	private String zhLocalPath;
	private String enLocalPath;
	private String userName;
	private String country;
	private String categoryId;
	private String pkgName;
	private int jumpType;
	private boolean hot;
	private boolean newFont;
	/**
	 * Set to the current time in milliseconds when unzipping finishes.
	 */
	private long downloadDate;
	private int fontSdkSupport;
	private String aliases;
	private String previewText;
	private String previewTextTTFUrl;
	private String fontPreviewImg;
	private String versioncode;
	private String showImg;
	private int fontDownloadCount;
	private String ownImg;
	private String flag;
	private boolean canDownload;
	/**
	 * Changes what getFontState reports, whatever is stored in fontState.
	 */
	private boolean downloaded;
	private int fromType;
	/**
	 * A whole percent from 0 to 100, set by FontListener; it is reset to 0 on cancel and set to
	 * 100 on success.
	 */
	private int downloadProgress;
	/**
	 * Starts as NONE. It is read through getFontState, which can mask it.
	 */
	private FontStatus fontState = FontStatus.NONE;

	/**
	 * 预览图地址，由字体编号拼成
	 */
	public static String getFontPreviewImageUrl(String fontKey) {
		// The key is appended to a fixed prefix, followed by ".png". A null key gives the text
		// "null" in the address.
		return "http://cdn.fonts.example/fontimg/" + fontKey + ".png";
	}

	/**
	 * 已下载的字体为 LOCAL（本次下载完成的为 SUCCESS），否则为下载过程中的状态
	 */
	public FontStatus getFontState() {
		// For example a downloaded font with fontState PAUSE reports LOCAL, one with SUCCESS
		// reports SUCCESS, and a font not downloaded reports fontState unchanged.
		if (downloaded) {
			return fontState == FontStatus.SUCCESS ? FontStatus.SUCCESS : FontStatus.LOCAL;
		}
		return fontState;
	}

	public void setFontState(FontStatus fontState) {
		this.fontState = fontState;
	}

	/**
	 * 把 src 的内容复制到本对象
	 */
	public void copyFont(Font src) {
		// A field-by-field copy that includes the state and progress; the String fields share the
		// same objects as src.
		fontId = src.fontId;
		fontKey = src.fontKey;
		fontName = src.fontName;
		fontSize = src.fontSize;
		downloadUr = src.downloadUr;
		backUpUrl = src.backUpUrl;
		thumbnailUrl = src.thumbnailUrl;
		thumbnailLocalPath = src.thumbnailLocalPath;
		fontLocalPath = src.fontLocalPath;
		zhLocalPath = src.zhLocalPath;
		enLocalPath = src.enLocalPath;
		userName = src.userName;
		country = src.country;
		categoryId = src.categoryId;
		pkgName = src.pkgName;
		jumpType = src.jumpType;
		hot = src.hot;
		newFont = src.newFont;
		downloadDate = src.downloadDate;
		fontSdkSupport = src.fontSdkSupport;
		aliases = src.aliases;
		previewText = src.previewText;
		previewTextTTFUrl = src.previewTextTTFUrl;
		fontPreviewImg = src.fontPreviewImg;
		versioncode = src.versioncode;
		showImg = src.showImg;
		fontDownloadCount = src.fontDownloadCount;
		ownImg = src.ownImg;
		flag = src.flag;
		canDownload = src.canDownload;
		downloaded = src.downloaded;
		fromType = src.fromType;
		downloadProgress = src.downloadProgress;
		fontState = src.fontState;
	}

	public int getFontId() {
		return fontId;
	}

	public void setFontId(int fontId) {
		this.fontId = fontId;
	}

	public String getFontKey() {
		return fontKey;
	}

	public void setFontKey(String fontKey) {
		this.fontKey = fontKey;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public long getFontSize() {
		return fontSize;
	}

	public void setFontSize(long fontSize) {
		this.fontSize = fontSize;
	}

	public String getDownloadUr() {
		return downloadUr;
	}

	public void setDownloadUr(String downloadUr) {
		this.downloadUr = downloadUr;
	}

	public String getBackUpUrl() {
		return backUpUrl;
	}

	public void setBackUpUrl(String backUpUrl) {
		this.backUpUrl = backUpUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailLocalPath() {
		return thumbnailLocalPath;
	}

	public void setThumbnailLocalPath(String thumbnailLocalPath) {
		this.thumbnailLocalPath = thumbnailLocalPath;
	}

	public String getFontLocalPath() {
		return fontLocalPath;
	}

	public void setFontLocalPath(String fontLocalPath) {
		this.fontLocalPath = fontLocalPath;
	}

	public String getZhLocalPath() {
		return zhLocalPath;
	}

	public void setZhLocalPath(String zhLocalPath) {
		this.zhLocalPath = zhLocalPath;
	}

	public String getEnLocalPath() {
		return enLocalPath;
	}

	public void setEnLocalPath(String enLocalPath) {
		this.enLocalPath = enLocalPath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public int getJumpType() {
		return jumpType;
	}

	public void setJumpType(int jumpType) {
		this.jumpType = jumpType;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public boolean isNew() {
		return newFont;
	}

	public void setNew(boolean newFont) {
		this.newFont = newFont;
	}

	public long getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(long downloadDate) {
		this.downloadDate = downloadDate;
	}

	public int getFontSdkSupport() {
		return fontSdkSupport;
	}

	public void setFontSdkSupport(int fontSdkSupport) {
		this.fontSdkSupport = fontSdkSupport;
	}

	public String getAliases() {
		return aliases;
	}

	public void setAliases(String aliases) {
		this.aliases = aliases;
	}

	public String getPreviewText() {
		return previewText;
	}

	public void setPreviewText(String previewText) {
		this.previewText = previewText;
	}

	public String getPreviewTextTTFUrl() {
		return previewTextTTFUrl;
	}

	public void setPreviewTextTTFUrl(String previewTextTTFUrl) {
		this.previewTextTTFUrl = previewTextTTFUrl;
	}

	public void setFontPreviewImg(String fontPreviewImg) {
		this.fontPreviewImg = fontPreviewImg;
	}

	public void setVersioncode(String versioncode) {
		this.versioncode = versioncode;
	}

	public void setShowImg(String showImg) {
		this.showImg = showImg;
	}

	public void setFontDownloadCount(int fontDownloadCount) {
		this.fontDownloadCount = fontDownloadCount;
	}

	public void setOwnImg(String ownImg) {
		this.ownImg = ownImg;
	}

	public String getFlag() {
		return flag;
	}

	public boolean isCanDownload() {
		return canDownload;
	}

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Font)) {
			return false;
		}
		String key = ((Font) o).fontKey;
		return fontKey == null ? key == null : fontKey.equals(key);
	}

	@Override
	public int hashCode() {
		// Hashes the same single field as equals, so equal fonts give equal hashes; a null key
		// hashes to 0.
		return fontKey == null ? 0 : fontKey.hashCode();
	}
}
