package com.lorretor.android.network;

import android.content.Context;
import android.util.Base64;

import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.network.authorization.HeaderAuthorization;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Contains the settings that will be used by the DataRequest for every API call. It also saves the data to disk in order
 * to keep the settings after a restart. To access the singleton instance of the configuration, use
 * DataRequest.getConfig().
 *
 */
public class DataRequestConfiguration implements Serializable {

	/**
	 * Stores the attributes of one Set-Cookie string as name-value pairs; the leading name=value
	 * pair is kept as an ordinary entry.
	 */
	class Cookie implements Serializable {
		HashMap<String, String> mData = new HashMap<String, String>();

		public Cookie (String cookie) {
			String[] data = cookie.split(";");
			for (int i=0; i<data.length; i++) {
				String[] params = data[i].split("=", -1);
				// Attribute names (Expires, Domain, Path...) are kept in lower case; the cookie's own
				// name, the first pair, keeps its case.
				if (i > 0 && params.length > 0) params[0] = params[0].toLowerCase(Locale.US);

				// Values are not trimmed, only names; "a= b" stores " b".
				if (params.length == 2) {
					mData.put(params[0].trim(), params[1]);
				}
				else if (params.length == 1) {
					mData.put(params[0].trim(), "");
				}
				else if (params.length > 2) {
					// Rejoins values containing "=", e.g. "token=ab==" splits into four parts, the
					// trailing empty ones kept, and is rebuilt as "ab==".
					String parameter = "";
					int index = 1;
					while (index < params.length) {
						parameter += params[index] + "=";
						index++;
					}

					// Remove last character.
					if (parameter.endsWith("=")) {
						parameter = parameter.substring(0, parameter.length()-1);
					}

					mData.put(params[0].trim(), parameter);
				}
			}
		}

		/**
		 * Two cookies are equal when domains match and either the paths match or this cookie has
		 * no path; hashCode is not overridden, so use these only in lists.
		 */
		@Override
		public boolean equals (Object cookie) {
			boolean valid = true;

			if (cookie != this) {
				if (cookie instanceof Cookie) {
					Cookie other = (Cookie)cookie;

					if (mData != null) {
						String domain = getDomain();
						String path = mData.get("path");

						boolean domainSame = false;
						try {
							domainSame = domain.equals(other.getDomain());
						}
						catch (Throwable e) {
							// Do nothing.
						}

						if (domainSame) {
							try {
								if (path.equals(other.get("path"))) {
									return valid;
								}
							}
							catch (Throwable e) {
								// A cookie without path matches any path of the same domain.
								return domainSame;
							}
						}
					}
				}
				valid = false;
			}
			
			return valid;
		}

		@Override
		public String toString () {
			String str = "";

			if (mData == null || mData.isEmpty()) {
				return super.toString();
			}
			else {
				Set<String> keys = mData.keySet();
				for (String key: keys) {
					String value = mData.get(key);

					// Key order follows the HashMap, so the header string order is unspecified and
					// ends with "; ".
					str += key;
					if ((value != null && value.length() > 0)) {
						str += "="+value;
					}
					str += "; ";
				}
			}

			return str;
		}

		/**
		 * Indicates if the cookie has expired.
		 * @return True if expired. False otherwise.
		 */
		public boolean isExpired () {
			String expires = mData.get("expires");
			boolean expired = false;

			if (expires != null && expires.length() > 0) {

				try {
					// Only the "EEE, dd-MMM-yyyy HH:mm:ss z" form is parsed, with English day and
					// month names; any other format is treated as not expired.
					Date expiresDate = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US).parse(expires);
					long currentTime = Calendar.getInstance().getTimeInMillis();

					if (currentTime >= expiresDate.getTime()) {
						expired = true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			return expired;
		}

		/**
		 * Gets the domain of the cookie.
		 * @return The domain or null if not available.
		 */
		public String getDomain () {
			return mData.get("domain");
		}

		/**
		 * Gets the path for the cookie domain.
		 * @return The path or null if none.
		 */
		public String getPath () {
			return mData.get("path");
		}

		/**
		 * Gets the value of a cookie.
		 * @param key - The key.
		 * @return The value or null if none.
		 */
		public String get (String key) {
			return mData.get(key);
		}

		public ArrayList<String> getAllKeysWithValue (String value) {
			ArrayList<String> list = new ArrayList<String>();

			for (String key: mData.keySet()) {
				if (value != null && value.equals(mData.get(key))) {
					list.add(key);
				}
			}

			return list;
		}
	}

	/**
	 * File name inside the app's private storage holding the serialized configuration.
	 */
	private static final String DISK_KEY = "__DATA_REQUEST_CONFIG";

	/////////////////////// INSTANCE
	private volatile ArrayList<Cookie> mCookies = new ArrayList<Cookie>();

	private volatile HeaderAuthorization mHeaderAuthorization;
	private volatile String mBaseURL;
	private volatile int mTimeOut;

	/////////////////////// METHODS

	/**
	 * Saves the configuration into the app folder in the disk.
	 */
	public void save () {
		ObjectOutputStream out = null;
		FileOutputStream file = null;
		try {

			// Writes the whole object, cookies included; errors are swallowed so a failed save
			// leaves the old file or none.
			file = GlobalContext.getContext().openFileOutput(DISK_KEY, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(file);
			out.writeObject(this);
		} catch (Throwable e) {
			
		}
		finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable e) {
					// DO NOTHING.
				}
			}
		}
	}

	/**
	 * Adds basic HTTP authentication
	 * @param username - username for auth
	 * @param password - password for auth
	 */
	public void addBasicAuthentication(String username, String password) {
		String userAuth = username + ":" + password;
		// NO_WRAP keeps the encoded value on one line, as a header value requires.
		String encoded64Auth = Base64.encodeToString(userAuth.getBytes(), Base64.NO_WRAP);
		addHeader("Authorization", "Basic " + encoded64Auth);
	}

	/**
	 * If the connection header contains the header in question
	 * @param headerName - header name
	 * @return boolean - if connection contains the header
	 */
	public boolean hasHeader(String headerName) {
		// Creates an empty header authorization as a side effect when none exists.
		return getHeaderAuthorization().has(headerName);
	}


	public void removeHeader(String headerName) {
		getHeaderAuthorization().removeHeader(headerName);
		save();
	}

	/**
	 * Adds the cookie stored for the given domain as a header.
	 * @param domain - The domain to obtain the cookies for.
	 */
	public void addCookieWithDomain (String domain) {
		Cookie cookie = getCookieWithDomain(domain);
		if (cookie != null) {
			addHeader("Cookie", cookie.toString());
		}
	}

	public void clearCookies () {
		// The list may be null after clear(), hence the check.
		if (mCookies != null) mCookies.clear();
		removeHeader("Cookie");
	}

	/**
	 * Sets all header information to a connection.
	 * @param connection - The connection to connection.
	 */
	public void updateConnection(URLConnection connection) {

		if (mHeaderAuthorization != null) {
			for (int i=0; i<mHeaderAuthorization.size(); i++) {
				String key = mHeaderAuthorization.getKeyAt(i);
				// Ignore content-type.
				if (!key.equals("Content-Type")) {
					connection.setRequestProperty(key, mHeaderAuthorization.getValueAt(i));
				}
			}
		}
	}

	/**
	 * Restores the object saved into the disk. The call ends with a callback.
	 * @param callback - The callback to be invoked when the restore event is done.
	 */
	public void restore (final OnRestore callback) {
		final DataRequestConfiguration data = this;

		boolean result = true;

		ObjectInputStream inputStream = null;
		FileInputStream file = null;
		try {

			file = GlobalContext.getContext().openFileInput(DISK_KEY);
			inputStream = new ObjectInputStream(file);

			// Restore the data
			DataRequestConfiguration obj = (DataRequestConfiguration)(inputStream.readObject());
			data.mBaseURL = obj.mBaseURL;
			data.mHeaderAuthorization = obj.mHeaderAuthorization;
			data.mTimeOut = obj.mTimeOut;
			data.mCookies = obj.mCookies;
		} catch (Throwable e) {
			result = false;
		}
		finally {
			if (file != null) {
				try {
					file.close();
				} catch (Throwable e) {
					// DO NOTHING.
				}
			}
		}

		// Called on the calling thread; false means the file was missing or unreadable and the
		// fields are unchanged.
		callback.onRestore(result);
	}

	/**
	 * Clear all the data stored in the memory.
	 */
	public void clear () {
		try {
			GlobalContext.getContext().deleteFile(DISK_KEY);
		} catch (Throwable e1) {
			// If the file does not exists or something goes wrong while deleting.
		}

		// Cookies become null here; addCookie recreates the list but isCookieWithDomainExpired
		// expects it non-null.
		mCookies = null;
		mBaseURL = null;
		mHeaderAuthorization = null;
		mTimeOut = 0;
	}

	/**
	 * Adds the domain to be used for the base domain. Every call done using the library will be sent to this domain.
	 * @param domain - The domain. If the domain starts with HTTP or WWW, it will be used as-is. If not, the library
	 *               will append this host to every call automatically.
	 * @return The DataRequest Configuration instance
	 */
	public DataRequestConfiguration setBaseURL(String domain) {
		// Every setter saves immediately, so each call writes the whole file.
		mBaseURL = domain;
		save();
		return this;
	}

	/**
	 * Sets the global header authorization used for all API call.
	 * @param auth - The Headerauthorization.
	 * @return The DataRequest Configuration instance
	 */
	public DataRequestConfiguration setHeader(HeaderAuthorization auth) {
		mHeaderAuthorization = auth;
		save();
		return this;
	}

	/**
	 * Adds a header to the header authorization.
	 * @param header - The header
	 * @param value - The value.
	 * @return The DataRequest Configuration instance
	 */
	public DataRequestConfiguration addHeader(String header, String value) {
		getHeaderAuthorization().addHeader(header, value);
		save();
		return this;
	}

	/**
	 * Sets the timeout used by the connection.
	 * @param timeMS - The time in MS.
	 * @return The DataRequest Configuration instance
	 */
	public DataRequestConfiguration setTimeout(int timeMS) {
		mTimeOut = timeMS;
		save();
		return this;
	}

	/**
	 * Indicates if a cookie in the current configuration is expired.
	 * @param domain - The domain of the cookie.
	 * @return True if the cookie has already expired. False otherwise.
	 */
	public boolean isCookieWithDomainExpired (String domain) {
		// Without a Cookie header everything counts as expired; with one, an unknown domain counts
		// as not expired.
		boolean expired = true;
		if (hasSetCookies()) {
			expired = false;
			Cookie cookie = null;

			for (Cookie c:mCookies) {
				// A cookie without a domain attribute matches no domain.
				if (c.getDomain() != null && c.getDomain().equals(domain)) {
					cookie = c;
					expired = cookie.isExpired();
					break;
				}
			}

			// In case that the cookie has expired, remove it from the configuration.
			if (expired && cookie != null) {
				if (mCookies != null) {
					mCookies.remove(cookie);
				}

				removeHeader("Cookie");
			}
		}
		return expired;
	}

	/**
	 * Gets a cookie from the current configuration.
	 * @param domain - The domain of the cookie.
	 * @return A cookie instance or null if not available.
	 */
	public Cookie getCookieWithDomain (String domain) {
		Cookie cookie = null;

		if (mCookies != null) {
			for (Cookie c:mCookies) {
				if (c.getDomain() != null && c.getDomain().equals(domain)) {
					cookie = c;
					break;
				}
			}
		}

		return cookie;
	}

	public String getCookieStringForDomain(String domain) {
		String cookieString = "";
		Cookie cookie = null;
		if (mCookies != null) {
			for (Cookie c:mCookies) {
				// Matches by substring, so a stored "example.com" also matches "api.example.com"
				// in the given domain.
				if (c.getDomain() != null && domain.contains(c.getDomain())) {
					cookie = c;
					break;
				}
			}
			if (cookie != null) cookieString = cookie.toString();
		}
		return cookieString;
	}

	/**
	 * Indicates if the configuration has a cookie header set.
	 * @return True if the configuration has a cookie header. False otherwise.
	 */
	public boolean hasSetCookies () {
		return hasHeader("Cookie");
	}

	/**
	 * Adds a cookie to the current configuration.
	 * @param cookie - The cookie string as was received during the API call.
	 */
	public void addCookie (String cookie) {
		if (cookie != null && cookie.length() > 0) {
			// Only persistent cookies are kept (an Expires attribute in any case); any string
			// containing "deleted" is skipped, and nothing is saved to disk here.
			if (!cookie.contains("deleted") && cookie.toLowerCase(Locale.US).contains("expires")) {
				Cookie c = new Cookie (cookie);

				if (mCookies == null) {
					mCookies = new ArrayList<Cookie>();
				}

				// The cookie equal depends on the path and domain, so it will replace the old cookie.
				mCookies.remove(c);
				mCookies.add(c);
			}
		}
	}

	/**
	 * Gets the base domain used by the library.
	 * @return The base domain.
	 */
	public String getBaseURL() {
		return mBaseURL;
	}

	/**
	 * Gets the header authorization.
	 * @return A HeaderAuthorization instance.
	 */
	public HeaderAuthorization getHeaderAuthorization() {
		if (mHeaderAuthorization == null) {
			mHeaderAuthorization = new HeaderAuthorization();
		}
		return mHeaderAuthorization;
	}

	/**
	 * The timeout used by the API calls.
	 * @return The timeout in MS.
	 */
	public int getTimeout() {
		return mTimeOut;
	}

	/**
	 * Interface to be used as callback.
	 *
	 */
	public interface OnRestore {
		public void onRestore(boolean ok);
	}
}
