package de.dranevan.ar.mediaconnector;

import de.dranevan.ar.IA2MTask;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Interface of Media Connector files (content puploads) data representation.
 */
public interface IFileAccess {

    /**
     * Each map needs "name", "url" and numeric "size" entries.
     */
    IA2MTask requestFiles(List<Map<String, String>> files, File directory, IRequestListener<File> requestListener);

}
