import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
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
        server.acceptThread.serverSocket.setSoTimeout(100);
        ProtocolClient alice = join("alice", "Games");
        assertEquals("100:alice|Games", alice.read());
        assertEquals("999:ready", alice.read());
        assertEquals("1000:Title|Text", alice.read());
        assertEquals("220:alice>3", alice.read());
        Thread.sleep(300); // the next accept has failed with a timeout
        assertEquals("100:bob|Games", join("bob", "Games").read());
    }

    ProtocolClient loggedIn(String nick, String room) throws Exception {
        ProtocolClient c = join(nick, room);
        c.expect("220:" + nick + ">");
        return c;
    }

    @Test
    public void refusedLoginsGetTheirNoticeAnd150ThenTheConnectionCloses() throws Exception {
        String[] logins = { "bob|-|Lobby|0|null|3|other", "bob|-|Lobby|0|null|3", "b:ob|-|Lobby|0|null|3|chat1", ">bob|-|Lobby|0|null|3|chat1" };
        String[] notices = { "900:Wrong client version", "900:Bad login data", null, null };
        for (int i = 0; i < logins.length; i++) {
            ProtocolClient c = new ProtocolClient(port);
            c.login(logins[i]);
            if (notices[i] != null) {
                assertEquals(notices[i], c.read());
            }
            assertEquals("150:", c.read());
            assertTrue(c.closed());
        }
    }

    @Test
    public void duplicateNickIsRefusedAndDoesNotJoin() throws Exception {
        ProtocolClient alice = loggedIn("alice", "Lobby");
        ProtocolClient twin = join("alice", "Lobby");
        assertEquals("150:", twin.read());
        assertTrue(twin.closed());
        alice.send("200:Lobby");
        assertEquals("200:alice>3", alice.expect("200:"));
    }

    @Test
    public void duplicateNickReplacesTheOlderClientWhenSet() throws Exception {
        server.replaceDuplicates = true;
        ProtocolClient first = loggedIn("alice", "Lobby");
        ProtocolClient second = loggedIn("alice", "Lobby");
        assertEquals("150:", first.expect("150:"));
        assertTrue(first.closed());
        second.send("200:Lobby");
        assertEquals("200:alice>3", second.expect("200:"));
    }

    @Test
    public void databaseLoginChecksThePasswordField() throws Exception {
        Connection db = DriverManager.getConnection("jdbc:mariadb://localhost:3306/chat?sslMode=disable", "chat", "chat");
        PreparedStatement insert = db.prepareStatement("REPLACE INTO chat_users (username, password, nickname, level) VALUES (?, ?, ?, 0)");
        insert.setString(1, "carol");
        insert.setString(2, "secret");
        insert.setString(3, "carol");
        insert.executeUpdate();
        db.close();
        server.authMode = "db";
        server.dbDriver = "org.mariadb.jdbc.Driver";
        server.dbUrl = "jdbc:mariadb://localhost:3306/chat?sslMode=disable";
        server.dbUser = "chat";
        server.dbPassword = "chat";
        ProtocolClient good = new ProtocolClient(port);
        good.login("carol|-|Lobby|0|secret|3|chat1");
        assertEquals("100:carol|Lobby", good.read());
        ProtocolClient bad = new ProtocolClient(port);
        bad.login("carol|-|Lobby|0|wrong|3|chat1");
        assertEquals("150:", bad.read());
        assertTrue(bad.closed());
    }

    @Test
    public void listsMotdAndInfoAnswerTheClientsRequests() throws Exception {
        ProtocolClient alice = loggedIn("alice", "Lobby");
        ProtocolClient bob = loggedIn("bob", "Lobby");
        bob.send("170:");
        assertEquals("1000:Title|Text", bob.read());
        bob.send("380:");
        assertEquals("380:first", bob.read());
        assertEquals("380:second", bob.read());
        bob.send("300:");
        assertEquals("300:Lobby>0|Games>0|Music>0", bob.read());
        bob.send("200:Lobby");
        assertEquals("200:alice>3|bob>3", bob.read());
        bob.send("260:alice");
        assertTrue(bob.read().startsWith("900:alice is in room Lobby"));
        bob.send("330:Lobby");
        assertEquals("900:Lobby: Welcome - 2 users: alice, bob", bob.read());
        bob.send("460:/who");
        assertEquals("900:Lobby: alice, bob", bob.read());
    }

    @Test
    public void chatLinesReachTheRoomAndPrivateMessagesTheirRecipient() throws Exception {
        ProtocolClient alice = loggedIn("alice", "Lobby");
        ProtocolClient bob = loggedIn("bob", "Lobby");
        alice.expect("220:bob>3");
        bob.send("460:0|0|255|^|hello~3");
        assertEquals("bob>3|0|0|255|^|hello~3", alice.read());
        bob.send("410:alice,nobody|psst");
        assertEquals("420:20|bob|psst", alice.read());
        assertEquals("420:34|nobody", bob.expect("420:"));
    }

    @Test
    public void joiningAndCreatingRoomsMovesTheUserAndTellsBothRooms() throws Exception {
        ProtocolClient alice = loggedIn("alice", "Lobby");
        ProtocolClient bob = loggedIn("bob", "Lobby");
        alice.expect("220:bob>3");
        bob.send("460:/join Games");
        assertEquals("340:Games", bob.expect("340:"));
        assertEquals("240:bob>3", alice.read());
        bob.send("460:/newroom Den|true|pw");
        assertEquals("310:Den>1", alice.read());
        assertEquals("340:Den", bob.expect("340:"));
        bob.send("460:/newroom ");
        bob.send("300:");
        assertEquals("300:Lobby>0|Games>0|Music>0|Den>1", bob.expect("300:"));
        alice.send("460:/join Den|bad");
        assertEquals("420:22", alice.read());
        alice.send("460:/join Den|pw");
        assertEquals("340:Den", alice.read());
        assertEquals("220:alice>3", bob.expect("220:alice"));
        alice.send("460:/join Lobby");
        assertEquals("340:Lobby", alice.expect("340:"));
        bob.send("460:/join Lobby");
        assertEquals("320:Den", alice.expect("320:"));
        assertEquals("320:Den", bob.expect("320:"));
    }

    @Test
    public void theConsoleMutesUnmutesAndSendsNotices() throws Exception {
        ProtocolClient alice = loggedIn("alice", "Lobby");
        ProtocolClient bob = loggedIn("bob", "Lobby");
        alice.expect("220:bob>3");
        server.consoleCommand("mute bob");
        assertEquals("350:", bob.read());
        bob.send("460:0|0|0|unheard~3");
        bob.send("460:/who");
        assertEquals("900:Lobby: alice, bob", bob.read());
        bob.expect("900:Music");
        server.consoleCommand("unmute bob");
        assertEquals("360:", bob.read());
        bob.send("460:0|0|0|heard~3");
        assertEquals("bob>3|0|0|0|heard~3", alice.read());
        assertEquals("bob>3|0|0|0|heard~3", bob.read());
        server.consoleCommand("notice Closing soon");
        assertEquals("610:Closing soon", alice.read());
        assertEquals("610:Closing soon", bob.read());
    }

    @Test
    public void aLeavingUserIsAnnouncedToTheRoom() throws Exception {
        ProtocolClient alice = loggedIn("alice", "Lobby");
        ProtocolClient bob = loggedIn("bob", "Lobby");
        alice.expect("220:bob>3");
        bob.socket.close();
        assertEquals("240:bob>3", alice.read());
        ProtocolClient carol = loggedIn("carol", "Lobby");
        alice.expect("220:carol>3");
        server.findClient("carol").lastActivity = 0;
        server.checkRooms();
        assertEquals("240:carol>3", alice.read());
        assertTrue(carol.closed());
    }

    @Test
    public void loggingWritesReceivedLinesToTheLogFile() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("chatlog").toFile();
        Properties settings = ProtocolClient.settings(ProtocolClient.freePort());
        settings.setProperty("logging", "true");
        settings.setProperty("logFile", new java.io.File(dir, "server").getPath());
        ChatServer logged = new ChatServer(settings);
        try {
            ProtocolClient c = new ProtocolClient(logged.acceptThread.serverSocket.getLocalPort());
            c.login("alice|-|Lobby|0|null|3|chat1");
            c.expect("220:");
            c.send("460:0|0|0|for the record~3");
            java.io.File file = new java.io.File(dir, "server" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".log");
            for (int i = 0; i < 50 && !new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("for the record"); i++) {
                Thread.sleep(100);
            }
            assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("460:0|0|0|for the record~3"));
        } finally {
            logged.acceptThread.serverSocket.close();
        }
        settings.setProperty("logFile", new java.io.File(dir, "missing/server").getPath());
        ChatServer unlogged = new ChatServer(settings);
        try {
            ProtocolClient c = new ProtocolClient(unlogged.acceptThread.serverSocket.getLocalPort());
            c.login("alice|-|Lobby|0|null|3|chat1");
            assertEquals("100:alice|Lobby", c.read());
        } finally {
            unlogged.acceptThread.serverSocket.close();
            new java.io.File(dir, "missing").mkdir();
        }
    }
}
