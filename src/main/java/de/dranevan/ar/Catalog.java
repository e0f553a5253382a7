/*
 * Holds one catalog's data in plain settable fields. Its files are string maps found by their
 * "key" entry, and the cover is the file whose key equals coverKey. The getters hand out the live
 * maps and lists, so changes made through them change the catalog itself.
 */
package de.dranevan.ar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * data class for a Catalog, a group of content packages, as delivered by the media connector.
 * </p>
 */
public class Catalog implements Serializable {

    /**
     * Kept explicit, so the serialized form does not depend on a computed default and stays
     * readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String catalogKey = null;
    private String version = null;
    private String title = null;
    private String description = null;
    /** Id of file list entry that contains the cover */
    private String coverKey = null;
    private int order = 0;
    private String timestamp = null;
    /** Version of local Files: Map of File Keys to versions, that are saved local on persistence layer */
    private Map<String, String> localFileVersions = new HashMap<String, String>();
    /** Files */
    private List<Map<String, String>> files = new ArrayList<Map<String, String>>();
    private String filesVersion = null;
    /**
     * Free-form extra values; the map starts empty, but setMeta may replace it with any map,
     * including null.
     */
    private Map<String, String> meta = new HashMap<String, String>();

    /**
     * Returns the "url" of the first file map whose "key" equals coverKey, else null.
     */
    public String getCoverUrl() {
        // Passes a single key, so the list holds at most one map. A null coverKey is skipped by
        // getFileMaps, which gives an empty list and so null here.
        List<Map<String, String>> coverFileMap = getFileMaps(getCoverKey());
        if (coverFileMap.size() > 0) {
            // The found map may have no "url" entry, in which case null is returned as well.
            return coverFileMap.get(0).get("url");
        }
        return null;
    }

    /**
     * Never returns null. The result follows the order of fileKeys, with at most one map per key.
     * Null or unknown keys are skipped.
     */
    public List<Map<String, String>> getFileMaps(String... fileKeys) {
        List<Map<String, String>> foundFileMaps = new ArrayList<Map<String, String>>();
        // After setFiles(null), or with a null varargs array, the result is the empty list rather
        // than an exception.
        if (files != null && fileKeys != null) {
            for (String fileKey : fileKeys) {
                if (fileKey != null) {
                    for (Map<String, String> fileMap : files) {
                        // Calling fileKey.equals means maps without a "key" entry never match.
                        // Example: files with keys a, b, a and the arguments (b, a, x) give [the b
                        // map, the first a map]; x finds nothing and adds nothing.
                        if (fileKey.equals(fileMap.get("key"))) {
                            foundFileMaps.add(fileMap);
                            // Stopping at the first match means a key found twice in files is
                            // returned once per argument. A key passed twice as an argument is
                            // still returned twice.
                            break;
                        }
                    }
                }
            }
        }
        return foundFileMaps;
    }

    /* getters and setters */

    public String getCatalogKey() {
        return catalogKey;
    }

    public void setCatalogKey(String catalogKey) {
        this.catalogKey = catalogKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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

    public String getCoverKey() {
        return coverKey;
    }

    public void setCoverKey(String coverKey) {
        this.coverKey = coverKey;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the live map rather than a copy, so entries put through it are stored on this
     * catalog.
     */
    public Map<String, String> getLocalFileVersions() {
        return localFileVersions;
    }

    public void setLocalFileVersions(Map<String, String> localFileVersions) {
        this.localFileVersions = localFileVersions;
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

    public Map<String, String> getMeta() {
        return meta;
    }

    public void setMeta(Map<String, String> meta) {
        this.meta = meta;
    }
}
