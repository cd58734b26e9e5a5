import java.awt.Panel;

// A panel of the chat window, kept with the client it belongs to.
class LayoutPanel extends Panel {
    Client client;

    LayoutPanel(Client client) {
        this.client = client;
    }
}
