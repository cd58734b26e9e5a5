/*
 * Displays one floating tip inside this panel. The tip's width and height come from the text's
 * measured size, and it is shifted to stay within the panel's edges. The component that last
 * requested a tip is remembered, so only that component can hide it.
 */
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

public class TipPanel extends Panel
{
  protected TipCanvas tip;
  Font tipFont = new Font(decodeKey(""), Font.PLAIN, 12);

   Component tipOwner;

  public TipPanel()
  {
    tip = new TipCanvas();
    tip.setFont(tipFont);
    tip.hide();
    add(tip);
  }

  /**
   * The tip is the text width plus 8 and the text height plus 4. For example, 100×15 gives 108×19;
   * in a 300-wide panel, x=250 overflows (358 > 298) and moves to 300-108-2 = 190. If y+25 passes
   * the bottom, y becomes height − tipHeight − 60, so 190 in a 200-high panel becomes 121.
   */
  public void showTip(Component owner, int x, int y, String text)
  {
    tipOwner  = owner;
    Graphics g = getGraphics();
    FontMetrics fm = g.getFontMetrics(tipFont);
    int textLength = fm.stringWidth(text);
    int textHeight = fm.getHeight();
    g.dispose();

     int tipLength = textLength + 8;
     int tipHeight = textHeight + 4;

    tip.setText(text);

    if(x + tipLength > size().width - 2)
      x = size().width - tipLength - 2;
    if(y + 25 > size().height)
      y = size().height - tipHeight - 60;

    tip.reshape(x, y, tipLength, tipHeight);

    // A tip that is already visible is only repainted with the new text and bounds.
    if(tip.isShowing())
      tip.repaint();
    else tip.show();
  }

  /**
   * Does nothing if another component has since taken the tip, so an earlier owner cannot hide a
   * later owner's tip.
   */
  public void hideTipFor(Component owner)
  {
    if(owner == tipOwner)
      tip.hide();
  }
    private static String decodeKey(String msg)
    {
        int key []={ 113, 42, 3, 39, 12 };
        char c[] = msg.toCharArray();
        int lenght = c.length;

        for (int i=0;i<lenght;i++)
            c[i]^=key[i % 5];
        return new String (c);}
}
