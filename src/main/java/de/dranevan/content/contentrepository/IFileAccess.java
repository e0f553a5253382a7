/*
 * Declares a file download request into a directory that returns a task handle and reports through
 * an IRequestListener.
 */
package de.dranevan.content.contentrepository;

import de.dranevan.content.IA2MTask;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IFileAccess {

    public IA2MTask requestFiles(List<Map<String, String>> items, File downloadPath, IRequestListener<File> listener);

}
