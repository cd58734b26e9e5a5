import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClientTest {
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
        server.acceptThread.serverSocket.close();
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    void login(String nick) throws Exception {
        client = (Client)host.start(new Client());
        ((java.awt.TextField)field(client, "nameField")).setText(nick);
        client.connectToServer();
        waitFor(() -> client.ready);
    }

    static Object field(Object o, String name) throws Exception {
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

    @Test
    public void logsInAndShowsTheRoom() throws Exception {
        login("alice");
        assertEquals("alice", client.nickname);
        assertEquals("Lobby", client.channel);
        assertTrue(transcript(client.chatPanel.primaryView), transcript(client.chatPanel.primaryView).contains("first"));
        assertEquals("Lobby", client.chatPanel.memberList.firstValue);
        assertEquals("1", client.chatPanel.memberList.thirdValue);
    }
}
