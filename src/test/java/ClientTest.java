import static org.junit.Assert.*;

import java.awt.Event;
import org.junit.Test;

public class ClientTest extends ChatAppletTest {
    @Test
    public void logsInAndShowsTheRoom() throws Exception {
        login("alice");
        assertEquals("alice", client.nickname);
        assertEquals("Lobby", client.channel);
        assertTrue(transcript(client.chatPanel.primaryView), transcript(client.chatPanel.primaryView).contains("first"));
        assertEquals("Lobby", client.chatPanel.memberList.firstValue);
        assertEquals("1", client.chatPanel.memberList.thirdValue);
    }

    @Test
    public void blankNickIsNotSentToTheServer() throws Exception {
        client = (Client)host.start(new Client());
        type((java.awt.TextField)field(client, "nameField"), "   ");
        client.connectToServer();
        assertNull(field(client, "socket"));
    }

    @Test
    public void refusedLoginOpensTheRedirectPage() throws Exception {
        ProtocolClient twin = new ProtocolClient(port);
        twin.login("alice|-|Lobby|0|null|3|chat1");
        twin.expect("220:");
        client = (Client)host.start(new Client());
        type((java.awt.TextField)field(client, "nameField"), "alice");
        client.connectToServer();
        waitFor(() -> host.shown.contains(host.base.toString()));
    }

    @Test
    public void chatLinesGoOutWithEnterAndComeInWithNickColour() throws Exception {
        login("alice");
        ProtocolClient bob = bob();
        client.chatPanel.handleEvent(new Event(client.chatPanel.inputField, Event.ACTION_EVENT, "hello there"));
        assertEquals("alice>0|0|0|0|hello there~0", bob.expect("alice"));
        bob.send("460:255|0|0|see http://localhost/ now~4");
        waitFor(() -> transcript(client.chatPanel.primaryView).contains("bob>4|255|0|0|see"));
        ChatLine line = (ChatLine)client.chatPanel.primaryView.entries.lastElement();
        assertEquals(4, line.colorIndex);
        assertEquals(1, line.linkCount);
    }

    @Test
    public void threeLinesWithinASecondDisconnect() throws Exception {
        login("alice");
        for (int i = 0; i < 3; i++) {
            client.chatPanel.handleEvent(new Event(client.chatPanel.inputField, Event.ACTION_EVENT, "line " + i));
        }
        waitFor(() -> !client.connected);
        assertNull(field(client, "socket"));
    }

    @Test
    public void usersAndRoomsTabsJoinAndInfo() throws Exception {
        login("alice");
        ProtocolClient bob = bob();
        assertEquals("(0) alice\n(4) bob\n", transcript(client.chatPanel.secondaryView));
        bob.send("460:/newroom Den|true|pw");
        waitFor(() -> client.chatPanel.contacts.size() == 4);
        click("roomsButton");
        assertEquals("[open]   Lobby\n[open]   Games\n[open]   Music\n[locked] Den\n", transcript(client.chatPanel.secondaryView));
        select("[open]   Games");
        click("roomInfoButton");
        waitFor(() -> transcript(client.chatPanel.primaryView).contains("Games: Games talk - 0 users"));
        click("joinRoomButton");
        waitFor(() -> client.channel.equals("Games"));
        assertEquals("Games", client.chatPanel.memberList.firstValue);
        click("roomsButton");
        select("[locked] Den");
        click("joinRoomButton");
        assertNotNull(client.chatPanel.profileWindow);
        type(client.chatPanel.profileWindow.passwordField, "pw");
        client.chatPanel.profileWindow.okButton.dispatchEvent(new java.awt.event.ActionEvent(client.chatPanel.profileWindow.okButton, 1001, ""));
        waitFor(() -> client.channel.equals("Den"));
        click("usersButton");
        waitFor(() -> transcript(client.chatPanel.secondaryView).contains("bob"));
        select("(4) bob");
        click("userInfoButton");
        waitFor(() -> transcript(client.chatPanel.primaryView).contains("bob is in room Den"));
        click("refreshButton");
        waitFor(() -> transcript(client.chatPanel.primaryView).contains("Den: bob, alice"));
        click("roomsButton");
        client.chatPanel.handleEvent(new Event(client.chatPanel.inputField, Event.ACTION_EVENT, "/join Lobby"));
        bob.send("460:/join Lobby");
        waitFor(() -> client.chatPanel.contacts.size() == 3);
        assertEquals("[open]   Lobby\n[open]   Games\n[open]   Music\n", transcript(client.chatPanel.secondaryView));
    }

    @Test
    public void privateMessagesOpenAWindowAndGoBack() throws Exception {
        login("alice");
        ProtocolClient bob = bob();
        bob.send("410:alice|psst");
        waitFor(() -> client.windows.size() == 1);
        WhisperDialog window = (WhisperDialog)client.windows.elementAt(0);
        assertEquals("bob", window.targetName);
        waitFor(() -> window.outputArea.getText().contains("Private message from bob: psst"));
        java.awt.EventQueue.invokeAndWait(() -> {
            window.inputField.setText("back at you");
            window.handleEvent(new Event(window.sendButton, Event.ACTION_EVENT, null));
        });
        assertEquals(window.outputArea.getText(), "420:20|alice|back at you", bob.expect("420:"));
        assertTrue(window.outputArea.getText().contains("Private message to bob: back at you"));
        ProtocolClient carol = new ProtocolClient(port);
        carol.login("carol|-|Lobby|0|null|4|chat1");
        carol.send("410:alice|hi");
        waitFor(() -> client.windows.size() == 2);
        client.handleMessage("240:alice>0|carol");
        assertEquals(1, client.windows.size());
        window.handleEvent(new Event(window.ignoreButton, Event.ACTION_EVENT, null));
        assertTrue(client.chatPanel.ignored.contains("bob"));
        assertEquals(0, client.windows.size());
        bob.send("410:alice|again");
        bob.send("200:Lobby");
        bob.expect("200:");
        Thread.sleep(300);
        assertEquals(0, client.windows.size());
    }

    @Test
    public void floatEmbedClearHelpAndExit() throws Exception {
        login("alice");
        click("toggleButton");
        assertFalse(client.standalone);
        assertTrue(client.frame.isShowing());
        client.frame.postEvent(new Event(client.frame, Event.WINDOW_DESTROY, null));
        assertTrue(client.standalone);
        assertEquals(client, client.chatPanel.getParent());
        click("clearButton");
        assertEquals(0, client.chatPanel.primaryView.entries.size());
        click("helpButton");
        assertTrue(host.shown.contains(host.base + "help.html"));
        click("closeButton");
        assertNull(field(client, "socket"));
        assertTrue(((java.awt.Panel)field(client, "loginPanel")).isShowing());
    }

    @Test
    public void serverCodesMuteNoticeAndAbout() throws Exception {
        login("alice");
        ProtocolClient bob = bob();
        client.handleMessage("350:");
        client.chatPanel.handleEvent(new Event(client.chatPanel.inputField, Event.ACTION_EVENT, "quiet please"));
        assertTrue(transcript(client.chatPanel.primaryView).contains("You may not speak at the moment"));
        client.handleMessage("360:");
        client.chatPanel.handleEvent(new Event(client.chatPanel.inputField, Event.ACTION_EVENT, "loud again"));
        assertEquals("alice>0|0|0|0|loud again~0", bob.expect("alice"));
        client.handleMessage("900:system says hi");
        assertTrue(transcript(client.chatPanel.primaryView).contains("system says hi"));
        client.handleMessage("610:maintenance at noon");
        boolean shown = false;
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            shown |= f instanceof NoticeFrame && f.isShowing() && f.getTitle().equals("Notice");
        }
        assertTrue(shown);
        assertEquals("Title", client.chatPanel.windowTitle);
        assertEquals("Text", client.chatPanel.fontName);
    }

    @Test
    public void newRoomDialogCreatesALockedRoomAndJoinsIt() throws Exception {
        login("alice");
        click("logButton");
        UserRegistrationFrame dialog = (UserRegistrationFrame)field(client.chatPanel, "helpWindow");
        java.awt.EventQueue.invokeAndWait(() -> {
            try {
                ((java.awt.TextField)field(dialog, "nameField")).setText("Den");
                ((java.awt.Checkbox)field(dialog, "AgreeCheckbox")).setState(true);
                ((java.awt.TextField)field(dialog, "passwordField")).setText("pw");
                ((java.awt.TextField)field(dialog, "confirmField")).setText("pw");
                dialog.handleEvent(new Event(field(dialog, "okButton"), Event.ACTION_EVENT, null));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitFor(() -> client.channel.equals("Den"));
        assertTrue(server.findRoom("Den").isLocked());
    }

    @Test
    public void clicksInTheListsAddANameOpenAWhisperAndJoinARoom() throws Exception {
        login("alice");
        bob();
        mouseDown("(4) bob", 1);
        mouseDown("(4) bob", 1);
        assertEquals(" bob", client.chatPanel.inputField.getText());
        mouseDown("(4) bob", 2);
        assertEquals("bob", ((WhisperDialog)client.windows.elementAt(0)).targetName);
        click("roomsButton");
        mouseDown("[open]   Music", 1);
        mouseDown("[open]   Music", 2);
        waitFor(() -> client.channel.equals("Music"));
    }
}
