// Stand-in for the MMS download library's exception (app.mms.download.core), which is not part of this app.
package app.mms.download.core;

public class DownloadException extends Exception {
	public DownloadException(String message) {
		super(message);
	}
}
