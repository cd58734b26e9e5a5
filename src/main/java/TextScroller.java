import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

// Holds a ChatView with its scrollbars. The vertical bar counts in steps of
// one hundredth of the content height, the horizontal one in pixels; a move
// of either is handed to the view as an action event whose key is the new
// offset in pixels (modifiers 1 for the horizontal bar).
class TextScroller extends Panel implements AdjustmentListener {
    ChatView view;
    Scrollbar horizontal, vertical;
    int contentHeight;

    TextScroller(ChatView view, boolean horizontalBar, boolean verticalBar, int width, int height, int unit) {
        this.view = view;
        setLayout(new BorderLayout(0, 0));
        add(BorderLayout.CENTER, view);
        if (horizontalBar) {
            horizontal = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 0);
            horizontal.setUnitIncrement(unit);
            horizontal.addAdjustmentListener(this);
            add(BorderLayout.SOUTH, horizontal);
        }
        if (verticalBar) {
            vertical = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, 0);
            vertical.addAdjustmentListener(this);
            add(BorderLayout.EAST, vertical);
        }
    }

    int step() {
        return (int)((double)contentHeight * 0.01D) + 1;
    }

    public void setRange(int contentWidth, int contentHeight) {
        this.contentHeight = contentHeight;
        if (horizontal != null) {
            int visible = Math.max(1, view.size().width);
            horizontal.setValues(horizontal.getValue(), visible, 0, Math.max(contentWidth, visible));
        }
    }

    public void setScroll(int axis, int value, int visible) {
        if (axis == 2 && vertical != null) {
            int max = Math.max(0, contentHeight - view.size().height) / step();
            vertical.setValues(Math.max(0, Math.min(value, max)), visible, 0, max + visible);
        }
    }

    public void scrollTo(int axis, int value) {
        Scrollbar bar = axis == 2 ? vertical : horizontal;
        if (bar != null) {
            bar.setValue(value);
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        boolean across = e.getAdjustable() == horizontal;
        int offset = across ? e.getValue() : e.getValue() * step();
        view.handleEvent(new Event(view, System.currentTimeMillis(), Event.ACTION_EVENT, 0, 0, offset, across ? 1 : 0, this));
    }
}
