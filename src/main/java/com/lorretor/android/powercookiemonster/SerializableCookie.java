/*
 * Makes an HttpClient cookie Java-serializable by writing its fields by hand. The wrapped cookie
 * is transient, so writeObject streams the name, value, comment, domain, expiry date, path,
 * version and secure flag, and readObject reads them back in that order into a new
 * BasicClientCookie. getCookie returns the rebuilt cookie when one exists and the constructor's
 * cookie otherwise, so writeObject goes through it to also work on a deserialized instance.
 */
package com.lorretor.android.powercookiemonster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Serializable wrapper around an HttpClient cookie. After deserialization the
 * restored cookie is held as a BasicClientCookie.
 */

public class SerializableCookie implements Serializable {
	 private static final long serialVersionUID = 6374381828722046732L;

    /**
     * Stays null after deserialization, because readObject cannot assign a final field;
     * clientCookie takes its place.
     */
    private final transient Cookie cookie;
    private transient BasicClientCookie clientCookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // A restored cookie is held in clientCookie only.
        Cookie cookie = getCookie();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeObject(cookie.getPath());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.isSecure());
    }

    /**
     * Must read in exactly the order writeObject wrote; any mismatch makes a cast fail or shifts
     * every later field.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String)in.readObject();
        String value = (String)in.readObject();
        clientCookie = new BasicClientCookie(name, value);
        clientCookie.setComment((String)in.readObject());
        clientCookie.setDomain((String)in.readObject());
        clientCookie.setExpiryDate((Date)in.readObject());
        clientCookie.setPath((String)in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
    }
}
