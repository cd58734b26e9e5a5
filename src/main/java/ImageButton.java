/*
 * Draws and handles input for a lightweight AWT button made of an image, an optional text label
 * placed to the image's right, a 3D border and a dashed focus ring, using the old Event-based
 * handlers. The flags pressed, armed, mouseOver, enabled, toggle and flat are shared state: input
 * handlers change them and then repaint, either through repaint() or by painting at once through
 * getGraphics(), and the paint methods read them to choose colors and pixel offsets. A push button
 * sinks on mouse down and fires an ACTION_EVENT on release only inside its bounds; a toggle button
 * flips and fires on release inside or on Enter. Tooltips go to the nearest enclosing TipPanel.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;

public class ImageButton extends Canvas {

        Image image;
        String label;
        /**
         * pressed is the drawn sunken state; armed is set by a push-button mouseDown and cleared
         * on mouseUp, and while set it blocks another mouseDown and suppresses the tooltip on
         * enter; flat hides the border unless the mouse is over an enabled button.
         */
        boolean pressed, toggle, armed, enabled, flat, mouseOver;
        /**
         * background shades the face and every border line; hoverBackground and activeForeground
         * replace the label fill and text color while an enabled button is hovered; hoverColor
         * colors the focus ring while hovered.
         */
        Color foreground, background, hoverBackground, activeForeground, hoverColor;

        /**
         * width and height are the size reported by preferredSize and also set the label baseline;
         * loadImage makes construction block until the image has finished loading.
         */
        public ImageButton(Image image, String label, String tipText, boolean toggle, int width, int height) {
                super();
                enabled = true;
                flat = false;
                mouseOver = false;
                this.width = width;
                this.height = height;
                this.label = label;
                this.toggle = toggle;
                tip = tipText;
                this.image = image;
                background = Color.lightGray;
                foreground = Color.black;
                hoverBackground = Color.lightGray;
                activeForeground = Color.black;
                hoverColor = Color.blue;
                loadImage();
                setFont(new Font(decodeText(""), Font.PLAIN, 12));
        }

        /**
         * waitForID(0) waits for the single image registered under ID 0; if interrupted, the
         * interrupt flag is restored and construction carries on with an image that may not be
         * fully loaded.
         */
        private void loadImage() {
                MediaTracker mediatracker = new MediaTracker(this);
                mediatracker.addImage(image, 0);
                try {
                        mediatracker.waitForID(0);
                } catch(InterruptedException _ex) {
                        Thread.currentThread().interrupt();
                }
        }

        /**
         * Insets the rectangle by 2 px and draws 3-pixel dashes every 5 px along each edge, only
         * for a non-flat enabled button. With a 20-wide button, left becomes 2 and right 17, so i
         * runs 0, 5, 10 and the top dashes cover x 2–4, 7–9 and 12–14. Drawn in hoverColor while
         * hovered and in background otherwise, so the call on mouseExit paints over the ring.
         */
        public void paintFocusRing(Graphics g, int top, int left, int bottom, int right) {
                int state1 = 2;
                int state2 = 3;
                top += 2;
                bottom -= 2;
                right -= 2;
                left += 2;
                if (flat == false) {
                        if (mouseOver)
                                g.setColor(hoverColor);
                        else
                                g.setColor(background);
                        if (enabled == true) {
                                for (int i = 0; i < right - left; i += state1 + state2) {
                                        g.drawLine(left + i, top, left + i + state1, top);
                                        g.drawLine(left + i, bottom, left + i + state1, bottom);
                                }

                                for (int j = 0; j < bottom - top; j += state1 + state2) {
                                        g.drawLine(left, top + j, left, top + j + state1);
                                        g.drawLine(right, top + j, right, top + j + state1);
                                }

                        }
                }
        }

        /**
         * Pressed draws a sunken bevel (light bottom and right, darkest top and left, dark inner
         * line); otherwise a raised bevel; a flat, unhovered button gets the same lines in plain
         * background, covering a bevel drawn earlier. A flat, hovered, disabled button matches no
         * branch and gets no border drawn.
         */
        public void paintBorder(Graphics g, int top, int left, int bottom, int right) {
                if (pressed) {
                        g.setColor(background.brighter());
                        g.drawLine(left, bottom, right - 1, bottom);
                        g.drawLine(right, top, right, bottom);
                        g.setColor(background.darker().darker().darker());
                        g.drawLine(left, top, left, bottom - 1);
                        g.drawLine(left, top, right - 1, top);
                        g.setColor(background.darker());
                        g.drawLine(left + 1, top + 1, left + 1, bottom - 2);
                        g.drawLine(left + 1, top + 1, right - 2, top + 1);
                } else
                if (!flat || mouseOver && flat && enabled) {
                        g.setColor(background.darker().darker().darker());
                        g.drawLine(left, bottom, right - 1, bottom);
                        g.drawLine(right, top, right, bottom);
                        g.setColor(background.darker());
                        g.drawLine(left + 1, bottom - 1, right - 2, bottom - 1);
                        g.drawLine(right - 1, top + 1, right - 1, bottom - 1);
                        g.setColor(background.brighter());
                        g.drawLine(left, top, left, bottom - 1);
                        g.drawLine(left, top, right - 1, top);
                } else
                if (!mouseOver && flat) {
                        g.setColor(background);
                        g.drawLine(left, bottom, right - 1, bottom);
                        g.drawLine(right, top, right, bottom);
                        g.setColor(background);
                        g.drawLine(left + 1, bottom - 1, right - 2, bottom - 1);
                        g.drawLine(right - 1, top + 1, right - 1, bottom - 1);
                        g.setColor(background);
                        g.drawLine(left, top, left, bottom - 1);
                        g.drawLine(left, top, right - 1, top);
                }
        }

        /**
         * Text starts 8 px right of the image and sits one pixel lower when pressed (height - 6
         * against height - 7), in step with the image shifting from offset 1 to 2. For a
         * 16-px-wide image, the text starts at x = 24 and the unpressed fill starts at x = 17.
         * Uses image.getWidth, so a label needs a non-null image. With a nonzero
         * ChatPanel.instanceCount, no background is filled and only the text color depends on
         * pressed.
         */
        public void paintLabel(Graphics g, int top, int left, int bottom, int right) {
                int guard = ChatPanel.instanceCount;
                if (guard == 0) {
                        if (pressed) {
                                g.setColor(background);
                                // The pressed fill also covers the image area; paint draws the
                                // image afterwards, so the image stays visible.
                                g.fillRect(left + 2, top + 2, right - 2, bottom - 2);
                                g.setColor(foreground);
                                g.drawString(label, image.getWidth(this) + 8, height - 6);
                                return;
                        }
                        g.setColor(background);
                        // The unpressed fill starts just right of the image, so the image area is
                        // left untouched.
                        g.fillRect(image.getWidth(this) + 1, top + 1, (right - 2) - image.getWidth(this), bottom - 2);
                        if (enabled) {
                                if (mouseOver) {
                                        g.setColor(hoverBackground);
                                        g.fillRect(image.getWidth(this) + 1, top + 1, (right - 2) - image.getWidth(this), bottom - 2);
                                        g.setColor(activeForeground);
                                } else {
                                        g.setColor(foreground);
                                }
                                g.drawString(label, image.getWidth(this) + 8, height - 7);
                                return;
                        }
                        // disabled: grey text, or a lighter foreground when it is not black
                        if (foreground.equals(Color.black)) {
                                g.setColor(Color.gray);
                        } else {
                                g.setColor(foreground.brighter().brighter());
                        }
                } else {
                        if (pressed) {
                                g.setColor(Color.gray);
                        } else {
                                g.setColor(foreground.brighter().brighter());
                        }
                }
                g.drawString(label, image.getWidth(this) + 8, height - 7);
        }

        public void paintImage(Graphics g, int top, int left, int bottom, int right) {
                // prepareImage is true only once the image is fully loaded; until then nothing is
                // drawn and the component, as ImageObserver, is asked to repaint as pixels arrive.
                if (prepareImage(image, image.getWidth(this), image.getHeight(this), this) != false) {
                        // With a label the image is drawn at its natural size beside the text;
                        // without one it is scaled to fill the button. Both cases shift it 1 px
                        // further when pressed, and transparent pixels are drawn in light gray.
                        if (label != null) {
                                if (pressed != false) {
                                        g.drawImage(image, left + 2, top + 2, image.getWidth(this), image.getHeight(this), Color.lightGray, this);
                                } else {
                                        g.drawImage(image, left + 1, top + 1, image.getWidth(this), image.getHeight(this), Color.lightGray, this);
                                }
                        } else if (pressed != false) {
                                g.drawImage(image, left + 2, top + 2, right - 2, bottom - 2,Color.lightGray, this);
                        } else {
                                g.drawImage(image, left + 1, top + 1, right - 2, bottom - 2, Color.lightGray,this);
                        }
                }
        }

        /**
         * bottom and right are the last pixel indices, so a 20×10 button gives right 19 and bottom
         * 9. The border is drawn last so the label and image fills cannot cover it.
         */
        public void paint(Graphics g) {
                int bottom = size().height - 1;
                int right = size().width - 1;
                if (label != null) {
                        paintLabel(g, 0, 0, bottom, right);
                }
                if (image != null) {
                        paintImage(g, 0, 0, bottom, right);
                }
                paintBorder(g, 0, 0, bottom, right);
        }

        /**
         * Only push buttons change state here; a toggle button only hides its tooltip and waits
         * for mouseUp. The event is always consumed by returning true.
         */
        public boolean mouseDown(Event event, int mouseX, int mouseY) {
                if (enabled != false && armed == false && isInside(mouseX, mouseY) != false && pressed == false) {
                        hideTip();
                        if (!toggle) {
                                armed = true;
                                pressed = true;
                                repaint();
                        }
                }
                return true;
        }

        /**
         * A disabled button returns false so the event propagates. A toggle flips and fires only
         * when released inside. A pressed push button is raised and fires only if the pointer is
         * still inside. If the pointer was dragged out first, mouseDrag has already cleared
         * pressed, so no event is posted. The posted ACTION_EVENT copies the source event's fields
         * with a null arg.
         */
        public boolean mouseUp(Event event, int mouseX, int mouseY) {
                if (enabled) {
                        armed = false;
                        if (toggle && isInside(mouseX, mouseY)) {
                                pressed = !pressed;
                                paint(getGraphics());
                                if (enabled != false) {
                                        postEvent(new Event(this, event.when, Event.ACTION_EVENT, event.x, event.y, event.key,
                                                        event.modifiers, null));
                                }
                        } else if (pressed == true) {
                                pressed = false;
                                paint(getGraphics());
                                if (enabled != false &&
                                                isInside(mouseX, mouseY) != false) {
                                        postEvent(new Event(this, event.when, Event.ACTION_EVENT, event.x, event.y, event.key,
                                                        event.modifiers, null));
                                }
                        }
                } else {
                        return false;
                }
                return true;
        }

        /**
         * For push buttons, keeps the sunken look in step with the pointer: pressed while it is
         * inside, raised once it leaves. Toggle buttons ignore drags.
         */
        public boolean mouseDrag(Event event, int mouseX, int mouseY) {
                if (enabled) {
                        if (!toggle) {
                                if (isInside(mouseX, mouseY) != false) {
                                        if (pressed == false) {
                                                pressed = true;
                                                repaint();
                                        }
                                } else if (pressed == true) {
                                        pressed = false;
                                        repaint();
                                }
                        }
                } else {
                        return false;
                }
                return true;
        }

        /**
         * Only Enter is handled. A toggle flips its state, is repainted with its focus ring and
         * fires. A push button repaints and fires without changing pressed. Returns true only for
         * Enter on an enabled button, so other keys pass on.
         */
        public boolean keyUp(Event event, int key) {
                if (key == Event.ENTER) {
                        hideTip();
                        if (enabled) {
                                if (toggle) {
                                        if (pressed == false) {
                                                pressed = true;
                                        } else {
                                                pressed = false;
                                        }
                                        paint(getGraphics());
                                        paintFocusRing(getGraphics(), 0, 0, size().height - 1, size().width - 1);
                                        if (enabled) {
                                                postEvent(new Event(this, event.when, Event.ACTION_EVENT, event.x, event.y, event.key,
                                                                event.modifiers, null));
                                        }
                                } else { 
                                        paint(getGraphics());
                                        if (enabled) {
                                                postEvent(new Event(this, event.when, Event.ACTION_EVENT, event.x, event.y, event.key, event.modifiers, null));
                                        }
                                }
                                return true;
                        }
                }
                return false;
        }

        /**
         * Focus is taken only when enabled. A flat button gets its border drawn on entry. While
         * armed, no tooltip is shown and false is returned.
         */
        public boolean mouseEnter(Event event, int mouseX, int mouseY) {
                mouseOver = true;
                if (enabled) {
                        requestFocus();
                }
                if (flat != false) {
                        paintBorder(getGraphics(), 0, 0, size().height - 1, size().width - 1);
                }
                if (label != null) {
                        paintLabel(getGraphics(), 0, 0, size().height - 1, size().width - 1);
                }
                paintFocusRing(getGraphics(), 0, 0, size().height - 1, size().width - 1);
                if (armed == false) {
                        showTip(mouseX, mouseY);
                } else {
                        return false;
                }
                return true;
        }

        /**
         * Clears hover and repaints the border, label and ring in their non-hover colors;
         * exceptions from painting through getGraphics are caught and ignored, and true is still
         * returned.
         */
        public boolean mouseExit(Event event, int mouseX, int mouseY) {
                try {
                        mouseOver = false;
                        if (flat != false) {
                                paintBorder(getGraphics(), 0, 0, size().height - 1, size().width - 1);
                        }
                        if (label != null) {
                                paintLabel(getGraphics(), 0, 0, size().height - 1, size().width - 1);
                        }
                        paintFocusRing(getGraphics(), 0, 0, size().height - 1, size().width - 1);
                        hideTip();
                } catch(Exception _ex) {
                }
                return true;
        }

        protected boolean isInside(int x, int y) {
                // Coordinates are component-local with half-open bounds, so x equal to the width
                // counts as outside.
                return x >= 0 && x < size().width && y >= 0 && y < size().height;
        }

        public void enable() {
                setEnabledState(true);
        }

        public boolean isEnabledState() {
                return enabled;
        }

        public void disable() {
                setEnabledState(false);
        }

        public void setHoverColor(Color color) {
                hoverColor = color;
        }

        public void setHoverBackground(Color color) {
                hoverBackground = color;
        }

        public void setActiveForeground(Color color) {
                activeForeground = color;
        }

        /**
         * Overrides the Component setter and only stores the color, without calling super or
         * repainting; the new color appears on the next paint.
         */
        public void setBackground(Color color) {
                background = color;
        }

        public void setForeground(Color color) {
                foreground = color;
        }

        /**
         * Draws at once through getGraphics, so it must only be called while the component is
         * displayed.
         */
        public void setLabel(String label) {
                this.label = label;
                paintLabel(getGraphics(), 0, 0, size().height - 1, size().width - 1);
        }

        public String getLabel() {
                return label;
        }

        public void setFlat(boolean flag) {
                flat = flag;
        }

        protected void setEnabledState(boolean state) {
                // Repaints only on an actual change, so repeated enable or disable calls cost
                // nothing.
                if (enabled != state) {
                        enabled = state;
                        repaint();
                }
        }

        public Dimension preferredSize() {
                // Fixed at the constructor's size, whatever the image or label.
                return new Dimension(width, height);
        }

        /**
         * Turns the local pointer position into TipPanel coordinates by adding the location of
         * each component up to, but not including, the TipPanel, after moving 18 px down. Pointer
         * (5,5) on a button at (10,20) inside a panel at (0,30) inside the TipPanel gives (15,73).
         * Without a TipPanel ancestor or tip text, nothing happens.
         */
        protected void showTip(int x, int y) {
                if (tip != null) {
                        y += 18;
                        Component component = this;
                        for(; component != null && !(component instanceof TipPanel); component = component
                                        .getParent()) {
                                Point point = component.location();
                                x += point.x;
                                y += point.y;
                        }

                        if (component instanceof TipPanel) {
                                ((TipPanel) component).showTip(this, x, y, tip);
                        }
                }
        }

        /**
         * Takes the same walk up the parents as showTip and asks the TipPanel found to hide this
         * button's tip.
         */
        protected void hideTip() {
                Component component = this;
                for(; component != null && !(component instanceof TipPanel); component = component
                                .getParent())
                        ;
                if (component instanceof TipPanel) {
                        ((TipPanel) component).hideTipFor(this);
                }
        }

        String tip;
        /**
         * Also used for the label baseline, so text position follows the constructor height rather
         * than the actual size.
         */
        int width;
        int height;

        // XOR-decodes an obfuscated string literal with a repeating five-value key
        private static String decodeText(String s) {
            char ac[] = s.toCharArray();
            int i = ac.length;
            for(int j = 0; j < i; j++)
            {
                char c;
                switch(j % 5)
                {
                case 0: // '\0'
                    c = '@';
                    break;

                case 1: // '\001'
                    c = '+';
                    break;

                case 2: // '\002'
                    c = '@';
                    break;

                case 3: // '\003'
                    c = 'M';
                    break;

                default:
                    c = '"';
                    break;
                }
                ac[j] = (char)(ac[j] ^ c);
            }

            return new String(ac);
        }
}
