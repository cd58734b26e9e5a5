/*
 * A frame that, on a window-close request, posts an event with id 10015 and itself as source to
 * its ChatPanel host.
 */
import java.awt.Event;
import java.awt.Frame;

class CloseEventFrame extends Frame {

    private ChatPanel host;

    public CloseEventFrame(String s, ChatPanel host) {
        super(s);
        this.host = host;
    }

	public boolean handleEvent(Event e) {
        switch (e.id){
        /* 框被请求关闭，向宿主发送自定义关闭事件 */
        case Event.WINDOW_DESTROY: {
        	host.postEvent(new Event( this, 10015,null));
            break;
        }
        default : break;
        }

        // Every event, the close request included, still goes on to Frame's default handling.
        return super.handleEvent(e);
    }
}
