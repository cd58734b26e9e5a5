// Text conversion of the chat's display modes (ChatPanel.chatType).
// Mode 0 is plain text; the tables of modes 1 and 2 are not part of this
// program, so their text is shown as it is received.
final class TextCodec {
    static String convert(String s, int mode) {
        return s;
    }

    static String decode(String s) {
        return s;
    }

    static String decodeText(String s, int mode) {
        return s;
    }

    static String shift(String s, int mode) {
        return s;
    }
}
