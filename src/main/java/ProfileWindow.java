/*
 * Asks for a room password in a small window that shows itself as soon as it is built, with its
 * texts taken from ChatResources. OK, or Enter in the password field, sends a join request
 * carrying the password; Cancel or closing the window only disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

// Asks for the password of a locked room and joins it.
class ProfileWindow extends Frame implements ActionListener {
    Client client;
    String roomName;
    TextField passwordField;
    Button okButton, cancelButton;

    ProfileWindow(Client client, String roomName, int mode) {
        this.client = client;
        this.roomName = roomName;
        ResourceBundle messages = ResourceBundle.getBundle("ChatResources");
        setTitle(messages.getString("PSW_Title"));
        passwordField = new TextField(12);
        // Shows * for each typed character.
        passwordField.setEchoChar('*');
        passwordField.addActionListener(this);
        okButton = new Button(messages.getString("PSW_btn_Ok"));
        okButton.addActionListener(this);
        cancelButton = new Button(messages.getString("PSW_btn_Cancel"));
        cancelButton.addActionListener(this);
        Panel fields = new Panel();
        fields.add(new Label(messages.getString("PSW_lbl_Password")));
        fields.add(passwordField);
        Panel buttons = new Panel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(BorderLayout.NORTH, new Label(roomName, Label.CENTER));
        add(BorderLayout.CENTER, fields);
        add(BorderLayout.SOUTH, buttons);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
        show();
    }

    public void actionPerformed(ActionEvent e) {
        // Any action source other than Cancel joins, which covers Enter in the field as well as
        // OK.
        if (e.getSource() != cancelButton) {
            // Uses the name|password form that ChatServer.joinRoom splits at the first |.
            client.sendChat("/join " + roomName + "|" + passwordField.getText());
            client.chatPanel.refreshLists();
        }
        dispose();
    }
}
