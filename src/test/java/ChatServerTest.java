import static org.junit.Assert.*;

import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChatServerTest {
    int port;
    ChatServer server;

    @Before
    public void start() throws Exception {
        port = ProtocolClient.freePort();
        server = new ChatServer(ProtocolClient.settings(port));
    }

    @After
    public void stop() throws Exception {
        server.acceptThread.serverSocket.close();
    }

    ProtocolClient join(String nick, String room) throws Exception {
        ProtocolClient c = new ProtocolClient(port);
        c.login(nick + "|-|" + room + "|0|null|3|chat1");
        return c;
    }

    @Test
    public void loginAnswersWithRoomStatusAndInfo() throws Exception {
        ProtocolClient alice = join("alice", "Games");
        assertEquals("100:alice|Games", alice.read());
        assertEquals("999:ready", alice.read());
        assertEquals("1000:Title|Text", alice.read());
        assertEquals("220:alice>3", alice.read());
    }
}
