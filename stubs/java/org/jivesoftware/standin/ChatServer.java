// Stands in for the app's XMPP chat server, which can't be had here: it keeps every stanza the app sends and every room it joins, so the sending job completes.
package org.jivesoftware.standin;

import org.jivesoftware.smack.packet.Stanza;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
    private static final List<Stanza> SENT = new ArrayList<>();
    private static final Map<String, Long> ROOMS = new LinkedHashMap<>();

    public static synchronized void send(Stanza stanza) {
        SENT.add(stanza);
    }

    /** Joins a group chat, asking for the history since the given time. */
    public static synchronized void join(String roomJid, long since) {
        ROOMS.put(roomJid, since);
    }

    /** Forgets what was sent and joined, as a freshly started chat server would. */
    public static synchronized void clear() {
        SENT.clear();
        ROOMS.clear();
    }

    public static synchronized List<Stanza> getSent() {
        return new ArrayList<>(SENT);
    }

    public static synchronized Map<String, Long> getRooms() {
        return new LinkedHashMap<>(ROOMS);
    }
}
