/*
 * Holds a parsed command name and its parameters. The name is null until it is set. There is no
 * setter for the map, so callers fill it through getParameters.
 */
package de.dranevan.ar.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * A command of the web app's command protocol: the command name and the parameters of an
 * "appear://command?key=value" URL. The parameter map is live and never null.
 */
public class Command {

    private String command = null;

    private final Map<String, Object> parameters = new HashMap<String, Object>();

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Map<String, Object> getParameters() {
        return this.parameters;
    }
}
