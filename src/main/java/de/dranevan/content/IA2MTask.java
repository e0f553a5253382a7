/*
 * Handle for a running request that lets callers check or request cancellation.
 */
package de.dranevan.content;

public interface IA2MTask {

	public boolean isCancelled();
	
	public boolean cancel();

}
