import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

// The tooltip drawn by TipPanel: its text on a pale background with a border.
class TipCanvas extends Canvas {
    String text = "";

    public void setText(String s) {
        text = s;
        repaint();
    }

    public void paint(Graphics g) {
        g.setColor(new Color(255, 255, 225));
        g.fillRect(0, 0, size().width, size().height);
        g.setColor(Color.black);
        g.drawRect(0, 0, size().width - 1, size().height - 1);
        g.setFont(getFont());
        g.drawString(text, 4, 2 + g.getFontMetrics().getAscent());
    }
}
