/*
 * Holds the metadata of one content package as a serializable bean: title, description, version,
 * release time, tech type settings, the list of file entries and the versions of files already
 * stored locally. Each file entry is a string map identified by its "key" value. getFileMaps
 * resolves keys to entries, and getCoverUrl builds on it to return the cover entry's "url". Only
 * the package key is set by the constructor; the other fields start as null, false or empty
 * collections and are filled through setters.
 */
package de.dranevan.ar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * data class for Content Package which contains Meta Information about downloaded Content that was downloaded from media connector.
 * </p>
 */
public class ContentPackage implements  Serializable {
    public static final String CONTENT_PACKAGE_CONFIG_TECHTYPE_EVVIVO = "evvivo";
    public static final String CONTENT_PACKAGE_CONFIG_TECHTYPE_EVVIVO_PARAM = "desc_file";
    /**
     * Fixed serialization id; changing it makes instances serialized with the old id unreadable
     * into this class.
     */
    private static final long serialVersionUID = 6307273081456448565L;
    private String contentPackageKey = null;
    private String title = null;
    private String descr = null;

    /** Id of file list entry that contains the cover */
    private String coverKey = null;
    /** Id of file list entry that contains binary */
    private String binaryKey = null;
    /** Version of local Files: Map of File Keys to versions, that are saved local on persistence layer */
    private Map<String, String> localFileVersions = new HashMap<String, String>();
    /** Files */
    private List<Map<String, String>> files = new ArrayList<Map<String, String>>();
    private String filesVersion = null;
    private Map<String, String> meta = new HashMap<String, String>();
    private String techType = null;
    /**
     * Configuration Parameters for tech type
     */
    private Map<String, String> techTypeParam = new HashMap<String, String>();
    /**
     * ContentPackageManager compares this string with equals against the stored copy's version to
     * decide whether to rewrite the stored package.
     */
    private String version = null;
    private String releasedAt = null;
    // marks the package as favorite
    private boolean isFavorite = false;

    /**
     * The collections are already initialised, so getFileMaps and getLocalFileVersions work before
     * any setter runs.
     */
    public ContentPackage(String contentPackageKey){
        this.contentPackageKey = contentPackageKey;
    }

    /**
     * Returns null when coverKey is null, when no entry has that key, or when the matching entry
     * has no "url".
     */
    public String getCoverUrl(){
        List<Map<String, String>> coverFileMap = getFileMaps(getCoverKey());
        if(coverFileMap.size() > 0){
            return coverFileMap.get(0).get("url");
        }
        return null;
    }

    /**
     * For each requested key in argument order, scans the entries and adds only the first one
     * whose "key" equals it. Null keys are skipped, keys without a match add nothing, and a key
     * passed twice adds its entry twice. Example: entries [{key:a},{key:b},{key:a}] with keys
     * ("a","x",null) give a one-item list holding the first a entry. The result is never null and
     * is empty when the file list or the key array is null. The returned maps are the same objects
     * held in the file list.
     */
    public List<Map<String, String>> getFileMaps(String...fileKeys){
        List<Map<String, String>> foundFileMaps = new ArrayList<Map<String, String>>();
        List<Map<String, String>> files = getFiles();
        if(files != null && fileKeys != null){
            for(String fileKey : fileKeys){
                if(fileKey != null){
                    // only the first file map with a matching key is taken
                    for(Map<String, String> fileMap : files){
                        // Entries without a "key" value never match, since equals(null) is false.
                        if(fileKey.equals(fileMap.get("key"))){
                            foundFileMaps.add(fileMap);
                            break;
                        }
                    }
                }
            }
        }
        return foundFileMaps;
    }

    /* getters and setters */

    public String getContentPackageKey() {
        return contentPackageKey;
    }

    public void setContentPackageKey(String contentPackageKey) {
        this.contentPackageKey = contentPackageKey;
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

     public String getDescr() {
     return descr;
     }
     public void setDescr(String descr) {
     this.descr = descr;
     }

    public String getBinaryKey() {
        return binaryKey;
    }
    public void setBinaryKey(String binaryKey) {
        this.binaryKey = binaryKey;
    }
    public String getCoverKey() {
        return coverKey;
    }
    public void setCoverKey(String coverKey) {
        this.coverKey = coverKey;
    }
     public List<Map<String, String>> getFiles() {
     return files;
     }
     /**
      * Stored as given; a null list makes getFileMaps return an empty list.
      */
     public void setFiles(List<Map<String, String>> files) {
     this.files = files;
     }
    public String getFilesVersion() {
        return filesVersion;
    }
    public void setFilesVersion(String filesVersion) {
        this.filesVersion = filesVersion;
    }
    /**
     * Returns the live map, which ContentPackageManager updates in place before persisting it.
     */
    public Map<String, String> getLocalFileVersions() {
        return localFileVersions;
    }
    public void setLocalFileVersions(Map<String, String> localFileVersions) {
        this.localFileVersions = localFileVersions;
    }


     public Map<String, String> getMeta() {
     return meta;
     }
     public void setMeta(Map<String, String> meta) {
     this.meta = meta;
     }

     public String getTechType() {
     return techType;
     }
     public void setTechType(String techType) {
     this.techType = techType;
     }
    public String getReleasedAt() {
        return releasedAt;
    }
    public void setReleasedAt(String releasedAt) {
        this.releasedAt = releasedAt;
    }
    public Map<String, String> getTechTypeParam() {
        return techTypeParam;
    }
    public void setTechTypeParam(Map<String, String> techTypeParam) {
        this.techTypeParam = techTypeParam;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }


}
