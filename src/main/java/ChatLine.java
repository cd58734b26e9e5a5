import java.awt.Rectangle;

// One displayed line of a ChatView; a message wrapped over several lines
// keeps its total height in span on its first line only.
class ChatLine {
    String text;
    String source;
    String nick = "";
    String label;
    int selected;
    int height;
    int top;
    int width;
    int span;
    int boldWidth;
    int boldHeight;
    int linkCount;
    int colorIndex;
    Rectangle bounds;
}
