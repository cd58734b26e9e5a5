/*
 * Gives each test a ChatServer on a free port and an AppletHost whose port parameter points the
 * Client applet at it. Helpers log the applet in, add a second user through ProtocolClient, and
 * act on the chat panel's user list by reading and setting its fields directly. Waits poll for up
 * to ten seconds rather than sleeping for a fixed time.
 */
import static org.junit.Assert.*;

import java.awt.Event;
import org.junit.After;
import org.junit.Before;

// Starts a ChatServer and hosts the real Client applet against it.
abstract class ChatAppletTest {
    int port;
    ChatServer server;
    AppletHost host;
    Client client;

    @Before
    public void start() throws Exception {
        port = ProtocolClient.freePort();
        server = new ChatServer(ProtocolClient.settings(port));
        host = new AppletHost();
        host.params.put("port", String.valueOf(port));
        host.params.put("embedded", "yes");
    }

    @After
    public void stop() throws Exception {
        if (client != null) {
            client.stop();
        }
        host.close();
        // Closing the listening socket frees the port for the next test.
        server.acceptThread.serverSocket.close();
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // 200 polls spaced 50 ms apart allow about ten seconds before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    void login(String nick) throws Exception {
        client = (Client)host.start(new Client());
        type((java.awt.TextField)field(client, "nameField"), nick);
        client.connectToServer();
        // Waits until the applet's ready flag turns true.
        waitFor(() -> client.ready);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, and setAccessible makes
        // non-public fields readable.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String transcript(ChatView view) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < view.entries.size(); i++) {
            all.append(((ChatLine)view.entries.elementAt(i)).text).append('\n');
        }
        return all.toString();
    }

    ProtocolClient bob() throws Exception {
        ProtocolClient bob = new ProtocolClient(port);
        // The expected "bob>4" is the name>roomId form made by ChatServer.entry.
        bob.login("bob|-|Lobby|0|null|4|chat1");
        bob.expect("220:bob>4");
        // Also waits until the user list shows bob and its last line has a positive span.
        waitFor(() -> transcript(client.chatPanel.secondaryView).contains("(4) bob")
                && ((ChatLine)client.chatPanel.secondaryView.entries.lastElement()).span > 0);
        return bob;
    }

    void click(String button) throws Exception {
        client.chatPanel.handleEvent(new Event(field(client.chatPanel, button), Event.ACTION_EVENT, null));
    }

    void select(String line) {
        ChatView list = client.chatPanel.secondaryView;
        for (int i = 0; i < list.entries.size(); i++) {
            if (((ChatLine)list.entries.elementAt(i)).text.equals(line)) {
                list.clearSelection();
                // Sets the selection state directly, with no mouse event.
                list.setEntrySelected(i, 1);
                list.selectedIndex = i;
                list.selectedCount = 1;
                return;
            }
        }
        fail(line + " not in " + transcript(list));
    }

    void mouseDown(String line, int clicks) {
        ChatView list = client.chatPanel.secondaryView;
        for (int i = 0; i < list.entries.size(); i++) {
            ChatLine entry = (ChatLine)list.entries.elementAt(i);
            if (entry.text.equals(line)) {
                Event e = new Event(list, Event.MOUSE_DOWN, null);
                e.clickCount = clicks;
                // Aims 10 pixels in and two above the entry's top, less the view's scroll offset,
                // so the point is given in view coordinates.
                list.mouseDown(e, 10, entry.top - 2 - list.scrollOffset);
                return;
            }
        }
        fail(line + " not in " + transcript(list));
    }

    // Clicks a button whose dialog is modal; returns the dialog once it shows.
    Thread modal;

    <T extends java.awt.Window> T openModal(String button, Class<T> type) throws Exception {
        // The click runs on its own thread because showing a modal dialog blocks the caller until
        // the dialog closes, while the test thread waits for the window to appear.
        modal = new Thread(() -> {
            try {
                click(button);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        modal.start();
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    static <T> T shown(Class<T> type) {
        // Scans every window of the application and returns the first showing one of the given
        // type.
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    // Types into a field of a shown window on the event thread, as a user would.
    static void type(java.awt.TextComponent field, String text) throws Exception {
        // invokeAndWait sets the text on the event thread and returns only once it is done.
        java.awt.EventQueue.invokeAndWait(() -> field.setText(text));
    }
}
