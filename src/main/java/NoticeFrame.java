/*
 * Shows a message in a small, fixed-layout window: bold red text in a read-only, scrolling text
 * area above a single button. The window shows itself from the constructor. Clicking the button
 * hides and disposes it.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;

class NoticeFrame extends Frame
{
  private Button okButton;
  private TextArea messageArea;

    public NoticeFrame(String message)
    {
        setTitle(decodeCaption("A\016jS>j"));
        // With no layout manager, every child is placed by the explicit `reshape` calls below.
        setLayout(null);
        // Creates the native peer before sizing the frame.
        addNotify();
        resize(360+3, 178);

      messageArea = new TextArea(message, 20, 20, TextArea.SCROLLBARS_VERTICAL_ONLY);
      messageArea.reshape(12, 24, 336, 100);
      messageArea.setFont(new Font(decodeCaption(""), Font.BOLD, 18));
      messageArea.setForeground(new Color(220, 10, 10));
      messageArea.setBackground(new Color(255, 255, 255));
      messageArea.setEditable(false);

        setBackground(new Color(80, 80, 80));
        okButton = new Button(decodeCaption("@*"));
        okButton.reshape(154, 125, 72, 24);
        add(messageArea);
        add(okButton);
        okButton.requestFocus();
        show();
        pack();
    }

  public boolean handleEvent (Event evt)
  {
    // Id 1001 is the ACTION_EVENT id; only a click on the button closes the window. Every other
    // event returns false and is not passed to the superclass.
    if(evt.id == 1001 && evt.target == okButton)
    {
      hide();
      dispose();
      return true;
    }
    return false;
  }
    /**
     * XORs each character with a five-value repeating key; a second call restores the input.
     */
    private static String decodeCaption(String msg)
    {
        int key []={ 15, 97, 30, 58, 93 };
        char c[] = msg.toCharArray();
        int lenght = c.length;

        for (int i=0;i<lenght;i++)
            c[i]^=key[i % 5];
        return new String (c);
    }
}
