import static org.junit.Assert.*;

import java.awt.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The AddEngine applet with its data file web/engines.txt, in a test host.
public class AddEngineTest {
    AppletHost host;
    AddEngine applet;

    @Before
    public void start() throws Exception {
        host = new AppletHost();
        applet = (AddEngine)host.start(new AddEngine());
    }

    @After
    public void stop() {
        host.close();
    }

    void press(java.awt.Button button) {
        applet.action(new Event(button, Event.ACTION_EVENT, null), null);
    }

    @Test
    public void loadsTheEnginesAndShowsTheirCount() throws Exception {
        assertEquals("3", applet.countLabel.getText());
        assertEquals("Example Search", applet.entryList.getItem(0));
        assertEquals("Select an engine and press GO!", applet.statusLabel.getText());
        java.io.File data = java.io.File.createTempFile("engines", ".txt");
        java.nio.file.Files.write(data.toPath(), "No URL|url|email|-|-|-|-\nFull|url|email|-|-|-|-|http://full.example.com/add\n".getBytes());
        AddEngine other = new AddEngine();
        other.setStub(host);
        other.loadEntries(data.toURI().toString());
        assertEquals("1", other.countLabel.getText());
        other.nameField.setText("http://my.com");
        other.addressField.setText("me@my.com");
        other.buildUrl(0);
        assertEquals("http://full.example.com/add?url=http://my.com&email=me@my.com", host.shown.lastElement());
    }

    @Test
    public void navigationMovesThroughTheListAndSetsTheButtons() {
        press(applet.firstButton);
        assertEquals(0, applet.entryList.getSelectedIndex());
        assertFalse(applet.previousButton.isEnabled());
        press(applet.nextButton);
        assertEquals(1, applet.entryList.getSelectedIndex());
        assertTrue(applet.previousButton.isEnabled());
        press(applet.lastButton);
        assertEquals(2, applet.entryList.getSelectedIndex());
        assertFalse(applet.nextButton.isEnabled());
        press(applet.previousButton);
        assertEquals(1, applet.entryList.getSelectedIndex());
        assertEquals("Selected: Example Directory", applet.statusLabel.getText());
        applet.entryList.select(0);
        applet.handleEvent(new Event(applet.entryList, Event.LIST_SELECT, null));
        assertFalse(applet.firstButton.isEnabled());
        assertTrue(applet.lastButton.isEnabled());
    }

    @Test
    public void goOpensTheEnginesSubmissionUrl() throws Exception {
        press(applet.lastButton);
        ChatAppletTest.type(applet.nameField, "http://www.my site.com/");
        ChatAppletTest.type(applet.addressField, "me@my.com");
        ChatAppletTest.type(applet.descriptionField, "My\tsite");
        ChatAppletTest.type(applet.parameterFieldOne, "chat");
        ChatAppletTest.type(applet.parameterFieldTwo, "Me");
        press(applet.goButton);
        assertEquals("http://index.example.net/add?page=http://www.my%20site.com/&from=me@my.com"
                + "&description=Mysite&keywords=chat&name=Me", host.shown.lastElement());
    }

    @Test
    public void goRefusesBadFieldsAndAMissingSelection() throws Exception {
        press(applet.goButton);
        assertEquals("Select an engine first", applet.statusLabel.getText());
        press(applet.firstButton);
        ChatAppletTest.type(applet.nameField, "www.my.com");
        press(applet.goButton);
        assertEquals("The URL must start with http://", applet.statusLabel.getText());
        ChatAppletTest.type(applet.nameField, "http://www.my.com");
        ChatAppletTest.type(applet.addressField, "me.my.com");
        press(applet.goButton);
        assertEquals("Please enter a valid e-mail address", applet.statusLabel.getText());
        press(applet.nextButton);
        ChatAppletTest.type(applet.addressField, "me@my.com");
        press(applet.goButton);
        assertEquals("Category: 1-255 characters", applet.statusLabel.getText());
        assertTrue(host.shown.isEmpty());
    }

    @Test
    public void infoOpensTheAboutBoxWhichClosesOnAClick() throws Exception {
        press(applet.infoButton);
        AboutFrame about = ChatAppletTest.shown(AboutFrame.class);
        assertEquals("About", about.getTitle());
        about.handleEvent(new Event(about, Event.MOUSE_DOWN, null));
        assertFalse(about.isShowing());
    }
}
