import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Event;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import org.junit.Test;

// The chat window's tools, driven through the real ChatPanel.
public class ChatPanelTest extends ChatAppletTest {

    void choose(String choice, String item) throws Exception {
        Choice c = (Choice)field(client.chatPanel, choice);
        c.select(item);
        client.chatPanel.handleEvent(new Event(c, Event.ACTION_EVENT, item));
    }

    void say(String text) {
        client.chatPanel.handleEvent(new Event(client.chatPanel.inputField, Event.ACTION_EVENT, text));
    }

    static void press(Button button) {
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    static void messagesOffAndSize18(FontChooserDialog options) {
        options.checkbox.setState(false);
        options.itemStateChanged(new java.awt.event.ItemEvent(options.checkbox, 0, null, java.awt.event.ItemEvent.DESELECTED));
        options.sizeChoice.select("18");
        options.itemStateChanged(new java.awt.event.ItemEvent(options.sizeChoice, 0, "18", java.awt.event.ItemEvent.SELECTED));
    }

    @Test
    public void optionsApplyOnOkAndCancelOrTheCloseBoxLeaveThem() throws Exception {
        login("alice");
        FontChooserDialog options = openModal("fontButton", FontChooserDialog.class);
        assertEquals("Server messages on/off", options.checkbox.getLabel());
        messagesOffAndSize18(options);
        press(options.cancelButton);
        modal.join();
        assertTrue(client.showMessages);
        assertEquals(12, client.chatPanel.primaryView.fontSize);
        options = openModal("fontButton", FontChooserDialog.class);
        messagesOffAndSize18(options);
        options.dispatchEvent(new WindowEvent(options, WindowEvent.WINDOW_CLOSING));
        modal.join();
        assertTrue(client.showMessages);
        assertEquals(12, client.chatPanel.primaryView.fontSize);
        options = openModal("fontButton", FontChooserDialog.class);
        messagesOffAndSize18(options);
        press(options.okButton);
        modal.join();
        assertFalse(client.showMessages);
        assertEquals(18, client.chatPanel.primaryView.fontSize);
    }

    @Test
    public void messageColourNickColourAndTheCustomColourDialog() throws Exception {
        login("alice");
        ProtocolClient bob = bob();
        choose("colorChoice", "Red");
        choose("levelChoice", "Green");
        say("in red");
        assertEquals("alice>0|255|0|0|in red~4", bob.expect("alice"));
        Choice colours = (Choice)field(client.chatPanel, "colorChoice");
        colours.select("Custom...");
        ColorDialog custom = openModal("colorChoice", ColorDialog.class);
        custom.redScroll.setValue(10);
        custom.greenScroll.setValue(20);
        custom.blueScroll.setValue(30);
        press(custom.cancelButton);
        modal.join();
        assertEquals("255|0|0|", client.chatPanel.prefix);
        colours.select("Custom...");
        custom = openModal("colorChoice", ColorDialog.class);
        type(custom.redField, "10");
        custom.actionPerformed(new ActionEvent(custom.redField, ActionEvent.ACTION_PERFORMED, "10"));
        assertEquals(10, custom.redScroll.getValue());
        custom.greenScroll.setValue(20);
        custom.blueScroll.setValue(30);
        press(custom.okButton);
        modal.join();
        assertEquals("10|20|30|", client.chatPanel.prefix);
        assertEquals("Mess.Color", colours.getSelectedItem());
    }

    @Test
    public void actionsEmotionsAndCommandTemplates() throws Exception {
        login("alice");
        ProtocolClient bob = bob();
        choose("actionChoice", "Hello");
        assertEquals("450:alice>: greeting everybody in the room", bob.expect("450:"));
        choose("emotionChoice", "smile");
        say("hi");
        assertEquals("alice>0|0|0|0|smiles happily^hi~0", bob.expect("alice"));
        choose("nameChoice", "/who");
        assertEquals("/who", client.chatPanel.inputField.getText());
        assertEquals("Commands", ((Choice)field(client.chatPanel, "nameChoice")).getSelectedItem());
    }

    ListTransferDialog moveRight(String button, String name) throws Exception {
        click(button);
        ListTransferDialog dialog = shown(ListTransferDialog.class);
        List left = (List)field(dialog, "leftList");
        for (int i = 0; i < left.getItemCount(); i++) {
            if (left.getItem(i).equals(name)) {
                left.select(i);
            }
        }
        dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, ">"));
        dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "Close"));
        return dialog;
    }

    @Test
    public void pmIgnoreAndSilenceListsFilterWhispersActionsAndLines() throws Exception {
        login("alice");
        ProtocolClient bob = bob();
        moveRight("inviteButton", "bob");
        assertTrue(client.chatPanel.ignored.contains("bob"));
        assertFalse(client.chatPanel.recent.contains("bob"));
        bob.send("410:alice|psst");
        moveRight("friendsButton", "bob");
        assertTrue(client.chatPanel.users.contains("bob"));
        ProtocolClient carol = new ProtocolClient(port);
        carol.login("carol|-|Lobby|0|null|4|chat1");
        carol.expect("220:carol>4");
        bob.send("460:/me waves");
        bob.send("460:0|0|0|plain line~0");
        bob.expect("bob>");
        carol.send("460:0|0|0|carol line~0");
        waitFor(() -> transcript(client.chatPanel.primaryView).contains("carol line"));
        assertFalse(transcript(client.chatPanel.primaryView).contains("waves"));
        assertFalse(transcript(client.chatPanel.primaryView).contains("plain line"));
        assertEquals(0, client.windows.size());
    }

    @Test
    public void stopAutoscrollHoldsTheTranscript() throws Exception {
        login("alice");
        ImageButton toggle = (ImageButton)field(client.chatPanel, "topicButton");
        toggle.pressed = true;
        int offset = client.chatPanel.primaryView.scrollOffset;
        for (int i = 0; i < 40; i++) {
            client.handleMessage("900:line number " + i);
        }
        assertEquals(offset, client.chatPanel.primaryView.scrollOffset);
        toggle.pressed = false;
        client.handleMessage("900:one more line");
        assertTrue(client.chatPanel.primaryView.scrollOffset > offset);
    }

    @Test
    public void bannerOpensItsLinkAndMarqueeScrollsTheNews() throws Exception {
        host.params.put("banner1", "splash.gif,help.html");
        host.params.put("news", "Welcome to the chat~1;Help^" + host.base + "help.html~1");
        login("alice");
        ImageBar banner = null;
        for (java.awt.Component c : ((java.awt.Container)client.chatPanel.statusPanel.getParent()).getComponents()) {
            if (c instanceof ImageBar) {
                banner = (ImageBar)c;
            }
        }
        banner.mouseDown(new Event(banner, Event.MOUSE_DOWN, null), 1, 1);
        assertTrue(host.shown.contains(host.base + "help.html"));
        waitFor(() -> client.chatPanel.statusPanel.currentText.equals("Welcome to the chat"));
        client.chatPanel.statusPanel.setSize(0, 20);
        Thread.sleep(300);
        assertTrue(client.chatPanel.statusPanel.scrollThread.isAlive());
    }

    @Test
    public void marqueeAndBannerWithoutItemsLeaveTheWindowWorking() throws Exception {
        login("alice");
        client.chatPanel.statusPanel.mouseDown(new Event(client.chatPanel.statusPanel, Event.MOUSE_DOWN, null), 1, 1);
        assertTrue(host.shown.isEmpty());
    }

    @Test
    public void toolbarButtonsShowTheirTooltip() throws Exception {
        login("alice");
        ImageButton exit = (ImageButton)field(client.chatPanel, "closeButton");
        exit.mouseEnter(new Event(exit, Event.MOUSE_ENTER, null), 3, 3);
        TipPanel panel = (TipPanel)exit.getParent().getParent();
        waitFor(() -> panel.tip.isShowing() && panel.tip.text.equals("Exit"));
    }

    @Test
    public void aboutButtonShowsTheServersInfoTexts() throws Exception {
        login("alice");
        click("aboutButton");
        MessageFrame about = shown(MessageFrame.class);
        assertEquals("Text", field(about, "title"));
        assertEquals("Title", field(about, "subtitle"));
    }
}
