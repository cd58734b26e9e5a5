/*
 * Shows chat messages as rows on an AWT canvas, wrapping each message into ChatLine rows and
 * painting them through an off-screen buffer. addLine splits a message into rows no wider than the
 * primary view and passes each row to insertEntry. insertEntry keeps each row's top (its bottom
 * edge in content coordinates), totalHeight and maxWidth current and updates the scroll bar; the
 * first row of a wrapped message gets in span the combined height of all its rows. paint clears
 * the buffer and calls drawEntries, which calls drawEntry for the visible rows; drawEntry splits a
 * row on '|' into a name, three color values and a tail. mouseDown maps a press to a row, changes
 * selection in the secondary view and copies names into the chat panel's input field. scrollBar
 * must be assigned before any row is added, removed or re-measured, since insertEntry, removeLine,
 * clear and applyFont call it without a null check.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

class ChatView extends Canvas {

    /**
     * Rows in display order: a message's first row carries a nonzero span and any wrapped rows
     * after it are treated as continuation rows when their span is 0.
     */
    Vector entries;
    public int entryCount;
    Font textFont;
    Font labelFont;
    Font linkFont;
    Font boldFont;
    /**
     * Horizontal scroll in pixels, subtracted from each row's x in drawEntry; set by scroll-bar
     * events whose modifiers equal 1.
     */
    public int ctrlKeyCode;
    /**
     * Vertical scroll in pixels, subtracted from each row's top when drawing and added to the
     * click y in mouseDown.
     */
    public int scrollOffset;
    /**
     * Sum of all row heights, which equals the top of the last row.
     */
    public int totalHeight;
    public int maxWidth;
    /**
     * selectedCount counts selected messages and selectedIndex is the row of the latest selection,
     * -1 for none; getSelectedText uses selectedIndex only when the count is exactly 1.
     */
    public int selectedCount;
    public int selectedIndex;
    int leftMargin;
    int gapWidth;
    int minSpan;
    /**
     * Position of the previous press; link opening and the click actions in mouseDown fire only
     * when a press lands on this exact pixel again.
     */
    int lastMouseX;
    int lastMouseY;
    Dimension fixedSize;
    Graphics bufferGraphics;
    Image bufferImage;
    int bufferWidth;
    int bufferHeight;
    Client client;
    Graphics clientGraphics;
    FontMetrics textMetrics;
    FontMetrics labelMetrics;
    FontMetrics boldMetrics;
    FontMetrics linkMetrics;
    /**
     * Base height for every new row, the tallest of the four fonts' heights.
     */
    int lineHeight;
    /**
     * Wrap width used by addLine.
     */
    int contentWidth;
    public TextScroller scrollBar;
    public boolean autoScroll = false;
    int spareFlag;
    int spareOffset;
    int spareCount;
    /**
     * Scratch state for drawEntry; the three color values persist between calls and are reset to 0
     * only when a row with nonzero span is drawn, so a message's continuation rows reuse the color
     * parsed from its first row.
     */
    private String prefixText = "";
    private String bodyText = " ";
    private String fieldOne = "";
    private String fieldTwo = "";
    private String fieldThree = "";
    private String tailText = "";
    private int colorRed = 0;
    private int colorGreen = 0;
    private int colorBlue = 0;
    /**
     * When positive, text drawn in the secondary view is passed through TextCodec.decodeText with
     * this value.
     */
    int mode;
    public String fontName;
    public int fontSize;

    /**
     * Needs c.getGraphics() to be non-null here, because the font metrics are read from it
     * straight away.
     */
    ChatView(Client c, int m, String fn, int fs) {
        fontName = fn;
        fontSize = fs;
        mode = m;
        leftMargin = 2;
        gapWidth = 2;
        minSpan = 1;
        client = c;
        // Initial capacity 100 and growth step 100.
        entries = new Vector(100, 100);
        entryCount = 0;
        setBackground(new Color(200, 200, 200));
        textFont = new Font(fn, 0, fs);
        boldFont = new Font(fn, 0, fs);
        labelFont = new Font(fn, 0, fs);
        linkFont = new Font(fn, 0, fs);
        clientGraphics = c.getGraphics();
        textMetrics = clientGraphics.getFontMetrics(textFont);
        labelMetrics = clientGraphics.getFontMetrics(labelFont);
        boldMetrics = clientGraphics.getFontMetrics(boldFont);
        linkMetrics = clientGraphics.getFontMetrics(linkFont);
        // The four fonts are built with the same name, style and size, so the maximum here equals
        // each font's height.
        lineHeight = Math.max(Math.max(textMetrics.getHeight(), labelMetrics.getHeight()), Math.max(boldMetrics.getHeight(), linkMetrics.getHeight()));
        scrollOffset = 0;
        ctrlKeyCode = 0;
        totalHeight = 0;
        maxWidth = 0;
        selectedCount = 0;
        selectedIndex = -1;
        // Also the value returned by minimumSize.
        fixedSize = new Dimension(100, 100);
        resize(fixedSize);
    }

    public Font getCurrentFont() {
        return textFont;
    }

    /**
     * Returns the nick of row i, or null when i is out of range; in this class nick is assigned
     * only by drawEntry, so a row that has not yet been drawn has no nick set here.
     */
    public String getEntryLabel(int i) {
        if(i >= 0 && i < entries.size())
            return ((ChatLine)entries.elementAt(i)).nick;
        else
            return null;
    }

    public void paint(Graphics g) {
        int width = size().width;
        int height = size().height;
        // A canvas that has not been laid out yet has no area to draw into.
        if(width <= 0 || height <= 0){
            return;
        }else{
            // double buffering: recreate the back buffer whenever the size changes
            if(bufferGraphics == null || width != bufferWidth || height != bufferHeight) {
                bufferWidth = width;
                bufferHeight = height;
                bufferImage = createImage(width, height);
                if(bufferGraphics != null)
                    bufferGraphics.dispose();
                bufferGraphics = bufferImage.getGraphics();
            }
            // The whole buffer is cleared each time so that rows removed or moved since the last
            // paint do not linger.
            bufferGraphics.setColor(Color.white);
            bufferGraphics.fillRect(0, 0, width, height);
            drawEntries(bufferGraphics);
            // Only this single image copy reaches the screen, and update calls paint without
            // clearing first, so the view does not flicker.
            g.drawImage(bufferImage, 0, 0, this);
        }
    }

    /**
     * A row counts as selected only when its state is 1; the value -2, which drawEntry also
     * highlights, returns false here.
     */
    public boolean isSelected(int i) {
        if(i >= 0 && i < entries.size())
            return ((ChatLine)entries.elementAt(i)).selected == 1;
        else
            return false;
    }

    /**
     * Stores the new font name and size, then returns early if the client cannot supply a
     * Graphics; otherwise re-measures every row, recomputes the spans, refreshes the metrics and
     * the scroll range, and repaints.
     */
    public void applyFont(int size, String name) {
        fontName = name;
        fontSize = size;
        Graphics g = client.getGraphics();
        if(g == null)
            return;
        textFont = new Font(name, 0, size);
        labelFont = new Font(name, 0, size);
        boldFont = new Font(name, 0, size);
        linkFont = new Font(name, 0, size);
        int offset = 0;
        int labelHeight = g.getFontMetrics(labelFont).getHeight();
        totalHeight = 0;
        maxWidth = 0;
        // Each row's height becomes the larger of the label font height and its boldHeight, and
        // its top is the running total, so tops stay contiguous; row width is measured over the
        // whole text with the link font.
        for(int index = 0; index < entryCount; index++) {
            ChatLine entry = (ChatLine)entries.elementAt(index);
            entry.height = Math.max(labelHeight, entry.boldHeight);
            entry.top = offset + entry.height;
            offset += entry.height;
            totalHeight += entry.height;
            entry.width = g.getFontMetrics(linkFont).stringWidth(entry.text);
            maxWidth = Math.max(maxWidth, entry.width);
        }
        // recompute the height spanned by each message (its first line plus its continuation lines)
        for(int index = 0; index < entryCount; index++) {
            ChatLine entry = (ChatLine)entries.elementAt(index);
            // A row with nonzero span starts a message: its span becomes its own height plus every
            // following span-0 row, for example 15 + 15 + 15 = 45 for three rows.
            if(entry.span > 0) {
                ChatLine first = entry;
                int spanHeight = entry.height;
                int next = index + 1;
                while(next < entryCount) {
                    ChatLine following = (ChatLine)entries.elementAt(next++);
                    if(following.span != 0)
                        break;
                    spanHeight += following.height;
                }
                first.span = spanHeight;
            }
        }

        // Metrics come from the Graphics kept by the constructor, not from g, which is disposed at
        // the end.
        textMetrics = clientGraphics.getFontMetrics(textFont);
        labelMetrics = clientGraphics.getFontMetrics(labelFont);
        boldMetrics = clientGraphics.getFontMetrics(boldFont);
        linkMetrics = clientGraphics.getFontMetrics(linkFont);
        lineHeight = Math.max(Math.max(textMetrics.getHeight(), labelMetrics.getHeight()), Math.max(boldMetrics.getHeight(), linkMetrics.getHeight()));
        scrollBar.setRange(maxWidth, totalHeight);
        repaint();
        g.dispose();
    }

    /**
     * Wraps message s into rows and inserts them starting at index i, or appends them when i is
     * negative (i-- keeps it negative and insertEntry turns any out-of-range index into an
     * append); j becomes the colorIndex of the first row only. Strings that are null or shorter
     * than 4 characters are ignored.
     */
    public void addLine(String s, int i, int j) {
        if(s == null || s.length() < 4)
            return;
        contentWidth = size().width;
        int height = 0;
        // The wrap width is taken from the primary view and replaces this canvas's own width, so
        // both views wrap at the same width.
        contentWidth = client.chatPanel.primaryView.size().width;
        ChatLine chatline = new ChatLine();
        ChatLine firstLine = chatline;
        chatline.source = s;
        chatline.colorIndex = j;
        chatline.height = lineHeight;
        chatline.width = gapWidth;
        // Spaces are returned as tokens of their own, so they stay in the row text and count
        // towards its width.
        StringTokenizer tokenizer = new StringTokenizer(s, " ", true);
        while(tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            boolean bold = false;
            boolean link = false;
            int tokenHeight = lineHeight;
            int tokenWidth = textMetrics.stringWidth(token);
            labelMetrics.stringWidth(token);
            // A token starting with one of the three unscrambled prefixes counts as a link: a
            // no-break space is appended to it and the row's linkCount rises, which is what makes
            // mouseDown call checkLink for that row.
            if(token.startsWith(unscramble("jI\01437-\022")) || token.startsWith(unscramble("uJ\017m")) || token.startsWith(unscramble("dI\010y\"-"))) {
                link = true;
                token.trim();
                boldMetrics.stringWidth(token);
                token = String.valueOf(token).concat(String.valueOf("\u00a0"));
            }
            // True when the token would push the row past the wrap width, for example a row 190
            // wide plus a 15-pixel token against 200.
            boolean newLineFlag = chatline.width + tokenWidth > contentWidth;
            if(tokenizer.hasMoreTokens()) {
                if(newLineFlag) {
                    // wrap: store the current line and continue on a new one
                    height += chatline.height;
                    int position = i >= 0 ? i++ : i--;
                    insertEntry(chatline, position);
                    chatline = new ChatLine();
                    // Any leading space is dropped and one space is put in front, so each
                    // continuation row starts with exactly one space.
                    if(token.startsWith(" "))
                        token = token.substring(1);
                    chatline.text = " ".concat(String.valueOf(token));
                    chatline.width = tokenWidth + gapWidth;
                    chatline.height = Math.max(chatline.height, tokenHeight);
                    if(bold) {
                        chatline.boldWidth += tokenWidth;
                        chatline.boldHeight = Math.max(chatline.boldHeight, tokenHeight);
                    }
                    if(link)
                        chatline.linkCount++;
                    continue;
                }
                if(chatline.text == null) {
                    chatline.text = token;
                } else {
                    chatline.text += token;
                }
                chatline.width += tokenWidth;
                chatline.height = Math.max(chatline.height, tokenHeight);
                if(bold)
                    chatline.boldWidth += tokenWidth;
                if(link)
                    chatline.linkCount++;
                continue;
            }
            // last token
            boolean appendToLine = !(newLineFlag && chatline.text != null);
            if(newLineFlag && Character.isSpace(token.charAt(0)))
                appendToLine = true;
            if(newLineFlag && link)
                appendToLine = false;
            if(appendToLine) {
                if(chatline.text == null) {
                    chatline.text = " ".concat(String.valueOf(token));
                } else {
                    chatline.text += token;
                }
                chatline.width += tokenWidth;
                chatline.height = Math.max(chatline.height, tokenHeight);
                if(bold) {
                    chatline.boldWidth += tokenWidth;
                    chatline.boldHeight = Math.max(chatline.boldHeight, tokenHeight);
                }
                if(link)
                    chatline.linkCount++;
            }
            // Span so far is the stored rows' heights plus this row's height.
            int span = height + chatline.height;
            int position = i >= 0 ? i++ : i--;
            insertEntry(chatline, position);
            if(!appendToLine) {
                // The overflowing last token gets its own row, whose height is added to the span.
                ChatLine lastLine = new ChatLine();
                if(token.startsWith(" "))
                    token = token.substring(1);
                lastLine.text = " ".concat(String.valueOf(token));
                lastLine.width = tokenWidth + gapWidth;
                lastLine.height = Math.max(lastLine.height, tokenHeight);
                if(bold) {
                    lastLine.boldWidth += tokenWidth;
                    lastLine.boldHeight = Math.max(lastLine.boldHeight, tokenHeight);
                }
                if(link)
                    lastLine.linkCount++;
                span += lastLine.height;
                position = i >= 0 ? i++ : i--;
                insertEntry(lastLine, position);
            }
            // Only the first row receives the span; without wrapping firstLine is the same object
            // as chatline, so a single-row message's span equals its own height.
            firstLine.span = span;
            repaint();
            // The last token has been handled, so the loop ends here.
            break;
        }
    }

    /**
     * Sets the state of row i and, when row i starts a message, of its continuation rows up to the
     * next row with nonzero span or the end of the list; called on a continuation row, it changes
     * only that row.
     */
    public void setEntrySelected(int i, int state) {
        ChatLine chatline = (ChatLine)entries.elementAt(i);
        chatline.selected = state;
        if(chatline.span != 0)
            do {
                i++;
                if(i >= entries.size())
                    break;
                ChatLine following = (ChatLine)entries.elementAt(i);
                if(following.span != 0)
                    break;
                following.selected = state;
            } while(true);
    }

    /**
     * Removes the message whose first row is i, together with its continuation rows; a negative or
     * too-large i does nothing.
     */
    public void removeLine(int i) {
        if(i < 0 || i >= entries.size())
            return;
        ChatLine chatline = (ChatLine)entries.elementAt(i);
        if(chatline.selected == 1)
            setEntrySelected(i, 0);
        int count = 1;
        for(; i + count < entries.size(); count++) {
            ChatLine following = (ChatLine)entries.elementAt(i + count);
            if(following.span != 0)
                break;
        }

        // Later rows move up by the message span: if the span is 45, a row with top 120 ends up
        // with top 75.
        for(int k = i + count; k < entries.size(); k++) {
            ChatLine later = (ChatLine)entries.elementAt(k);
            later.top -= chatline.span;
        }

        for(int k = 0; k < count; k++)
            entries.removeElementAt(i);

        entryCount -= count;
        totalHeight -= chatline.span;
        maxWidth = 0;
        for(int k = 0; k < entries.size(); k++)
            maxWidth = Math.max(maxWidth, ((ChatLine)entries.elementAt(k)).width);
        scrollBar.setRange(maxWidth, totalHeight);
        // Scroll units are 1% of the content height plus one pixel; for totalHeight 1000 and a
        // 200-pixel view, step is 11 and scrollValue is 800 / 11 = 72.
        int step = (int)((double)totalHeight * 0.01D) + 1;
        int scrollValue = (totalHeight - size().height) / step;
        scrollBar.setScroll(2, scrollValue, 20);
        // Row indices have shifted, so the selection is dropped instead of being renumbered.
        clearSelection();
        repaint();
    }

    /**
     * Draws, from the first row on, each row whose bottom edge is at or below scrollOffset,
     * stopping once a drawn row reaches the bottom of the view; after the loop the row at the
     * stopping index is drawn as well. Synchronized with insertEntry, so rows cannot shift in the
     * middle of a paint.
     */
    public synchronized void drawEntries(Graphics g) {
        int lastTop = 0;
        if(entryCount <= 0)
            return;
        int limit = scrollOffset + size().height;
        int index;
        for(index = 0; index < entryCount && lastTop < limit; index++) {
            if(index >= entries.size())
                return;
            ChatLine chatline = (ChatLine)entries.elementAt(index);
            if(chatline.top >= scrollOffset) {
                drawEntry(g, chatline);
                lastTop = chatline.top;
            }
        }

        if(index < entryCount) {
            ChatLine nextLine = (ChatLine)entries.elementAt(index);
            drawEntry(g, nextLine);
        }
    }

    public Dimension minimumSize() {
        return fixedSize;
    }

    /**
     * Draws one row. Its text is split on '|' into name, red, green, blue and tail; the name is
     * drawn in a color chosen by colorIndex, and the tail may hold a '^' that splits off a grey
     * prefix and a marked word drawn in blue. bounds is set to the row's clickable area.
     */
    public void drawEntry(Graphics g, ChatLine line) {
        tailText = "";
        bodyText = "";
        if(line.span != 0) colorRed = colorGreen = colorBlue = 0;
        // top holds the row's bottom edge in content coordinates, so the drawn rectangle runs from
        // bottom - height to bottom.
        int bottom = line.top - scrollOffset;
        int top = bottom - line.height;
        int x = 0;
        int width = size().width;
        // For a selected message the highlight is filled to the full span from this row's top,
        // covering its continuation rows as well.
        boolean highlight = line.selected == 1 || line.selected == -2;
        if(highlight) {
            g.setColor(new Color(255, 255, 0));
            g.fillRect(x, top, width - x, line.span);
            line.bounds = new Rectangle(x, top, width - x, line.span);
        } else {
            g.setColor(Color.white);
            g.fillRect(x, top, width - x, bottom - top);
            line.bounds = new Rectangle(x, top, width - x, line.span);
        }
        x += 2 + 2;
        x -= ctrlKeyCode;
        StringTokenizer tokenizer = new StringTokenizer(line.text, "|", false);
        // the part before '|' is the nick
        int pipeIndex = line.text.indexOf(124);
        if(pipeIndex != -1) {
            if(pipeIndex > 2)
                bodyText = line.text.substring(0, pipeIndex - 2);
            if(pipeIndex < 2)
                bodyText = line.text.substring(0, pipeIndex);
        }
        // The name token is skipped only when a name was found; otherwise the first token is read
        // as the red value.
        if(!bodyText.equals("")) {
            tokenizer.nextToken();
            line.nick = bodyText.substring(0, bodyText.length());
        }
        if(tokenizer.hasMoreTokens()) {
            fieldOne = tokenizer.nextToken();
            // A field that is not a number leaves the color value from the previous call
            // unchanged.
            try {
                colorRed = Integer.parseInt(fieldOne);
            }
            catch(NumberFormatException ignored) { }
        }
        if(tokenizer.hasMoreTokens()) {
            fieldTwo = tokenizer.nextToken();
            try {
                colorGreen = Integer.parseInt(fieldTwo);
            }
            catch(NumberFormatException ignored) { }
        }
        if(tokenizer.hasMoreTokens()) {
            fieldThree = tokenizer.nextToken();
            try {
                colorBlue = Integer.parseInt(fieldThree);
            }
            catch(NumberFormatException ignored) { }
        }
        if(tokenizer.hasMoreTokens())
            tailText = tokenizer.nextToken();
        if(!tailText.equals("")) {
            g.setFont(textFont);
            FontMetrics fontmetrics = g.getFontMetrics();
            // Centers the font in the row: with row height 20, font height 16 and descent 4, the
            // baseline is bottom - 2 - 4.
            int baseline = bottom - (line.height - fontmetrics.getHeight()) / 2 - fontmetrics.getDescent();
            if(this == client.chatPanel.secondaryView){
                if(mode > 0)
                bodyText = TextCodec.decodeText(bodyText, mode);
            }
            // Indexes 1 to 9 draw the name in fixed colors; 0 and any other value use the parsed
            // red, green and blue.
            switch(line.colorIndex) {
                case 0:
                    g.setColor(new Color(colorRed, colorGreen, colorBlue));
                    g.drawString(bodyText, x, baseline);
                    break;

                case 9:
                    g.setColor(new Color(240, 145, 50));
                    g.drawString(bodyText, x, baseline);
                    break;

                case 8:
                    g.setColor(new Color(130, 50, 176));
                    g.drawString(bodyText, x, baseline);
                    break;

                case 7:
                    g.setColor(new Color(135, 77, 8));
                    g.drawString(bodyText, x, baseline);
                    break;

                case 6:
                    g.setColor(new Color(214, 114, 166));
                    g.drawString(bodyText, x, baseline);
                    break;

                case 5:
                    g.setColor(new Color(190, 101, 203));
                    g.drawString(bodyText, x, baseline);
                    break;

                case 4:
                    g.setColor(new Color(0, 255, 0));
                    g.drawString(bodyText, x, baseline);
                    break;

                case 3:
                    g.setColor(new Color(255, 0, 0));
                    g.drawString(bodyText, x, baseline);
                    break;

                case 2:
                    g.setColor(new Color(0, 0, 255));
                    g.drawString(bodyText, x, baseline);
                    break;

                case 1:
                    g.setColor(new Color(0, 0, 0));
                    g.drawString(bodyText, x, baseline);
                    break;

                default:
                    g.setColor(new Color(colorRed, colorGreen, colorBlue));
                    g.drawString(bodyText, x, baseline);
                    break;
            }
            // A '^' at index 0 matches neither branch below, so only the name is drawn.
            int separatorIndex = tailText.indexOf("^");
            if(separatorIndex > 0) {
                g.setColor(new Color(166, 166, 166));
                int textX = fontmetrics.stringWidth(bodyText) + fontmetrics.charWidth(' ');
                g.setFont(boldFont);
                // The part before '^' is drawn in grey with a two-character unscrambled suffix,
                // and the text after '^' follows it.
                String prefix = String.valueOf(tailText.substring(0, separatorIndex)).concat(String.valueOf(unscramble("8\035")));
                g.drawString(prefix, textX, baseline);
                textX = fontmetrics.stringWidth(String.valueOf(bodyText).concat(String.valueOf(prefix))) + fontmetrics.charWidth(' ');
                g.setColor(new Color(colorRed, colorGreen, colorBlue));
                g.setFont(textFont);
                if(this == client.chatPanel.secondaryView){
                    if(mode > 0)
                    tailText = TextCodec.decodeText(tailText, mode);
                }
                String rest = tailText.substring(separatorIndex + 1);
                // The first marker found, checked in a fixed order over the three prefixes, splits
                // the text into plain text, a word drawn in blue bold up to the next space, and
                // the rest in the row color.
                int markStart = rest.indexOf(unscramble("jI\01437-\022"));
                if(markStart < 0)
                    markStart = rest.indexOf(unscramble("uJ\017m"));
                if(markStart < 0)
                    markStart = rest.indexOf(unscramble("dI\010y\"-"));
                // A marker at index 0 matches neither branch, and so is not drawn here.
                if(markStart > 0)
                {
                    g.drawString(rest.substring(0, markStart), textX, baseline);
                    g.setColor(new Color(0, 0, 255));
                    g.setFont(boldFont);
                    int markX = fontmetrics.stringWidth(String.valueOf(String.valueOf(bodyText).concat(String.valueOf(prefix))).concat(String.valueOf(rest.substring(0, markStart + 1))));
                    String marked = rest.substring(markStart);
                    int markEnd = marked.indexOf(" ");
                    if(markEnd > 1) {
                        g.drawString(marked.substring(0, markEnd), markX, baseline);
                        // The clickable bounds shrink to start at the marked word.
                        line.bounds = new Rectangle(markX, top, width - markX, bottom - top);
                        g.setColor(new Color(colorRed, colorGreen, colorBlue));
                        g.setFont(textFont);
                        int afterX = fontmetrics.stringWidth(String.valueOf(String.valueOf(String.valueOf(bodyText).concat(String.valueOf(prefix))).concat(String.valueOf(rest.substring(0, markStart + 1)))).concat(String.valueOf(marked.substring(0, markEnd + 1))));
                        g.drawString(marked.substring(markEnd + 1), afterX + 1, baseline);
                    } else
                    if(markEnd < 0)
                        g.drawString(rest.substring(markStart), markX, baseline);
                } else
                if(markStart < 0)
                    g.drawString(tailText.substring(separatorIndex + 1), textX, baseline);
            } else
            if(separatorIndex < 0) {
                g.setFont(textFont);
                g.setColor(new Color(colorRed, colorGreen, colorBlue));
                int textX = x + fontmetrics.stringWidth(bodyText) + fontmetrics.charWidth(' ') + 5;
                if(this == client.chatPanel.secondaryView){
                    if(mode > 0)
                    tailText = TextCodec.decodeText(tailText, mode);
                }
                String rest = tailText.substring(separatorIndex + 1);
                int markStart = rest.indexOf(unscramble("jI\01437-\022"));
                if(markStart < 0)
                    markStart = rest.indexOf(unscramble("uJ\017m"));
                if(markStart < 0)
                    markStart = rest.indexOf(unscramble("dI\010y\"-"));
                if(markStart > 0) {
                    g.drawString(rest.substring(0, markStart), textX - 5, baseline);
                    g.setColor(new Color(0, 0, 255));
                    g.setFont(boldFont);
                    int markX = fontmetrics.stringWidth(String.valueOf(bodyText).concat(String.valueOf(rest.substring(0, markStart + 1))));
                    String marked = rest.substring(markStart);
                    int markEnd = marked.indexOf(" ");
                    if(markEnd > 1) {
                        g.drawString(marked.substring(0, markEnd), markX, baseline);
                        g.setColor(new Color(colorRed, colorGreen, colorBlue));
                        g.setFont(textFont);
                        int afterX = fontmetrics.stringWidth(String.valueOf(String.valueOf(bodyText).concat(String.valueOf(rest.substring(0, markStart + 1)))).concat(String.valueOf(marked.substring(0, markEnd + 1))));
                        g.drawString(marked.substring(markEnd + 1), afterX + 1, baseline);
                    } else
                    if(markEnd < 0)
                        g.drawString(rest.substring(markStart), markX, baseline);
                } else
                if(markStart < 0)
                    g.drawString(tailText.substring(separatorIndex + 1), textX - 5, baseline);
            }
            return;
        }
        // no trailing part: draw the line on its own
        String text = bodyText;
        int markStart = text.indexOf(unscramble("jI\01437-\022"));
        if(markStart < 0)
            markStart = text.indexOf(unscramble("uJ\017m"));
        if(markStart < 0)
            markStart = text.indexOf(unscramble("dI\010y\"-"));
        if(markStart > 0) {
            FontMetrics fontmetrics = g.getFontMetrics();
            int baseline = bottom - (line.height - fontmetrics.getHeight()) / 2 - fontmetrics.getDescent();
            // x - 4 cancels the four-pixel indent, leaving only the horizontal scroll.
            g.drawString(text.substring(0, markStart), x - 4, baseline);
            g.setColor(new Color(0, 0, 255));
            g.setFont(boldFont);
            int markX = fontmetrics.stringWidth(text.substring(0, markStart + 1));
            String marked = text.substring(markStart);
            int markEnd = marked.indexOf(" ");
            if(markEnd > 1) {
                g.drawString(marked.substring(0, markEnd), markX, baseline);
                g.setColor(new Color(colorRed, colorGreen, colorBlue));
                g.setFont(textFont);
                int afterX = fontmetrics.stringWidth(String.valueOf(text.substring(0, markStart + 1)).concat(String.valueOf(marked.substring(0, markEnd + 1))));
                g.drawString(marked.substring(markEnd + 1), afterX + 1, baseline);
            } else
            if(markEnd < 0)
                g.drawString(text.substring(markStart), markX, baseline);
        } else
        if(markStart < 0) {
            g.setFont(textFont);
            bodyText = line.text;
            g.setColor(new Color(colorRed, colorGreen, colorBlue));
            FontMetrics fontmetrics = g.getFontMetrics();
            int baseline = bottom - (line.height - fontmetrics.getHeight()) / 2 - fontmetrics.getDescent();
            if(this == client.chatPanel.secondaryView){
                if(mode > 0)
                bodyText = TextCodec.decodeText(bodyText, mode);
            }
            g.drawString(bodyText, x - 4, baseline);
        }
    }

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Inserts a row at index i, or appends it when i is out of range, and shifts every later row
     * down by its height. It also keeps selectedIndex pointing at the same row and updates totals,
     * scroll range and scroll position.
     */
    public synchronized void insertEntry(ChatLine chatline, int i) {
        if(i < 0 || i > entries.size())
            i = entries.size();
        if(i == 0) {
            chatline.top = chatline.height;
        } else {
            // A row's top is the previous row's top plus its own height; the first row's top is
            // its height.
            chatline.top = ((ChatLine)entries.elementAt(i - 1)).top + chatline.height;
        }
        // An insert at or above the selected row moves that row down by one index.
        if(selectedIndex >= 0 && i <= selectedIndex)
            selectedIndex++;
        entries.insertElementAt(chatline, i);
        for(int j = i + 1; j < entries.size(); j++) {
            ChatLine following = (ChatLine)entries.elementAt(j);
            following.top += chatline.height;
        }

        entryCount++;
        totalHeight += chatline.height;
        maxWidth = Math.max(maxWidth, chatline.width - 5);
        scrollBar.setRange(maxWidth, totalHeight);
        // keep the primary view scrolled to the bottom unless the topic button is pressed
        if(this == client.chatPanel.primaryView && totalHeight - scrollOffset > size().height && !client.chatPanel.topicButton.pressed) {
            scrollOffset = totalHeight - size().height;
            repaint();
            scrollBar.scrollTo(2, 0);
        }
        // Uses the same 1% scroll units as removeLine.
        int step = (int)((double)totalHeight * 0.01D) + 1;
        int scrollValue = (totalHeight - size().height) / step;
        scrollBar.setScroll(2, scrollValue, 20);
    }

    /**
     * Clears only state 1; rows marked -2 stay highlighted.
     */
    public void clearSelection() {
        for(int i = 0; i < entries.size(); i++) {
            ChatLine chatline = (ChatLine)entries.elementAt(i);
            if(chatline.selected == 1)
                chatline.selected = 0;
        }

        selectedCount = 0;
        selectedIndex = -1;
    }

    public void clear() {
        entries.removeAllElements();
        totalHeight = 0;
        maxWidth = 0;
        scrollBar.setRange(maxWidth, totalHeight);
        entryCount = 0;
        scrollOffset = 0;
        ctrlKeyCode = 0;
        repaint();
    }

    /**
     * Opens the marked token of a row in the browser, but only when this press is on the same
     * pixel as the previous one; returns true if such a token was found, even if the URL could not
     * be built.
     */
    public boolean checkLink(ChatLine chatline, int x, int y) {
        int k = 4;
        if(chatline.label != null)
            k += textMetrics.stringWidth(chatline.label) + gapWidth;
        // Tokens are split on a single unscrambled delimiter character, and that delimiter is also
        // returned as a token.
        StringTokenizer tokenizer = new StringTokenizer(chatline.text, unscramble("\""), true);
        do {
            if(!tokenizer.hasMoreTokens())
                break;
            String token = tokenizer.nextToken();
            if((token.startsWith(unscramble("jI\01437-\022")) || token.startsWith(unscramble("uJ\017m")) || token.startsWith(unscramble("dI\010y\"-"))) && x == lastMouseX && y == lastMouseY) {
                // trim removes only characters up to U+0020, so the no-break space added by
                // addLine stays and is cut off as the last character.
                String address = token.trim();
                try {
                    if(address.startsWith(unscramble("jI\01437-\022")) || address.startsWith(unscramble("dI\010y\"-")))
                        address = address.substring(0, address.length() - 1);
                    // A token that starts with neither the first nor the third prefix gets the
                    // first prefix put in front of it.
                    if(!address.startsWith(unscramble("jI\01437-\022")) && !address.startsWith(unscramble("dI\010y\"-")))
                        address = String.valueOf(unscramble("jI\01437-\022")).concat(String.valueOf(address.substring(0, address.length() - 1)));
                    URL url = new URL(address);
                    client.getAppletContext().showDocument(url, unscramble(""));
                }
                catch(MalformedURLException ignored) {
                }
                return true;
            }
        } while(true);
        return false;
    }

    /**
     * Scroll-bar action events (id 1001) carry the new position in key: with modifiers 1 it
     * becomes the horizontal offset, otherwise the vertical one.
     */
    public boolean handleEvent(Event event) {
        if(event.id == 1001 && event.arg == scrollBar) {
            if(event.modifiers == 1) {
                ctrlKeyCode = event.key;
            } else {
                scrollOffset = event.key;
            }
            repaint();
            return true;
        }
        return super.handleEvent(event);
    }

    /**
     * Same lookup as getEntryLabel, but returns "" instead of null when i is out of range.
     */
    public String getEntryText(int i) {
        if(i >= 0 && i < entries.size())
            return ((ChatLine)entries.elementAt(i)).nick;
        else
            return "";
    }

    /**
     * The first row whose bottom edge is at or below the click is hit. Links are checked first;
     * after that the click works on the message's first row. A press that triggers no action is
     * stored in lastMouseX/Y. Every press is consumed.
     */
    public synchronized boolean mouseDown(Event event, int x, int y) {
        int absoluteY = scrollOffset + y;
        for(int index = 0; index < entryCount; index++) {
            ChatLine chatline = (ChatLine)entries.elementAt(index);
            if(chatline.top < absoluteY)
                continue;
            if(chatline.linkCount > 0 && checkLink(chatline, x, y))
                return true;
            // walk back to the first line of the message
            if(chatline.span == 0) {
                // Walks back to the row with nonzero span, so selection and nick lookups use the
                // message's first row.
                while(chatline.span == 0 && index >= 0)
                    chatline = (ChatLine)entries.elementAt(--index);
            }
            if(this == client.chatPanel.secondaryView)
                if(event.modifiers == 1 && chatline.selected == 1) {
                    selectedCount--;
                    if(selectedCount < 0)
                        selectedCount = 0;
                    if(selectedIndex == index)
                        selectedIndex = -1;
                    setEntrySelected(index, 0);
                    repaint();
                } else
                {
                    if(chatline.selected != 1) {
                        if(event.modifiers != 1)
                            clearSelection();
                        selectedCount++;
                        setEntrySelected(index, 1);
                        selectedIndex = index;
                    }
                    repaint();
                }
            // Double press on the same pixel in the primary view appends " " plus the nick to the
            // input field and moves the caret to the end.
            if(event.clickCount == 2 && x == lastMouseX && y == lastMouseY && this == client.chatPanel.primaryView && chatline.nick != null) {
                String input = client.chatPanel.inputField.getText();
                client.chatPanel.inputField.setText(String.valueOf(String.valueOf(input).concat(String.valueOf(" "))).concat(String.valueOf(chatline.nick)));
                client.chatPanel.inputField.requestFocus();
                client.chatPanel.inputField.setCaretPosition(String.valueOf(String.valueOf(input).concat(String.valueOf(" "))).concat(String.valueOf(chatline.nick)).length() + 2);
                return true;
            }
            // In the secondary view with listMode 1, a single press on a selected message appends
            // the last word of its text to the input; a double press opens a private chat with
            // that word.
            if(event.clickCount == 1 && x == lastMouseX && y == lastMouseY && this == client.chatPanel.secondaryView && chatline.selected == 1 && client.chatPanel.listMode == 1) {
                String selected = getSelectedText();
                String name = selected.substring(selected.lastIndexOf(" ") + 1);
                String input = client.chatPanel.inputField.getText();
                client.chatPanel.inputField.setText(String.valueOf(String.valueOf(input).concat(String.valueOf(" "))).concat(String.valueOf(name)));
                client.chatPanel.inputField.requestFocus();
                client.chatPanel.inputField.setCaretPosition(String.valueOf(String.valueOf(input).concat(String.valueOf(" "))).concat(String.valueOf(name)).length() + 2);
                return true;
            }
            if(event.clickCount == 2 && x == lastMouseX && y == lastMouseY && this == client.chatPanel.secondaryView && chatline.selected == 1 && client.chatPanel.listMode == 1) {
                String selected = getSelectedText();
                String name = selected.substring(selected.lastIndexOf(" ") + 1);
                client.chatPanel.openPrivateChat(name, true);
                return true;
            }
            // With listMode 0, a double press on a selected message opens the profile from the
            // event.
            if(event.clickCount == 2 && x == lastMouseX && y == lastMouseY && this == client.chatPanel.secondaryView && chatline.selected == 1 && client.chatPanel.listMode == 0) {
                String selected = getSelectedText();
                selected.substring(selected.lastIndexOf(" ") + 1);
                client.chatPanel.openProfile(event);
                return true;
            } else
            {
                // lastMouseX/Y are stored only on this path; after one of the actions above they
                // keep their earlier value.
                lastMouseX = x;
                lastMouseY = y;
                return true;
            }
        }

        lastMouseX = x;
        lastMouseY = y;
        return true;
    }

    /**
     * Returns the selected row's text only in the secondary view and only when exactly one message
     * is selected; otherwise returns "".
     */
    public String getSelectedText() {
        if(this != client.chatPanel.secondaryView)
            return "";
        if(selectedCount != 1)
            return "";
        else
            return ((ChatLine)entries.elementAt(selectedIndex)).text;
    }

    /**
     * Asks for whatever size the view already has, so the layout decides its size.
     */
    public Dimension preferredSize() {
        return size();
    }

    // XOR with a repeating five-value key
    private static String unscramble(String s) {
        // XOR is its own inverse, so the same call both scrambles and unscrambles; the key wraps
        // around, so the sixth character uses the first key value again.
        char[] chars = s.toCharArray();
        for(int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ (new int[] {
                2, 61, 120, 67, 13
            })[i % 5]);
        }
        return new String(chars);
    }
}
