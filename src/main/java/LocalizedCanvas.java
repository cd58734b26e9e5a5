import java.awt.Canvas;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Locale;
import java.util.ResourceBundle;

class LocalizedCanvas extends Canvas
{
    String firstValue;
    String thirdValue;
    String secondValue;
    private String language;
    private ResourceBundle bundle;
    private Locale locale;
    Client client;
    private int cipherKey;

    LocalizedCanvas(Client client, String text, int cipherKey)
    {
        int flag = ChatPanel.instanceCount;
        language = decodeLabel("");
        this.cipherKey = 0;
        // Pick the bundle language from the given index
        int value = cipherKey;
        int expected = 0;
        if(flag == 0)
        {
            if(value == expected)
                language = decodeLabel("");
            value = cipherKey;
            expected = 1;
        }
        if(flag == 0)
        {
            if(value == expected)
                language = decodeLabel("");
            value = cipherKey;
            expected = 2;
        }
        if(flag == 0)
        {
            if(value == expected)
                language = decodeLabel("");
            this.cipherKey = cipherKey;
            locale = new Locale(language, "", "");
            bundle = ResourceBundle.getBundle(decodeLabel("V_\020N3pD\036O\023vR\002"), locale);
            setFont(new Font(client.fontName, 0, 12));
            firstValue = "";
            thirdValue = "";
            value = text.length();
            expected = 0;
        }
        if(value == expected)
        {
            secondValue = decodeLabel("");
            if(flag != 0)
                secondValue = text;
        } else
        {
            secondValue = text;
        }
        this.client = client;
        resize(105, 40);
        setBackground(this.client.secondaryColor);
        setForeground(this.client.secondaryTextColor);
        repaint();
    }

    void setFirstValue(String firstValue)
    {
        this.firstValue = firstValue;
        repaint();
    }

    void setSecondValue(String secondValue)
    {
        this.secondValue = secondValue;
        repaint();
    }

    void setThirdValue(String thirdValue)
    {
        this.thirdValue = thirdValue;
        repaint();
    }

    public void paint(Graphics g)
    {
        g.drawString(TextCodec.shift(firstValue, cipherKey), 70, 13);
        g.drawString(TextCodec.shift(secondValue, cipherKey), 70, 25);
        g.drawString(thirdValue, 70, 37);
        g.drawString(bundle.getString(decodeLabel("\\Y\027U1tY\024V/|T\032")), 4, 25);
        g.drawString(bundle.getString(decodeLabel("\\Y\027U1tY\024V3zX\034")), 4, 13);
        g.drawString(bundle.getString(decodeLabel("\\Y\027U1tY\024V4fR\003I")), 4, 37);
    }

    // Reverses the per-position XOR applied to string literals
    private static String decodeLabel(String s)
    {
        char chars[] = s.toCharArray();
        int len = chars.length;
        for(int i = 0; i < len; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 21;
                break;
            case 1:
                key = 55;
                break;
            case 2:
                key = 113;
                break;
            case 3:
                key = 58;
                break;
            default:
                key = 97;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars);
    }
}
