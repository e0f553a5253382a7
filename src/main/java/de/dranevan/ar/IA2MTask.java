package de.dranevan.ar;

/**
 * Encapsulates a cancellable task.
 */
public interface IA2MTask{

    /**
     * Managers in this package may return null instead of a task, for example for an unknown
     * package key.
     */
    public boolean isCancelled();
    public boolean cancel();
}
