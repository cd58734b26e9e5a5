/*
 * Stands in for a browser around one applet, acting as its stub and its context. It puts the
 * applet in an 800 by 560 frame, answers getParameter from params, and serves files from the web
 * folder through a local HTTP server. showDocument only records URLs in shown, so tests can check
 * what the applet tried to open.
 */
import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

// Hosts an applet in a frame as a browser would: its page parameters, the
// web folder served over HTTP on localhost, and the documents it shows.
class AppletHost implements AppletStub, AppletContext {
    Map<String, String> params = new HashMap<String, String>();
    Vector<String> shown = new Vector<String>();
    Applet applet;
    Frame frame;
    HttpServer http;
    URL base;

    AppletHost() throws Exception {
        // Port 0 lets the system choose a free port, which base then reads back.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            // The request path, without its leading slash, names a file under web, relative to the
            // working directory.
            File file = new File("web", exchange.getRequestURI().getPath().substring(1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file gets 404 with length -1, which means no body is sent.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        base = new URL("http://localhost:" + http.getAddress().getPort() + "/");
    }

    Applet start(Applet a) {
        applet = a;
        // The stub is set before init so the applet can read parameters and its document base
        // there.
        a.setStub(this);
        frame = new Frame();
        frame.add(a);
        frame.setSize(800, 560);
        frame.setVisible(true);
        a.init();
        a.start();
        frame.validate();
        return a;
    }

    void close() {
        frame.dispose();
        // A delay of 0 stops the server without waiting for open exchanges.
        http.stop(0);
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    /**
     * Returns null for any parameter not put in params.
     */
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }
    public void showDocument(URL url) { shown.add(url.toString()); }
    public void showDocument(URL url, String target) { shown.add(url.toString()); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
}
