import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Panel;

// The chat window's toolbar: its components flow into as many rows of
// rowHeight as the width needs; a change of the row count is posted as an
// action event so that the window lays itself out again.
class SplitPane extends Panel {
    int width;
    int rowHeight;
    int rows = 1;

    SplitPane(boolean horizontal, int width, int rowHeight) {
        super(new FlowLayout(horizontal ? FlowLayout.LEFT : FlowLayout.CENTER, 0, 0));
        this.width = width;
        this.rowHeight = rowHeight;
    }

    public void addComponent(Component c) {
        add(c);
    }

    int countRows(int w) {
        int n = 1, x = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            int cw = getComponent(i).getPreferredSize().width;
            if (x > 0 && x + cw > w) {
                n++;
                x = 0;
            }
            x += cw;
        }
        return n;
    }

    public Dimension getPreferredSize() {
        int w = size().width > 0 ? size().width : width;
        return new Dimension(w, countRows(w) * rowHeight);
    }

    public void doLayout() {
        super.doLayout();
        int n = countRows(size().width);
        if (n != rows) {
            rows = n;
            postEvent(new Event(this, Event.ACTION_EVENT, null));
        }
    }
}
