/*
 * Sends analytics hits as fire-and-forget requests. Content interactions and events are turned
 * into a slash-separated page path and passed to logPageView. Unless the user opted out,
 * logPageView fills a URL template loaded from native code with the package name, a random number
 * and the encoded path, appends the settings manager's query parameters and starts a background
 * reader on it.
 */
package de.dranevan.content;

import android.content.Context;

import de.dranevan.content.utils.StringReaderTask;

import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Random;

public class A2MLogAnalyticsManager implements IAnalyticsManager {

	private static final String LOG_TAG = "MNGR_ANALYTICS_A2MLOG";

	private static final String ANALYTICS_MESSAGE_UNDEFINED = "undefined";
	private static final String URL_ENCODING = "utf-8";

	private String accountId = null;

	public A2MLogAnalyticsManager(Context _context) {

		accountId = _context.getPackageName();
	}

	@Override
	public boolean isOptOut() {

		// Boolean.parseBoolean gives false for null or for anything but "true" in any case, so
		// logging stays on by default. This throws if the library is not initialized.
		return Boolean.parseBoolean(A2MContentLib.instance().getSettingsManager().getUserValue("analytics_optout"));
	}

	@Override
	public boolean logContentInteraction(Content _content,
			String _interactionMode) {

		String contentKey = (_content.getContentKey() == null) ? ANALYTICS_MESSAGE_UNDEFINED : _content.getContentKey();
		String customerKey = (_content.getCustomerKey() == null) ? ANALYTICS_MESSAGE_UNDEFINED : _content.getCustomerKey();
		String deviceLocale = _content.getProperties().get("device_locale");
		String deviceDensity = _content.getProperties().get("device_density");
		String displayProperties = ((deviceLocale == null) ? ANALYTICS_MESSAGE_UNDEFINED : deviceLocale)
				+ ":" + ((deviceDensity == null) ? ANALYTICS_MESSAGE_UNDEFINED : deviceDensity);
		String contentType = (_content.getType() == null) ? ANALYTICS_MESSAGE_UNDEFINED : _content.getType();
		String contentTitle = (_content.getTitle() == null) ? ANALYTICS_MESSAGE_UNDEFINED : _content.getTitle();
		String contentDescription = (_content.getDescription() == null) ? ANALYTICS_MESSAGE_UNDEFINED : _content.getDescription();

		// Missing values become "undefined". For example: key c1, no customer key, locale de, no
		// density, type video, mode open, title T and no description give
		// c1/undefined/de:undefined/video/open/T/undefined.
		return logPageView(_content.getCaller(), "content",
				contentKey + "/" + customerKey + "/" + displayProperties + "/" + contentType + "/" + _interactionMode + "/" + contentTitle + "/" + contentDescription
		);
	}

	@Override
	public boolean logPageView(String _context, String _type, String _pageName) {

		boolean result = true;

		if (!isOptOut()) {

			try {

				String random = String.valueOf(new Random().nextLong());
				// Slashes in the caller become dashes so that it stays one segment; type and page
				// name are used as given.
				String context = (_context == null) ? ANALYTICS_MESSAGE_UNDEFINED : _context.replace("/", "-");

				// URLEncoder turns the slashes into %2F, so the whole path goes in as one encoded
				// value.
				String encodedPath = URLEncoder.encode(
						context + "/" + _type + "/" + _pageName,
						URL_ENCODING
				);

				StringReaderTask readerTask = new StringReaderTask(null);

				String endpoint = MessageFormat.format(ContentLibConstants.ANALYTICS_A2M_LOG_URL, accountId, random, encodedPath);
				endpoint += "&"+ A2MContentLib.instance().getSettingsManager().getAllQueryParameters();

				// Runs asynchronously, so true only means the request was started. An exception
				// before this point makes the method return false.
				readerTask.execute(

						new URL(endpoint)

				);

			} catch (Exception e) {

				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean logEvent(String _context, String _type,
			String _eventName) {

		return logPageView(_context, "event", _type + "/" + _eventName);
	}

	@Override
	public void setOptOut(boolean _optout) {

	}
}
