/*
 * Manages content items by joining a remote repository client, a file downloader and a local
 * database. The remote methods wrap the caller's listener in an adapter that converts each
 * repository response through CrResponseMapper. The update variants also write the results to the
 * database before they report didUpdate, while the request variants only pass the results on.
 * Preview, icon and storable files are found through the content's file maps inside per-content
 * directories from ContentLibConstants. After a successful download the requested versions are
 * recorded as local file versions, and those versions are compared with the file maps and the disk
 * to decide whether an update is needed.
 */
package de.dranevan.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import de.dranevan.content.contentrepository.ContentAccess;
import de.dranevan.content.contentrepository.CrResponse;
import de.dranevan.content.contentrepository.FileAccess;
import de.dranevan.content.db.ContentDbAccess;
import de.dranevan.content.db.DbAccessManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentManager implements IContentManager {
  private static final String LOG_TAG = "A2M_MANAGER_CONTENT";

  /**
   * Set once by a constructor and shared by every method; the file methods all look up the Content
   * through contentDbAccess first.
   */
  protected ContentAccess contentAccess = null;
  protected FileAccess fileAccess = null;
  protected ContentDbAccess contentDbAccess = null;

  private SharedPreferences settings = null;

  /**
   * Uses the three collaborators as given; the context is used only to open the private
   * preferences store.
   */
  public ContentManager(Context context, ContentAccess contentAccess, FileAccess fileAccess, ContentDbAccess contentDbAccess) {
    this.settings = context.getSharedPreferences("A2M_CONTENT_PROPERTIES", Context.MODE_PRIVATE);

    this.contentAccess = contentAccess;
    this.fileAccess = fileAccess;
    this.contentDbAccess = contentDbAccess;
  }

  /**
   * Builds default collaborators itself, with the database access layered on the supplied
   * DbAccessManager.
   */
  public ContentManager(Context context, DbAccessManager dbaManager) {
    this.settings = context.getSharedPreferences("A2M_CONTENT_PROPERTIES", Context.MODE_PRIVATE);

    this.contentAccess = new ContentAccess();
    this.fileAccess = new FileAccess();
    this.contentDbAccess = new ContentDbAccess(dbaManager);
  }

  @Override
  public void cleanup() {
  }

  /**
   * Updating methods
   */

  @Override
  public List<String> getAllContentKeys() {
    // Answered from the database alone, with no remote call.
    return this.contentDbAccess.getAllContentKeys();
  }

  // requests the contents remotely and stores them in the local DB
  @Override
  public IA2MTask updateContentList(List<String> contentKeys, final IUpdateListener listener) {
    // The adapter passes progress on as onProgressUpdate and handles storing when the request
    // finishes.
    return this.contentAccess.requestContentList(contentKeys, new de.dranevan.content.contentrepository.IRequestListener<Content>() {
      @Override
      public void onProgressRequest(Integer current, Integer total) {
        listener.onProgressUpdate(current, total);
      }

      @Override
      public void onFinishRequest(CrResponse crResponse, List<Content> contentList) {
        ContentResponse response = CrResponseMapper.mapToContentResponse(crResponse);
        ContentResponse.Code code = response.getCode();
        boolean didUpdate = false;

        // Only an OK response with at least one item stores anything, one insertOrUpdate per item
        // in list order. For example, OK with three contents gives three writes and didUpdate
        // true, while CANCELLED stores nothing and gives didUpdate false.
        if (code == ContentResponse.Code.OK && contentList.size() > 0) {
          for (int i = 0; i < contentList.size(); i++)
            ContentManager.this.contentDbAccess.insertOrUpdateContent(contentList.get(i));

          didUpdate = true;
        }

        // Called once per finished request with the mapped response, whatever the outcome.
        listener.onFinishUpdate(response, didUpdate);
      }
    });
  }

  /**
   * Local methods
   */

  @Override
  public List<Content> getContentList(List<String> contentKeys) {
    // Reads only the database, so it reflects the last completed update.
    return this.contentDbAccess.getContentList(contentKeys);
  }

  @Override
  public IA2MTask requestContentList(List<String> contentKeys, final IRequestListener<Content> listener) {
    // Same remote call as updateContentList, but nothing is stored: the list is passed through
    // unchanged with the mapped response.
    return this.contentAccess.requestContentList(contentKeys, new de.dranevan.content.contentrepository.IRequestListener<Content>() {
      @Override
      public void onProgressRequest(Integer current, Integer total) {
        listener.onProgressRequest(current, total);
      }

      @Override
      public void onFinishRequest(CrResponse crResponse, List<Content> contentList) {
        ContentResponse response = CrResponseMapper.mapToContentResponse(crResponse);
        listener.onFinishRequest(response, contentList);
      }
    });
  }

  @Override
  public IA2MTask updateContent(String contentKey, final IUpdateListener listener) {
    // Single-key form of updateContentList.
    return this.contentAccess.requestContent(contentKey, new de.dranevan.content.contentrepository.IRequestListener<Content>() {
      @Override
      public void onProgressRequest(Integer current, Integer total) {
        listener.onProgressUpdate(current, total);
      }

      @Override
      public void onFinishRequest(CrResponse crResponse, List<Content> contentList) {
        ContentResponse response = CrResponseMapper.mapToContentResponse(crResponse);
        ContentResponse.Code code = response.getCode();
        boolean didUpdate = false;

        if (code == ContentResponse.Code.OK && contentList.size() > 0) {
          // Only the first returned item is stored; any further items are ignored.
          ContentManager.this.contentDbAccess.insertOrUpdateContent(contentList.get(0));

          didUpdate = true;
        }

        listener.onFinishUpdate(response, didUpdate);
      }
    });
  }

  @Override
  public Content getContent(String contentKey) {
    // Callers in this class treat a null result as content that is not stored locally.
    return contentDbAccess.getContent(contentKey);
  }

  @Override
  public Content getContentWithCustomerKey(String customerKey) {
    // Looks the content up by customer key instead of content key.
    return contentDbAccess.getContentWithCustomerKey(customerKey);
  }

  @Override
  public IA2MTask requestContent(String contentKey, final IRequestListener<Content> listener) {
    // Single-key pass-through; the result list is handed on as received.
    return this.contentAccess.requestContent(contentKey, new de.dranevan.content.contentrepository.IRequestListener<Content>() {
      @Override
      public void onProgressRequest(Integer current, Integer total) {
        listener.onProgressRequest(current, total);
      }

      @Override
      public void onFinishRequest(CrResponse crResponse, List<Content> contentList) {
        ContentResponse response = CrResponseMapper.mapToContentResponse(crResponse);
        listener.onFinishRequest(response, contentList);
      }
    });
  }

  @Override
  public IA2MTask updateContentPreview(String contentKey, IUpdateListener listener) {
    // Unknown content yields null instead of a task, so callers must handle a null return.
    Content content = getContent(contentKey);
    if (content == null) {
      return null;
    }

    // The preview lives in the content's main directory, unlike icons and storables, which have
    // their own directories.
    File contentDir = ContentLibConstants.getContentDir(contentKey, false);

    return updateContentFileMaps(content, new String[]{content.getPreviewKey()}, contentDir, listener);
  }

  @Override
  public Drawable getContentPreview(String contentKey) {
    Content content = getContent(contentKey);
    if (content == null) {
      return null;
    }

    File contentDir = ContentLibConstants.getContentDir(content.getContentKey(), false);
    File previewFile = getContentFile(content, content.getPreviewKey(), contentDir);

    // Null when the preview key has no file map, when the file is not on disk, or when Android
    // cannot decode the file.
    return (previewFile != null && previewFile.exists()) ? Drawable.createFromPath(previewFile.getAbsolutePath()) : null;
  }

  @Override
  public boolean isContentPreviewUpdateNeeded(String contentKey) {
    // Unknown content reports that no update is needed instead of forcing one.
    Content content = getContent(contentKey);
    if (content == null) {
      return false;
    }

    File contentDir = ContentLibConstants.getContentDir(content.getContentKey(), false);

    return isContentFileMapUpdateNeeded(content, content.getPreviewKey(), contentDir);
  }

  @Override
  public IA2MTask updateContentIcons(String contentKey, IUpdateListener listener) {
    Content content = getContent(contentKey);
    if (content == null) {
      return null;
    }

    File contentIconsDir = ContentLibConstants.getContentIconsDir(contentKey, false);

    // Both icon keys are fetched in one task, so a single onFinishUpdate covers the normal and the
    // pressed icon.
    return updateContentFileMaps(content, new String[]{content.getIconKey(), content.getIconPressedKey()}, contentIconsDir, listener);
  }

  @Override
  public Drawable getContentIcon(String contentKey) {
    Content content = getContent(contentKey);
    if (content == null) {
      return null;
    }

    File contentIconsDir = ContentLibConstants.getContentIconsDir(content.getContentKey(), false);
    // Resolved the same way as the preview, but inside the icons directory.
    File iconFile = getContentFile(content, content.getIconKey(), contentIconsDir);
    return (iconFile != null && iconFile.exists()) ? Drawable.createFromPath(iconFile.getAbsolutePath()) : null;
  }

  @Override
  public Drawable getContentIconPressed(String contentKey) {
    Content content = getContent(contentKey);
    if (content == null) {
      return null;
    }

    File contentIconsDir = ContentLibConstants.getContentIconsDir(content.getContentKey(), false);
    File iconPressedFile = getContentFile(content, content.getIconPressedKey(), contentIconsDir);

    return (iconPressedFile != null && iconPressedFile.exists()) ? Drawable.createFromPath(iconPressedFile.getAbsolutePath()) : null;
  }

  @Override
  public boolean isContentIconsUpdateNeeded(String contentKey) {
    Content content = getContent(contentKey);
    if (content == null) {
      return false;
    }

    File contentIconsDir = ContentLibConstants.getContentIconsDir(content.getContentKey(), false);

    // True if either icon is stale; once the normal icon needs an update, the pressed icon is not
    // checked.
    return isContentFileMapUpdateNeeded(content, content.getIconKey(), contentIconsDir)
        || isContentFileMapUpdateNeeded(content, content.getIconPressedKey(), contentIconsDir);
  }

  @Override
  public IA2MTask updateContentStorables(String contentKey, IUpdateListener listener) {
    Content content = getContent(contentKey);
    if (content == null) {
      return null;
    }

    // Stays null when the content lists no storable file keys, so a null return means either
    // unknown content or nothing to download.
    IA2MTask task = null;

    List<String> fileKeys = content.getStorablesFileKeys();

    if (fileKeys.size() > 0) {
      File contentStorablesDir = ContentLibConstants.getContentStorablesDir(contentKey, false);
      task = updateContentFileMaps(content, content.getStorablesFileKeys().toArray(new String[fileKeys.size()]), contentStorablesDir, listener);
    }

    return task;
  }

  @Override
  public Map<String, File> getContentStorables(String contentKey) {
    // Unknown content returns null, but content with no storables or no downloaded files returns
    // an empty map.
    Map<String, File> storables = new HashMap<String, File>();

    Content content = getContent(contentKey);
    if (content == null) {
      return null;
    }

    List<Map<String, String>> storableMaps = content.getStorables();
    if (storableMaps != null) {
      for (int i = 0; i < storableMaps.size(); i++) {
        Map<String, String> map = storableMaps.get(i);
        File contentStorablesDir = ContentLibConstants.getContentStorablesDir(content.getContentKey(), false);
        // Each storable map gives a "file_key" that selects the file map and a "name" that becomes
        // the key in the result.
        File contentStorableFile = getContentFile(content, map.get("file_key"), contentStorablesDir);

        if (contentStorableFile != null && contentStorableFile.exists()) {
          // Only files present on disk are included; if two storables share a name, the later one
          // replaces the earlier one.
          storables.put(map.get("name"), contentStorableFile);
        }
      }
    }

    return storables;
  }

  @Override
  public boolean isContentStorablesUpdateNeeded(String contentKey) {
    Content content = getContent(contentKey);
    if (content == null) {
      return false;
    }

    File contentStorablesDir = ContentLibConstants.getContentStorablesDir(content.getContentKey(), false);
    List<String> fileKeys = content.getStorablesFileKeys();

    // Returns at the first stale key; an empty key list gives false.
    for (String key : fileKeys) {
      if (isContentFileMapUpdateNeeded(content, key, contentStorablesDir)) {

        return true;
      }

    }

    return false;
  }

  @Override
  public boolean bookmarkContent(Content content) {
    // Stores seconds since the epoch as a string, for example 1700000000123 ms becomes
    // "1700000000". This changes the passed Content before it is written.
    content.setTimestamp(Long.valueOf(System.currentTimeMillis() / 1000).toString());
    contentDbAccess.insertOrUpdateContent(content);

    // Always true; the result does not depend on the database write.
    return true;
  }

  @Override
  public boolean unbookmarkContent(Content content) {
    // Deletion is matched on both content key and customer key.
    contentDbAccess.deleteContent(content.getContentKey(), content.getCustomerKey());

    return true;
  }

  @Override
  public IA2MTask storeContent(Content content, IUpdateListener listener) {
    if (content == null) {
      return null;
    } else {
      // Goes through getContent by key, so content that is not yet in the database gets null and
      // nothing is downloaded.
      return updateContentStorables(content.getContentKey(), listener);
    }
  }

  @Override
  public boolean deleteContent(String contentKey) {
    // Deletes by content key alone and always returns true.
    contentDbAccess.deleteContent(contentKey);

    return true;
  }

  @Override
  public void markContentAsFavorite(String contentKey, boolean isFavorite) {
    contentDbAccess.markContentAsFavorite(contentKey, isFavorite);
  }

  @Override
  public boolean isContentMarkedAsFavorite(String contentKey) {
    Content content = getContent(contentKey);

    // Unknown content counts as not a favorite.
    return (content == null) ? false : content.isFavorite();
  }

  /**
   * Downloads the file maps for fileKeys into outputDir and, on success, stores their versions on
   * the content's database record.
   */
  private IA2MTask updateContentFileMaps(final Content content, final String[] fileKeys, final File outputDir, final IUpdateListener listener) {
    // Kept as final because the finish callback uses the same maps to record versions.
    final List<Map<String, String>> requestFileMaps = content.getFileMaps(fileKeys);

    return this.fileAccess.requestFiles(requestFileMaps, outputDir, new de.dranevan.content.contentrepository.IRequestListener<File>() {
      @Override
      public void onProgressRequest(Integer current, Integer total) {
        listener.onProgressUpdate(current, total);
      }

      @Override
      public void onFinishRequest(CrResponse crResponse, List<File> fileList) {
        ContentResponse response = CrResponseMapper.mapToContentResponse(crResponse);
        ContentResponse.Code code = response.getCode();
        boolean didUpdate = false;

        // On success the version of every requested file map is recorded, not only the files in
        // fileList. A non-OK response or an empty or null fileList records nothing.
        if (code == ContentResponse.Code.OK && fileList != null && fileList.size() > 0) {
          // Starts from the versions on the Content read before the download began, or from an
          // empty map if it has none.
          Map<String, String> localFileVersions = content.getLocalFileVersions();

          if (localFileVersions == null) {
            localFileVersions = new HashMap<String, String>();
          }

          for (Map<String, String> requestFileMap : requestFileMaps) {
            // Keyed by the map's "key" with its "version"; a key already present is overwritten.
            localFileVersions.put(requestFileMap.get("key"), requestFileMap.get("version"));
            didUpdate = true;
          }

          // The whole map is written back, so versions recorded earlier for other files, such as
          // icons next to storables, are kept.
          contentDbAccess.updateContentLocalFileVersions(content.getContentKey(), localFileVersions);
        }

        // Called once per finished download; didUpdate is true only when at least one version was
        // recorded.
        listener.onFinishUpdate(response, didUpdate);
      }
    });
  }

  /**
   * Uses the first file map for the key and its "name". The File may not exist yet, so callers
   * check exists(); null means no file map.
   */
  private File getContentFile(Content content, String fileKey, File outputDir) {
    List<Map<String, String>> fileMaps = content.getFileMaps(fileKey);

    return (fileMaps.size() > 0) ? new File(outputDir, fileMaps.get(0).get("name")) : null;
  }

  // an update is needed if a file map exists and the local version is missing, differs or the file is absent
  private boolean isContentFileMapUpdateNeeded(Content content, String fileKey, File outputDir) {
    Map<String, String> localFileVersions = content.getLocalFileVersions();
    // A content with no version map behaves as if this key had never been downloaded.
    String localVersion = (localFileVersions == null) ? null : localFileVersions.get(fileKey);
    List<Map<String, String>> fileMaps = content.getFileMaps(fileKey);

    if (fileMaps.size() > 0) {
      File file = new File(outputDir, fileMaps.get(0).get("name"));

      // For example, with local "3", map "3" and the file present this returns false; with local
      // "2", or no local version, or the file missing, it returns true.
      return !(localVersion != null && fileMaps.get(0).get("version").equals(localVersion) && file.exists());
    }

    // No file map for the key means there is nothing to fetch.
    return false;
  }

}
