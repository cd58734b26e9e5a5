/*
 * Opens a private-message window addressed to the names in a read-only target field. Sending turns
 * that field into a comma-joined recipient list through `buildRecipients`, `firstToken` and
 * `restAfterComma`. It then sends the message through the client under code 410 and echoes it in
 * the output area. Close and Ignore both unregister the window from `client.chatPanel` before
 * disposing it; Ignore also moves the target name from `recent` to `ignored`.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.util.Locale;
import java.util.ResourceBundle;

public class WhisperDialog extends Frame
{
  List list;

  Button sendButton, closeButton, ignoreButton;
  Label nameLabel;
  public String targetName;
  public TextField inputField;
  TextField targetField;
  Client client;
  Panel headerPanel, inputPanel, buttonPanel, mainPanel;

  public TextArea outputArea;

  /**
   * Stores the language code passed to the constructor.
   */
  private int TYPE = 0;
  private ResourceBundle r;
  public String language;
  private Locale l;

  public WhisperDialog(Client host, String target, boolean hasWindow, int languageCode)
  {
    super(decodeText(""));
    TYPE = languageCode;

    client = host;

    if(languageCode == 0) language = decodeText("");
    if(languageCode == 1) language = decodeText("");
    if(languageCode == 2) language = decodeText("");
    l = new Locale(language, "", "");
    r = ResourceBundle.getBundle(decodeText("nY(vhHB&wHNT:"), l);

    int screenWidth  = getToolkit().getScreenSize().width;
    int screenHeight = getToolkit().getScreenSize().height;

    list = new List();

    targetName = new String(decodeText(""));

    client = host;
    targetName = target;

    setFont(new Font(host.fontName, Font.PLAIN, 11));

    outputArea = new TextArea("", 20, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);
    outputArea.setFont(new Font(host.fontName, Font.PLAIN, 11));
    outputArea.setEditable(false);

    headerPanel = new Panel();
    headerPanel.setLayout(new BorderLayout());
    headerPanel.setBackground(client.pmColor);
    headerPanel.setForeground(client.pmTextColor);

    Label l;
    l = new Label(r.getString(decodeText("}|\036]VO]\026Q_CU\004gI^P.g")));
    l.setForeground(client.pmTextColor);
    l.setFont(new Font(host.fontName, Font.PLAIN, 11));
    headerPanel.add(decodeText("zT:v"), l);
    targetField = new TextField(target);
    targetField.setBackground(client.pmTextColor);
    targetField.setForeground(client.pmColor);
    // Disabled, so the recipients stay the ones given at construction.
    targetField.setEnabled(false);
    headerPanel.add(decodeText("nT'v__"), targetField);

    inputPanel = new Panel();
    inputPanel.setLayout(new BorderLayout());
    inputPanel.setBackground(client.pmColor);
    inputPanel.setForeground(client.pmTextColor);
    nameLabel = new Label(r.getString(decodeText("}|\036]VO]\026O_^B(e_")));
    nameLabel.setForeground(client.pmTextColor);
    nameLabel.setFont(new Font(host.fontName, Font.PLAIN, 11));
    inputPanel.add(decodeText("c^;vR"), nameLabel);

    inputField = new TextField();
    inputField.setBackground(Color.white);
    inputField.setForeground(Color.black);
    inputPanel.add(decodeText("nT'v__"), outputArea);
    inputPanel.add(decodeText("~^<vR"), inputField);

    buttonPanel = new Panel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.setBackground(client.pmColor);
    buttonPanel.setForeground(client.pmTextColor);
      sendButton = new Button(r.getString(decodeText("}|\036]XY_\026Q_CU")));
      sendButton.setForeground(Color.black);
      buttonPanel.add(decodeText("zT:v"), sendButton);
      closeButton = new Button(r.getString(decodeText("}|\036]XY_\026A[CR,n")));
      closeButton.setForeground(Color.black);
      buttonPanel.add(decodeText("hP:v"), closeButton);
      ignoreButton = new Button(decodeText("dV'mHH"));
      ignoreButton.setForeground(Color.black);
      buttonPanel.add(decodeText("nT'v__"), ignoreButton);

    mainPanel = new Panel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(decodeText("c^;vR"), headerPanel);
    mainPanel.add(decodeText("nT'v__"), inputPanel);
    mainPanel.add(decodeText("~^<vR"), buttonPanel);

    add(decodeText("nT'v__"), mainPanel);
    setTitle(String.valueOf(String.valueOf(client.nickname).concat(String.valueOf(decodeText("\015\034i")))).concat(String.valueOf(r.getString(decodeText("}|\036]nDE%g")))));
    setFont(new Font(host.fontName, Font.PLAIN, 14));
    pack();
    resize(425, 300);

    setLocation((screenWidth - 380)/2, (screenHeight - 130)/2);

    inputField.setText("");
    inputField.setCaretPosition(0);
    show();
  }

  /**
   * Returns the trimmed text before the first comma. It returns an empty string when there is no
   * comma or the comma is the first character; " bob,amy" gives "bob".
   */
  String firstToken(String data)
  {
    String token = "";
    int position = data.indexOf(',');
    if(position > 0 && position < data.length())
      token = data.substring(0, position);
    return token.trim();
  }

  /**
   * Returns everything after the first comma, or an empty string if there is no comma or the comma
   * is last; "bob,amy," gives "amy,".
   */
  String restAfterComma(String data)
  {
    String restString = "";
    int position = data.indexOf(',');
    if(position == -1) return "";
    if(position + 1 < data.length()) restString = data.substring(position + 1);
    return restString;
  }

  public boolean handleEvent(Event e)
  {
    // Id 201 is the window-destroy event id.
    if(e.id == 201) // close
    {
      client.chatPanel.removeWindow(this);
      dispose();
      return true;
    }
    // action
    else if(e.id == 1001)
    {
      // send message
      if(e.target == sendButton || e.target == inputField)
      {
        String msg = inputField.getText();
        String targets = buildRecipients();

        if(!msg.equals("") && !targets.equals(""))
        {
          // Text longer than 255 characters is cut to its first 255; a 300-character entry sends
          // 255.
          if(msg.length() > 255)
             msg = msg.substring(0, 255);
          // The payload is the recipient list, a '|' separator, then the message text.
          client.sendMessage(410, String.valueOf(String.valueOf(buildRecipients()).concat(String.valueOf("|"))).concat(String.valueOf(msg)));
          outputArea.append(String.valueOf(String.valueOf(String.valueOf(String.valueOf(String.valueOf(String.valueOf("").concat(String.valueOf(client.messages.elementAt(21)))).concat(String.valueOf(" "))).concat(String.valueOf(targets))).concat(String.valueOf(decodeText("\027\021")))).concat(String.valueOf(msg))).concat(String.valueOf("\n")));
          // The input is cleared only after a non-empty message to a non-empty recipient list has
          // been sent.
          inputField.setText("");
          inputField.setCaretPosition(0);
        }

        return true;
      }
      else if(e.target == closeButton)
      {
        client.chatPanel.removeWindow(this);
        dispose();
        return true;
      }
      else if(e.target == ignoreButton)
      {
        client.chatPanel.ignored.addElement(targetName);
        client.chatPanel.recent.removeElement(targetName);
        client.chatPanel.removeWindow(this);
        dispose();
        return true;
      }
    }

    return super.handleEvent(e);
  }

  /**
   * Adds a trailing comma so the last name is terminated, then repeatedly takes the leading token,
   * skipping empty ones. For example, " bob, ,amy" becomes "bob, ,amy,", which yields "bob", then
   * "" (skipped), then "amy". The result "bob,amy," then loses its final comma to give "bob,amy".
   * The loop ends because every remainder either ends in a comma or is empty.
   */
  String buildRecipients()
  {
    String targets = targetField.getText();
    String cpy = "", recips = "";

    for(String temp = String.valueOf(targets.trim()).concat(String.valueOf(",")); temp.length() > 0; temp = restAfterComma(temp))
      if((cpy = firstToken(temp)).length() > 0)
      {
         recips = String.valueOf(String.valueOf(recips).concat(String.valueOf(cpy))).concat(String.valueOf(","));
      }

    if(recips.length() > 0) recips = recips.substring(0, recips.length() - 1);

    return recips;
  }

    /**
     * XORs each character with a five-value repeating key; a second call restores the input.
     */
    private static String decodeText(String msg)
    {
        int key[]={ 45, 49, 73, 2, 58 };
        char c[] = msg.toCharArray();
        int lenght = c.length;
        for (int i = 0; i < lenght; i++)
            c[i] ^= key [i % 5];
        return new String (c);}

}
