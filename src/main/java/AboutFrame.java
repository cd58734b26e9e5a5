/*
 * Shows a fixed-size About window with three centered lines of text, or ends the process,
 * depending on AddEngine.initCount and the constructor argument. The constructor opens the window
 * only when initCount is zero and the argument equals the decoded check text. paint reads
 * initCount again and flips the shared static toggled flag whenever it is nonzero. A mouse click
 * or a window close hides the frame.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;

public class AboutFrame extends Frame {
   public AboutFrame (String s) {
      super(decodeText("aS\027.8"));
      int i = AddEngine.initCount;
      int matches = s.equals(decodeText("")) ? 1 : 0;
      if(i==0) {
         if(matches!=0) {
            Dimension dim = getToolkit().getScreenSize();
            setForeground(Color.black);
            setBackground(Color.white);
            resize(380,130);
            setResizable(false);
            this.setLocation((dim.width-380)/2,(dim.height-130)/2);
            pack();
            show();
            if(i==0) {
               return;
            }
         }
         matches = 1;
      }
      // Reached when the window was not shown. If initCount is zero but the argument differs,
      // matches was forced to 1, so the exit status is 1; if initCount is nonzero, the status is 1
      // for a matching argument and 0 otherwise.
      System.exit(matches);
   }
   public void paint(Graphics g) {
      int i = AddEngine.initCount;
      int x = 20;
      int space = 2;
      FontMetrics fm = getFontMetrics(getFont());
      String one = decodeText("aU\034\036\"GX\026>");
      g.drawString(one,(size().width-fm.stringWidth(one))/2,insets().top+x);
      String two = decodeText("sD\0326%TBX:lSX\014>lT^X()AC\0333lE_\0372\"EB");
      // Each line sits one font height plus two pixels below the previous one, starting 20 pixels
      // under the top inset; with a 15-pixel font the lines fall at 20, 37 and 54.
      g.drawString(two,(size().width-fm.stringWidth(two))/2,insets().top+x+fm.getHeight()+space);
      String three = decodeText("c]\0218'\000E\027{/L^\013>");
      g.drawString(three,(size().width-fm.stringWidth(three))/2,insets().top+x+2*(fm.getHeight()+space));
      if(i!=0) toggled=!toggled;
   }
    public boolean handleEvent(Event evt) {
        if (evt.id == Event.MOUSE_DOWN || evt.id==Event.WINDOW_DESTROY) {
            hide();
        }
        return super.handleEvent(evt);
    }
    public Dimension preferredSize() {
        return new Dimension(380,130);
    }
   public static boolean toggled=false;
/**
 * XORs each character with one of five constants chosen by its index modulo 5, so the length never
 * changes and applying it twice returns the input.
 */
private static String decodeText(String text) {
  char[] chars = text.toCharArray();
  int len = chars.length;
  for(int i=0;i<len;i++) {
    char c = chars[i];
    int d = c ^ (i % 5 == 0 ? 32 : (i % 5 == 1 ? 49 : (i % 5 == 2 ? 120 : (i % 5 == 3 ? 91 : 76))));
    chars[i] = (char) d;
  }
  return new String(chars);
}
}
