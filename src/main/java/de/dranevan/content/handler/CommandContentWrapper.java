/*
 * Carries a command's function name, with an optional pattern, path and content package key, from
 * meta to the processing side. It also defines constants for the function values the command may
 * hold.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

public class CommandContentWrapper extends BaseContentWrapper {

    /**
     * Known values for the function field; this class never compares function against them.
     */
    public static final String COMMAND_ARSCREEN = "arscreen";
    public static final String COMMAND_CATALOGLIST = "cataloglist";
    // cmdHandler for music player
    public static final String COMMAND_SOUND_START = "startSound";
    public static final String COMMAND_SOUND_PAUSE = "pauseSound";
    public static final String COMMAND_SOUND_RESUME = "resumeSound";
    public static final String COMMAND_SOUND_STOP = "stopSound";
    public static final String COMMAND_SOUND_RESTART = "restartSound";
    /**
     * Unlike the sound commands, this is the same string as the meta key that is read into path
     * below.
     */
    public static final String COMMAND_SOUND_PATH = "path";


    private String function = null;
    private String pattern = null;
    private String path = null;
    private String contentPackageKey = null;

    public CommandContentWrapper(Content content) {
        super(content);

        // With null content all four fields stay null, and any missing meta key likewise leaves
        // its field null.
        if (content != null) {
            setFunction(content.getMeta().get("function"));
            setPattern(content.getMeta().get("pattern"));
            setPath(content.getMeta().get("path"));
            setContentPackageKey(content.getMeta().get("contentPackageKey"));
        }
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getContentPackageKey() {
        return contentPackageKey;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setContentPackageKey(String contentPackageKey) {
        this.contentPackageKey = contentPackageKey;
    }

}
