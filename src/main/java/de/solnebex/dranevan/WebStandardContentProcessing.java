/*
 * Processing for content opened from inside a page. It loads web content into the given web view
 * when the content's hardware-acceleration flag matches the host activity, sends log messages back
 * to the page's JavaScript, and adds five sound commands played through AudioPlayerManager. Each
 * override tries its own handling or the superclass's first and falls back to the other.
 */
package de.solnebex.dranevan;

import android.app.Activity;
import android.webkit.WebView;

import de.dranevan.ar.AudioPlayerManager;
import de.dranevan.content.handler.CommandContentWrapper;
import de.dranevan.content.handler.WebContentWrapper;

public class WebStandardContentProcessing extends StandardContentProcessing {
	private WebView webView = null;
	
	public WebStandardContentProcessing(Activity activity, WebView webView) {
		super(activity);
		this.webView = webView;
	}

	
	@Override
	protected boolean loadUrl(WebContentWrapper contentWrapper) {
		boolean handled = false;
		// Example: content that wants acceleration inside an HAWebContentActivity gives true ==
		// true and loads in place. The same content inside a plain activity gives true == false
		// and is left to the superclass.
		if ((webView != null) && (contentWrapper.isEnableHardwareAcceleration() == (activity instanceof HAWebContentActivity))) {
			webView.loadUrl(contentWrapper.getUrl());
			handled = true;
		}
		return handled || super.loadUrl(contentWrapper);
	}
	
	@Override
	protected void logMessage(String message) {
		if (webView != null) {
			// Escape the message so it stays inside the single-quoted JavaScript string.
			String escaped = message == null ? null : message.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			// The page gets the message only if it defines handleAppCallbacks. For example, "it's"
			// arrives as 'it\'s', and a null message arrives as the text 'null'.
			webView.loadUrl("javascript:if(typeof handleAppCallbacks == 'function') handleAppCallbacks('"+escaped+"')");
		}
	}
	

	@Override
	public boolean processCommandContent(CommandContentWrapper contentWrapper) {
		// The superclass handles the command first, and the sound functions run only when it
		// declines. An unknown function name returns false.
		boolean handled = super.processCommandContent(contentWrapper);
		
		if (!handled) {
			if ("startSound".equals(contentWrapper.getFunction())) {
				AudioPlayerManager.getInstance(activity, webView).startSound(contentWrapper.getPath());
				handled = true;
			}
		}
		if (!handled) {
			if ("pauseSound".equals(contentWrapper.getFunction())) {
				AudioPlayerManager.getInstance(activity, webView).pauseSound(contentWrapper.getPath());
				handled = true;
			}
		}
		if (!handled) {
			if ("resumeSound".equals(contentWrapper.getFunction())) {
				AudioPlayerManager.getInstance(activity, webView).resumeSound(contentWrapper.getPath());
				handled = true;
			}
		}
		if (!handled) {
			if ("restartSound".equals(contentWrapper.getFunction())) {
				AudioPlayerManager.getInstance(activity, webView).restartSound(contentWrapper.getPath());
				handled = true;
			}
		}
		if (!handled) {
			if ("stopSound".equals(contentWrapper.getFunction())) {
				AudioPlayerManager.getInstance(activity, webView).stopSound(contentWrapper.getPath());
				handled = true;
			}
		}
		
		return handled;
	}
}
