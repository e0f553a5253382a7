/*
 * Serializable value object describing one content item, with helpers that resolve file records by
 * key. Files are maps that carry a "key" and a "url". The preview, icon and pressed-icon keys
 * point into that list, and each of those helpers goes through getFileMaps to find them. Storables
 * are maps whose "file_key" entries are collected by getStorablesFileKeys.
 */
package de.dranevan.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Content implements Serializable {

	/**
	 * auto generated
	 */
	private static final long serialVersionUID = -4571720264396905187L;

	/*
	 * our main content object
	 * --------------------------------------------------------------------------------
	 */

	private String contentKey = null;
	private String customerKey = null;
	private String title = null;
	private String description = null;
	private String type = null;
	private String previewKey = null;
	/**
	 * Collections start empty rather than null, but the setters accept null, which getFileMaps and
	 * getStorablesFileKeys treat as empty.
	 */
	private List<Map<String, String>> files = new ArrayList<Map<String, String>>();
	private String filesVersion = null;
	/**
	 * Boxed, so null means no size was given.
	 */
	private Integer totalSize = null;
	private Map<String, String> localFileVersions = new HashMap<String, String>();
	private String filesLocalVersion = null;
	/**
	 * The analytics manager reads "device_locale" and "device_density" from this map.
	 */
	private Map<String, String> properties = new HashMap<String, String>();
	private Map<String, String> meta = new HashMap<String, String>();
	private List<Map<String, String>> storables = new ArrayList<Map<String, String>>();
	private boolean isBookmarkable = false;
	private String version = null;
	private String iconKey = null;
	private String iconPressedKey = null;
	private String timestamp = null;

	private boolean isFavorite = false;
	/**
	 * Sent by the analytics manager as the context part of a content hit, with slashes turned into
	 * dashes.
	 */
	private String caller = null;

	public Content() {
		// default
	}

	public Content(String _contentKey) {

		this.contentKey = _contentKey;
	}

	/**
	 * Null when the preview key is unset, when no file has that key, or when the matching file has
	 * no "url".
	 */
	public String getPreviewUrl() {

		List<Map<String, String>> previewFiles = getFileMaps(getPreviewKey());

		return (previewFiles.size() > 0) ? previewFiles.get(0).get("url") : null;
	}

	/**
	 * Holds up to two entries, "icon" and "icon_pressed", each only if a file matches; the map is
	 * empty when neither does.
	 */
	public Map<String, String> getIconUrls() {

		Map<String, String> result = new HashMap<String, String>();

		List<Map<String, String>> iconFiles = getFileMaps(getIconKey());

		if (iconFiles.size() > 0) {

			result.put("icon", iconFiles.get(0).get("url"));
		}

		List<Map<String, String>> iconPressedFiles = getFileMaps(getIconPressedKey());

		if (iconPressedFiles.size() > 0) {

			result.put("icon_pressed", iconPressedFiles.get(0).get("url"));
		}

		return result;
	}

	/**
	 * Entries without "file_key" are skipped, and a null storables list gives an empty result.
	 */
	public List<String> getStorablesFileKeys() {

		List<String> result = new ArrayList<String>();

		if (getStorables() != null) {

			for (Map<String, String> storable : getStorables()) {

				String fileKey = storable.get("file_key");

				if (fileKey != null) {

					result.add(fileKey);
				}
			}
		}

		return result;
	}

	/**
	 * Keys are resolved in the order given. Null and unmatched keys add nothing, and a repeated
	 * key adds the same file twice. For example, with files a1 (key a), b (key b) and a2 (key a),
	 * the keys (b, a, null, c) give [b, a1].
	 */
	public List<Map<String, String>> getFileMaps(String... _fileKeys) {

		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		List<Map<String, String>> contentFiles = getFiles();

		if (contentFiles != null && _fileKeys != null) {

			for (String key : _fileKeys) {

				if (key != null) {

					// only the first file with a matching key is taken
					for (Map<String, String> file : contentFiles) {

						// Calling equals on the key rather than on the file's value means files
						// without a "key" entry are skipped instead of failing.
						if (key.equals(file.get("key"))) {

							result.add(file);

							break;
						}
					}
				}
			}
		}

		return result;
	}

	/*
	 * standard getters and setters
	 * --------------------------------------------------------------------------------
	 */

	public String getContentKey() {
		return contentKey;
	}

	public void setContentKey(String contentKey) {
		this.contentKey = contentKey;
	}

	public String getCustomerKey() {
		return customerKey;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPreviewKey() {
		return previewKey;
	}

	public void setPreviewKey(String previewKey) {
		this.previewKey = previewKey;
	}

	public List<Map<String, String>> getFiles() {
		return files;
	}

	public void setFiles(List<Map<String, String>> files) {
		this.files = files;
	}

	public String getFilesVersion() {
		return filesVersion;
	}

	public void setFilesVersion(String filesVersion) {
		this.filesVersion = filesVersion;
	}

	public Integer getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Integer totalSize) {
		this.totalSize = totalSize;
	}

	public Map<String, String> getLocalFileVersions() {
		return localFileVersions;
	}

	public void setLocalFileVersions(Map<String, String> localFileVersions) {
		this.localFileVersions = localFileVersions;
	}

	public String getFilesLocalVersion() {
		return filesLocalVersion;
	}

	public void setFilesLocalVersion(String filesLocalVersion) {
		this.filesLocalVersion = filesLocalVersion;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public Map<String, String> getMeta() {
		return meta;
	}

	public void setMeta(Map<String, String> meta) {
		this.meta = meta;
	}

	public List<Map<String, String>> getStorables() {
		return storables;
	}

	public void setStorables(List<Map<String, String>> storables) {
		this.storables = storables;
	}

	public boolean isBookmarkable() {
		return isBookmarkable;
	}

	public void setIsBookmarkable(boolean isBookmarkable) {
		this.isBookmarkable = isBookmarkable;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getIconPressedKey() {
		return iconPressedKey;
	}

	public void setIconPressedKey(String iconPressedKey) {
		this.iconPressedKey = iconPressedKey;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

}
