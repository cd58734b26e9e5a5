import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

class MarqueeCanvas extends Canvas implements Runnable
{
    Dimension minimumDimension;
    public String title;
    public String subtitle;
    public int fontSize;
    public int spacing;
    public Font boldFont;
    public String currentText;
    public String linkUrl;
    int xPosition;
    int yPosition;
    Thread scrollThread;
    Rectangle bounds;
    Image offscreenImage;
    int canvasWidth;
    int canvasHeight;
    Graphics offscreenGraphics;
    boolean resized;
    boolean textPending;
    Font titleFont;
    String pendingText;
    Client client;
    int scrollDelay;
    int pauseSeconds;
    int gap;
    int textIndex;

    public void close()
    {
        if(scrollThread != null)
            scrollThread.stop();
        scrollThread = null;
    }

    MarqueeCanvas(Client client)
    {
        resized = false;
        this.client = client;
        textPending = false;
        boldFont = new Font(client.fontName, 1, 12);
        titleFont = new Font(client.fontName, 1, 12);
        currentText = "";
        linkUrl = "";
        scrollDelay = 50;
        gap = 2;
        pauseSeconds = 1;
        textIndex = 0;
        minimumDimension = new Dimension(600, 20);
        resize(minimumDimension);
        bounds = new Rectangle(0, 0, size().width - 2, size().height - 2);
        repaint();
    }

    public void paint(Graphics g)
    {
        g.setColor(client.hoverColor);
        g.fillRect(0, 0, size().width, size().height);
    }

    public void setText(String text)
    {
        if(!textPending)
        {
            pendingText = text;
            textPending = true;
        }
        repaint();
    }

    public Dimension minimumSize()
    {
        return minimumDimension;
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    public void startScrolling()
    {
        canvasWidth = size().width;
        canvasHeight = size().height;
        bounds.reshape(0, 0, canvasWidth, canvasHeight);
        if(canvasWidth >= 0 && canvasHeight >= 0)
        {
            offscreenImage = createImage(canvasWidth, canvasHeight);
            if(offscreenImage != null)
            {
                if(offscreenGraphics != null)
                    offscreenGraphics.dispose();
                offscreenGraphics = offscreenImage.getGraphics();
            }
        }
        scrollThread = new Thread(this, decodeValue(""));
        scrollThread.setDaemon(true);
        scrollThread.start();
        repaint();
    }

    public boolean mouseDown(Event event, int x, int y)
    {
        if(!linkUrl.equals(""))
            try
            {
                java.net.URL target = new URL(linkUrl);
                client.getAppletContext().showDocument(target, decodeValue(""));
            }
            catch(MalformedURLException e) { }
        return true;
    }

    public Dimension preferredSize()
    {
        return size();
    }
    
    public void run()
    {
        int width = canvasWidth;
        int height = canvasHeight;
        if(!client.userSpecified)
            return;
        repaint();
        if(width > 0 && height > 0)
        {
            while(true)
            {
                offscreenImage = createImage(width, height);
                if(offscreenGraphics != null)
                    offscreenGraphics.dispose();
                if(offscreenImage == null)
                {
                    try
                    {
                        Thread.sleep(500L);
                    }
                    catch(InterruptedException e) { }
                    continue;
                }
                offscreenGraphics = offscreenImage.getGraphics();
                break;
            }
        }
        Graphics g = getGraphics();
        if(g == null)
        {
            scrollThread.stop();
            return;
        }
        g.setColor(client.hoverColor);
        g.fillRect(0, 0, size().width, size().height);
        offscreenGraphics.setFont(boldFont);
        FontMetrics fm = offscreenGraphics.getFontMetrics();
        int lineHeight = fm.getHeight();
        int scrollX = width;
        int baseline = height - (height - lineHeight) / 2 - fm.getDescent() + 1;
        linkUrl = "";
        while(client.socketOpen)
        {
            int textWidth = 0;
            int tokenCount = client.tokens.size();
            if(textIndex >= tokenCount)
                textIndex = 0;
            
            if(textIndex < tokenCount)
            {
                String token = (String)client.tokens.elementAt(textIndex);
                // Split the entry at its two separators into text and link
                int sep1 = token.indexOf("^");
                int sep2 = token.indexOf("~");
                if(sep1 > 0 && sep2 > 0 && token.substring(sep2 + 1).equals("1"))
                {
                    currentText = token.substring(0, sep1);
                    linkUrl = token.substring(sep1 + 1, sep2);
                } else
                if(sep1 > 0 && sep2 > 0 && token.substring(sep2 + 1).equals("2"))
                {
                    setText(token.substring(0, sep1));
                    linkUrl = token.substring(sep1 + 1, sep2);
                } else
                if(sep1 < 0 && sep2 > 0 && token.substring(sep2 + 1).equals("1"))
                {
                    currentText = token.substring(0, sep2);
                    linkUrl = "";
                } else
                if(sep1 < 0 && sep2 > 0 && token.substring(sep2 + 1).equals("2"))
                {
                    setText(token.substring(0, sep2));
                    linkUrl = "";
                } else
                if(sep1 > 0 && sep2 > 0 && token.substring(sep2 + 1).equals("3"))
                {
                    currentText = token.substring(0, sep2);
                    linkUrl = token.substring(sep1 + 1, sep2);
                } else
                if(sep1 > 0 && sep2 > 0 && token.substring(sep2 + 1).equals("4"))
                {
                    setText(token.substring(0, sep2));
                    linkUrl = token.substring(sep1 + 1, sep2);
                }
                textWidth = fm.stringWidth(currentText);
            } else
            {
                currentText = decodeValue("");
            }
            if(textPending)
            {
                // Flash the pending text, then slide its halves apart
                offscreenGraphics.setFont(titleFont);
                FontMetrics pfm = offscreenGraphics.getFontMetrics();
                int pendingWidth = pfm.stringWidth(pendingText);
                lineHeight = pfm.getHeight();
                int x0 = (width - pendingWidth) / 2;
                baseline = height - (height - lineHeight) / 2 - pfm.getDescent() + 1;
                int flashCount = 0;
                do
                {
                    offscreenGraphics.setColor(client.hoverColor);
                    offscreenGraphics.fillRect(0, 0, size().width, size().height);
                    if(flashCount % 2 == 0)
                    {
                        offscreenGraphics.setColor(client.hoverTextColor);
                        offscreenGraphics.drawString(pendingText, x0, baseline);
                    }
                    g.drawImage(offscreenImage, 0, 0, null);
                    try
                    {
                        Thread.sleep(600L);
                    }
                    catch(InterruptedException e) { }
                    flashCount++;
                } while(flashCount < 10);
                int splitIndex = pendingText.length() / 2;
                String part1 = pendingText.substring(0, splitIndex);
                String part2 = pendingText.substring(splitIndex);
                int xLeft = x0;
                int xRight = xLeft + pfm.stringWidth(part1) + 1;
                while(xLeft > -4 || xRight < width + 4)
                {
                    try
                    {
                        Thread.sleep(10L);
                    }
                    catch(InterruptedException e) { }
                    offscreenGraphics.setColor(client.hoverColor);
                    offscreenGraphics.fillRect(0, 0, size().width, size().height);
                    offscreenGraphics.setColor(client.hoverTextColor);
                    offscreenGraphics.drawString(part1, xLeft, baseline);
                    offscreenGraphics.drawString(part2, xRight, baseline);
                    g.drawImage(offscreenImage, 0, 0, null);
                    xLeft -= 2;
                    xRight += 2;
                }
                offscreenGraphics.setFont(boldFont);
                textPending = false;
                textIndex++;
                scrollX = x0 * 2;
            }
            if(resized)
            {
                resized = false;
                width = size().width;
                height = size().height;
                if(width <= 0 || height <= 0)
                {
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch(InterruptedException e) { }
                    continue;
                }
                if(g != null)
                    g.dispose();
                g = getGraphics();
                
                if(g == null)
                {
                    scrollThread.stop();
                    return;
                }
                
                bounds.reshape(0, 0, width, height);
                offscreenImage = createImage(width, height);
                
                if(offscreenImage == null)
                {
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch(InterruptedException e) { }
                    continue;
                }
                
                if(offscreenGraphics != null)
                    offscreenGraphics.dispose();
                offscreenGraphics = offscreenImage.getGraphics();
                
                if(offscreenGraphics == null)
                {
                    scrollThread.stop();
                    return;
                }
                
                offscreenGraphics.setFont(boldFont);
                offscreenGraphics.setColor(client.hoverColor);
                offscreenGraphics.fillRect(0, 0, size().width, size().height);
                scrollX = width;
            }
            if(currentText == null || currentText.equals(""))
            {
                try
                {
                    Thread.sleep(1000L);
                }
                catch(InterruptedException e) { }
                continue;
            }
            if(scrollX < -textWidth)
            {
                g.setColor(client.hoverColor);
                g.fillRect(0, 0, size().width, size().height);
                try
                {
                    Thread.sleep(pauseSeconds * 1000);
                }
                catch(InterruptedException e) { }
                scrollX = width;
                textIndex++;
                g.setColor(client.hoverTextColor);
                g.fillRect(0, 0, size().width, size().height);
                continue;
            }
            offscreenGraphics.setColor(client.hoverColor);
            offscreenGraphics.fillRect(0, 0, size().width, size().height);
            offscreenGraphics.setColor(client.hoverTextColor);
            offscreenGraphics.drawString(currentText, scrollX, baseline);
            scrollX -= gap;
            g.drawImage(offscreenImage, 0, 0, null);
            try
            {
                Thread.sleep(scrollDelay);
            }
            catch(InterruptedException e) { }
        }
        g.dispose();
        offscreenGraphics.dispose();
        scrollThread.stop();
    }

    public void reshape(int x, int y, int width, int height)
    {
        super.reshape(x, y, width, height);
        resized = true;
        repaint();
    }
	
	// Reverses the per-position XOR applied to string literals
	private static String decodeValue(String s)
    {
        char chars[] = s.toCharArray();
        int len = chars.length;
        for(int i = 0; i < len; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 47;
                break;
            case 1:
                key = 78;
                break;
            case 2:
                key = 35;
                break;
            case 3:
                key = 6;
                break;
            default:
                key = 21;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars);
    }
	
	
	
};
