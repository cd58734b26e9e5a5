/*
 * Runs a socket chat client as an applet: it turns applet parameters into colors, fonts, login
 * defaults and a base URL, builds a login form, fills a numbered table of user-facing texts, then
 * connects to the code-base host and sends a '|'-joined login record. Once connected, a
 * MessageReader gets the input stream, a ChatPanel is shown inline or in its own frame, and a
 * ClientHeartbeat starts. handleMessage turns one received code:body line into ChatPanel updates
 * and flag changes, while sendMessage, sendLine and sendChat write outgoing lines. readParameters
 * must run before the form is built, loadMessageTable before any connection, and disconnect undoes
 * a connection.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps all connection and UI state in instance fields shared by the AWT event methods and the
 * network handlers. The socket field doubles as the marker for a live session: init and
 * connectToServer check it, and disconnect checks and clears it.
 */
public class Client extends Applet implements Runnable {
    /**
     * Default server port. readParameters replaces it from a numeric applet parameter, and
     * loadMessageTable can replace it again from a table entry, so the table value wins when both
     * are given; non-numeric values are ignored in both places.
     */
    public int port = 5347;
    /**
     * Non-null from a successful Socket construction until disconnect; init and connectToServer
     * return at once while it is set, and disconnect returns at once while it is null.
     */
    public Socket socket;
    protected DataInputStream input = null;
    /**
     * Framed writer used by sendMessage and sendChat through writeUTF; it stays null until
     * connectToServer opens the socket, and those senders catch the resulting NullPointerException
     * and drop the write.
     */
    protected DataOutputStream output = null;
    /**
     * Line-based, buffered writer on the same socket stream, used by sendLine, which therefore
     * flushes after each println.
     */
    protected PrintWriter writer = null;
    public TextArea log;
    private MessageReader inputHandler;
    private ClientHeartbeat worker;
    public String nickname = "";
    public String password = "";
    /**
     * Room name sent in the login record; readParameters may set it, connectToServer swaps an
     * empty value for '-', and server codes 100 and 340 overwrite it.
     */
    public String channel = Client.decodeString("");
    public String token = null;
    /**
     * Selects the first branch of sendChat; the constructor sets it false.
     */
    public boolean encrypted;
    private String prefix;
    /**
     * Together with useEncoding, switched off by server code 350 and on by code 360; sendChat uses
     * it to decide whether arbitrary text or just slash commands go to the server.
     */
    public boolean plainMode;
    public boolean useEncoding;
    /**
     * When true, connectToServer sends code 180 right after connecting; readParameters sets it
     * false just for one fixed keyword value.
     */
    public boolean keepAlive;
    public boolean autoStart;
    /**
     * Numbered text table: loadMessageTable appends 37 built-in texts at indexes 0..36 and may
     * override 1..36 from a file; handlers read fixed positions, and handleNumericCode indexes it
     * with the server's sub-code.
     */
    public Vector messages;
    public ChatPanel chatPanel;
    private Label nameLabel;
    private TextField nameField;
    private Label infoLabel;
    private TextField passwordField;
    private Panel loginPanel;
    private Button loginButton;
    public Vector blockedList;
    /**
     * Directory URL computed by readParameters; loadMessageTable resolves its text file against
     * it.
     */
    public URL baseUrl;
    /**
     * Progress flags set by handleMessage as the login reply (100), friend list (300), user list
     * (200) and greeting text (380) arrive; disconnect clears them again.
     */
    boolean connected;
    boolean userListShown = true;
    boolean roomListReceived;
    boolean userListReceived;
    boolean motdReceived;
    boolean idleChecking;
    boolean ready;
    int timeoutMillis;
    private String pendingCommand = null;
    /**
     * Gates optional chat notices in handleMessage and handleNumericCode; applyPreferences copies
     * a dialog's checkbox state into it.
     */
    public boolean showMessages = true;
    private Color backgroundColor;
    private Color foregroundColor;
    /**
     * When true, the chat panel replaces the login form inside the applet; otherwise it opens in a
     * separate CloseEventFrame.
     */
    public boolean standalone;
    public CloseEventFrame frame;
    String sessionId;
    String serverHost;
    Dimension screenSize;
    public String appletTheme = Client.decodeString("");
    /**
     * 0, 1 or 2 as chosen by the theme parameter, passed to the ChatPanel constructor.
     */
    public int themeIndex = 0;
    public int serverFlags = 0;
    /**
     * Raw ';'-separated list taken from a parameter; init splits it into tokens.
     */
    String menuItems = "";
    Vector tokens;
    /**
     * Turns false when the menu parameter is absent and a fixed default list is used instead.
     */
    boolean userSpecified = true;
    boolean socketOpen = false;
    private String splashImageName;
    private Image splashImage;
    private String errorImageName;
    /**
     * True once MediaTracker reports the splash image loaded without error; loadSplashImage does
     * nothing while it is true, which is why the connect-failure path clears it before loading the
     * error image.
     */
    private boolean imageLoaded;
    private long stopTime;
    boolean loginHidden = false;
    public Color primaryColor;
    public Color primaryTextColor;
    public Color secondaryColor;
    public Color secondaryTextColor;
    public Color highlightColor;
    public Color highlightTextColor;
    public Color accentColor;
    public Color accentTextColor;
    public Color hoverColor;
    public Color hoverTextColor;
    public Color pmColor;
    public Color pmTextColor;
    public boolean customized = false;
    /**
     * Sent as the last field of the login record and handed to CloseEventFrame as its title.
     */
    public String frameTitle = Client.decodeString("E\012\035\032q");
    private String serverName = null;
    public String fontName;
    public int fontSize;
    /**
     * Numeric flags copied into the login record unchanged; readParameters falls back to 0 for
     * missing or non-numeric values.
     */
    public int clientFlags = 0;
    /**
     * Holds WhisperDialog instances; server code 240 for this client's own user hides and removes
     * those whose targetName matches.
     */
    public Vector windows;
    /**
     * Relative path that openLink appends to the code base.
     */
    private String redirectPath;
    private boolean demoMode;
    public static boolean unusedFlag;

    /**
     * Sets the defaults that readParameters later overrides from applet parameters. The three
     * Vectors start with capacity 8 and grow by 2, and the splash and error image names are
     * produced by decodeString here.
     */
    public Client() {
        this.input = null;
        this.output = null;
        this.autoStart = false;
        this.encrypted = false;
        this.plainMode = true;
        this.useEncoding = true;
        this.keepAlive = true;
        this.messages = new Vector(8, 2);
        this.blockedList = new Vector(8, 2);
        this.windows = new Vector(8, 2);
        this.connected = false;
        this.userListShown = true;
        this.roomListReceived = false;
        this.userListReceived = false;
        this.motdReceived = false;
        this.idleChecking = true;
        this.customized = false;
        this.ready = false;
        this.timeoutMillis = 5000;
        this.standalone = false;
        this.demoMode = false;
        this.sessionId = Client.decodeString("");
        this.serverHost = "";
        this.splashImageName = Client.decodeString("U\022\020\0173NL\033\007&");
        this.errorImageName = Client.decodeString("C\020\016\0012\010\005\025\010");
    }

    public void init() {
        // Returns at once when a socket already exists, so a repeated init during a live session
        // does not rebuild the form.
        if (this.socket != null) {
            return;
        }

        // Blocks until the splash image finishes loading, before any parameter is read.
        this.loadSplashImage(this.splashImageName);
        // Must precede the layout code below: it creates nameLabel and infoLabel and sets the
        // background and foreground colors that they and the panels use.
        this.readParameters();
        this.setLayout(new FlowLayout());
        this.infoLabel.setBackground(this.backgroundColor);
        this.infoLabel.setForeground(this.foregroundColor);
        // Builds nested BorderLayout panels: panel holds the two labels, panel2 the two fields,
        // panel3 joins them, panel4 holds the button, panel5 the log area, panel6 joins panel3 and
        // panel4, and loginPanel joins panel6 and panel5. The constraint names come from
        // decodeString.
        Panel panel = new Panel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(this.backgroundColor);
        panel.add(Client.decodeString("h\015\016\032("), this.nameLabel);
        panel.add(Client.decodeString("u\015\011\032("), this.infoLabel);
        this.nameField = new TextField(30);
        this.nameField.setBackground(this.backgroundColor);
        this.passwordField = new TextField(30);
        this.passwordField.setBackground(this.backgroundColor);
        this.passwordField.setForeground(this.foregroundColor);
        Panel panel2 = new Panel();
        panel2.setBackground(this.backgroundColor);
        panel2.setLayout(new BorderLayout());
        panel2.add(Client.decodeString("h\015\016\032("), this.nameField);
        panel2.add(Client.decodeString("u\015\011\032("), this.passwordField);
        this.loginButton = new Button(Client.decodeString("j\015\033\007."));
        this.loginButton.setBackground(this.backgroundColor);
        this.loginButton.setForeground(this.foregroundColor);
        Container panel3 = new Panel();
        panel3.setLayout(new BorderLayout());
        panel3.add(Client.decodeString("q\007\017\032"), panel);
        panel3.add(Client.decodeString("e\007\022\032%T"), panel2);
        Panel panel4 = new Panel();
        panel4.setBackground(this.backgroundColor);
        panel4.add(this.loginButton);
        Panel panel5 = new Panel();
        panel5.setBackground(this.backgroundColor);
        panel5.setLayout(new BorderLayout());
        this.log = new TextArea("", 5, 30);
        this.log.setBackground(this.backgroundColor);
        panel5.add(Client.decodeString("e\007\022\032%T"), this.log);
        Container panel6 = new Panel();
        panel6.setLayout(new BorderLayout());
        panel6.add(Client.decodeString("e\007\022\032%T"), panel3);
        panel6.add(Client.decodeString("u\015\011\032("), panel4);
        this.loginPanel = new Panel();
        this.loginPanel.setLayout(new BorderLayout());
        this.loginPanel.add(Client.decodeString("h\015\016\032("), panel6);
        this.loginPanel.add(Client.decodeString("e\007\022\032%T"), panel5);
        this.setBackground(this.backgroundColor);
        this.setForeground(this.foregroundColor);
        this.add(Client.decodeString(""), this.loginPanel);
        // Pre-fills the fields with parameter values, so autoStart or a quick Enter can submit
        // them unchanged.
        this.nameField.setText(this.nickname);
        this.passwordField.setText(this.password);
        this.nameField.requestFocus();
        this.nameField.selectAll();
        this.tokens = new Vector(5, 1);
        // Keeps the ';' delimiters as separate tokens, so 'a;b' yields 'a', ';', 'b'.
        StringTokenizer menuTokenizer = new StringTokenizer(this.menuItems, ";", true);
        while (menuTokenizer.hasMoreTokens()) {
            String item = menuTokenizer.nextToken();
            this.tokens.addElement(item);
        }
        // Interactive sessions get a greeting and the value of a system property written into the
        // log area.
        if (!this.autoStart) {
            String property = System.getProperty(Client.decodeString("L\003\012\017nP\007\016\035)I\014"));
            this.log.appendText(Client.decodeString("e\012\035\032`J\015\033\007.,"));
            this.log.appendText(new StringBuffer().append(Client.decodeString("")).append(property).append("\n").toString());
            this.log.appendText(Client.decodeString("c\014\010\0132\006\003\\\000)E\011\022\017-CB\035\000$\006\022\016\0133UB0\001'O\014v"));
        }
        // Fills the text table before run, since a connection started by run reads entries 13, 15
        // and 16.
        this.loadMessageTable();
        // Calls run directly on the init thread; it connects just when autoStart is set, otherwise
        // the login button or Enter in the password field later triggers connectToServer.
        this.run();
    }

    /**
     * Hides the login widgets for an embedded autoStart session, pauses 50 ms, and records that
     * the form is hidden; in standalone mode it just sets the flag.
     */
    private void hideLoginControls() {
        if (!this.standalone) {
            if (this.autoStart) {
                this.loginButton.hide();
                this.infoLabel.hide();
                this.nameLabel.hide();
                this.nameField.hide();
                this.passwordField.hide();
            }
            this.sleepMillis(50);
        }
        this.loginHidden = true;
    }

    /**
     * Loads an image from the code base and waits on a MediaTracker, so the caller blocks until
     * loading finishes or fails. A null name leaves splashImage unchanged while the empty tracker
     * still reports success, which sets imageLoaded.
     */
    private void loadSplashImage(String splashImageName) {
        try {
            if (!this.imageLoaded) {
                this.repaint();
                MediaTracker mediaTracker = new MediaTracker(this);
                if (splashImageName != null) {
                    this.splashImage = this.fetchImage(splashImageName);
                    if (this.splashImage != null) {
                        mediaTracker.addImage(this.splashImage, 0);
                    }
                }
                try {
                    mediaTracker.waitForAll();
                    // Just an error-free load sets the flag that paint checks before drawing the
                    // image.
                    this.imageLoaded = !mediaTracker.isErrorAny();
                }
                catch (InterruptedException interruptedException) {
                    System.out.println(interruptedException.toString());
                }
            }
        }
        catch (Exception exception) {
            System.out.println(exception.toString());
        }
    }

    /**
     * An interrupt simply ends the pause early.
     */
    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException interruptedException) {
            // empty catch block
        }
    }

    public String getAppletInfo() {
        return Client.decodeString("");
    }

    /**
     * Resolves the image name against the applet's code base.
     */
    private Image fetchImage(String name) {
        return this.getImage(this.getCodeBase(), name);
    }

    /**
     * Scales the splash image to the applet's current size once it has loaded; drawImage returns
     * false while the image is still being prepared, so repaint schedules another attempt. Without
     * a loaded image the whole area is filled white.
     */
    public void paint(Graphics graphics) {
        if (this.splashImage != null && this.imageLoaded) {
            int width = this.getSize().width;
            int height = this.getSize().height;
            if (!graphics.drawImage(this.splashImage, 0, 0, width, height, Color.white, null)) {
                this.repaint();
                return;
            }
        } else {
            graphics.setColor(Color.white);
            graphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
        }
    }

    /**
     * Reads applet parameters into fields. Each block tests the count read here: when it is zero
     * the parameter is applied or a default set, and several blocks fall back to defaults
     * otherwise. The color blocks share a pattern: a 'fill,text' pair parsed by parseColor, with
     * the next pair's defaults and parameter fetched at the end of the previous block.
     */
    private void readParameters() {
        int instances = ChatPanel.instanceCount;
        // connectToServer later opens its socket to this host.
        this.serverHost = this.getCodeBase().getHost();
        this.screenSize = this.getToolkit().getScreenSize();
        String documentUrl = this.getDocumentBase().toString();
        int cutIndex = documentUrl.lastIndexOf("/");
        if (documentUrl.lastIndexOf("?") > cutIndex) {
            documentUrl = new StringBuffer().append(documentUrl.substring(0, cutIndex)).append("/").toString();
        }
        // Scheme of the page (the text before the first ':'), a fixed separator and the server
        // host; used when the path parameter starts with '/'.
        String hostUrl = new StringBuffer().append(documentUrl.substring(0, documentUrl.indexOf(":"))).append(Client.decodeString("\034MS")).append(this.serverHost).toString();
        String pathParam = this.getParameter(Client.decodeString("V\003\010\006"));
        String pathCheck = pathParam;
        // With a zero count, a missing path parameter becomes an empty path.
        if (instances == 0) {
            if (pathCheck == null) {
                pathParam = "";
            }
            pathCheck = "";
        }
        // matches starts true when the code base has no host; the labelled blocks below then
        // choose how the path parameter joins the page URL.
        boolean matches = this.serverHost.equals("");
        String urlText;
        urlBlock: {
            pathBlock: {
                if (instances == 0) {
                    // No host: join against the page directory. An empty path gives the directory
                    // plus '/', a path starting with '/' is appended with a trailing '/', and any
                    // other path gets '/' on both sides, so directory 'file:/d' with path 'chat'
                    // gives 'file:/d/chat/'.
                    if (matches) {
                        String directory = documentUrl.substring(0, documentUrl.lastIndexOf("/"));
                        boolean pathMatches = pathParam.equals("");
                        localBlock: {
                            if (instances == 0) {
                                if (pathMatches) {
                                    urlText = new StringBuffer().append(directory).append("/").toString();
                                    if (instances == 0) {
                                        break localBlock;
                                    }
                                }
                                String localHead = pathParam;
                                String localTail = "/";
                                if (instances != 0) {
                                    urlText = localHead.concat(localTail);
                                    break localBlock;
                                }
                                pathMatches = localHead.startsWith(localTail);
                            }
                            if (pathMatches) {
                                urlText = new StringBuffer().append(directory).append(pathParam).append("/").toString();
                                if (instances != 0) {
                                    urlText = new StringBuffer().append(directory).append("").append(pathParam).append("").toString();
                                }
                            } else {
                                urlText = new StringBuffer().append(directory).append("/").append(pathParam).append("/").toString();
                            }
                        }
                        if (instances == 0) {
                            break urlBlock;
                        }
                    }
                    matches = pathParam.equals("");
                    if (instances != 0) {
                        break pathBlock;
                    }
                }
                if (matches) {
                    urlText = documentUrl;
                    if (instances == 0) {
                        break urlBlock;
                    }
                }
                String head = pathParam;
                String tail = "/";
                if (instances != 0) {
                    urlText = head.concat(tail);
                    break urlBlock;
                }
                matches = head.startsWith(tail);
            }
            if (matches) {
                urlText = new StringBuffer().append(hostUrl).append(pathParam).append("/").toString();
                if (instances != 0) {
                    urlText = new StringBuffer().append(documentUrl).append(pathParam).append("").toString();
                }
            } else {
                urlText = new StringBuffer().append(documentUrl).append(pathParam).append("/").toString();
            }
        }
        // A malformed result is printed to the console and leaves baseUrl null.
        try {
            this.baseUrl = new URL(urlText);
        }
        catch (Exception exception) {
            System.out.println(exception.toString());
        }
        try {
            // A non-numeric port parameter is ignored and the previous port stays.
            String portParam = this.getParameter(Client.decodeString("V\015\016\032"));
            if (portParam != null) {
                this.port = Integer.parseInt(portParam);
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Default primary pair; parseColor('0A85C4') yields this same Color(10, 133, 196).
        this.primaryColor = new Color(10, 133, 196);
        this.primaryTextColor = Color.black;
        String primaryParam = this.getParameter(Client.decodeString("E\012\035\032#I\016\023\0343"));
        String primaryValue = primaryParam;
        if (instances == 0) {
            if (primaryValue != null) {
                // The first token sets the fill color and an optional second one the text color:
                // '#FF0000,000000' gives red on black. A value without tokens keeps both defaults.
                StringTokenizer colorTokens = new StringTokenizer(primaryParam, ",");
                boolean hasMore = colorTokens.hasMoreTokens();
                if (instances == 0) {
                    if (hasMore) {
                        this.primaryColor = Client.parseColor(colorTokens.nextToken());
                    }
                    hasMore = colorTokens.hasMoreTokens();
                }
                if (hasMore) {
                    this.primaryTextColor = Client.parseColor(colorTokens.nextToken());
                }
            }
            this.secondaryColor = new Color(10, 133, 196);
            this.secondaryTextColor = new Color(255, 255, 0);
            // Fetches the next pair's parameter here, so the following block reads it from this
            // variable.
            primaryValue = this.getParameter(Client.decodeString("O\014\032\001#I\016\023\0343"));
        }
        String secondaryParam = primaryValue;
        String secondaryValue = secondaryParam;
        if (instances == 0) {
            if (secondaryValue != null) {
                StringTokenizer colorTokens = new StringTokenizer(secondaryParam, ",");
                boolean hasMore = colorTokens.hasMoreTokens();
                if (instances == 0) {
                    if (hasMore) {
                        this.secondaryColor = Client.parseColor(colorTokens.nextToken());
                    }
                    hasMore = colorTokens.hasMoreTokens();
                }
                if (hasMore) {
                    this.secondaryTextColor = Client.parseColor(colorTokens.nextToken());
                }
            }
            this.backgroundColor = new Color(255, 255, 226);
            this.foregroundColor = Color.black;
            secondaryValue = this.getParameter(Client.decodeString("J\015\033\007.E\015\020\0012U"));
        }
        String backgroundParam = secondaryValue;
        String backgroundValue = backgroundParam;
        if (instances == 0) {
            if (backgroundValue != null) {
                StringTokenizer colorTokens = new StringTokenizer(backgroundParam, ",");
                boolean hasMore = colorTokens.hasMoreTokens();
                if (instances == 0) {
                    if (hasMore) {
                        this.backgroundColor = Client.parseColor(colorTokens.nextToken());
                    }
                    hasMore = colorTokens.hasMoreTokens();
                }
                if (hasMore) {
                    this.foregroundColor = Client.parseColor(colorTokens.nextToken());
                }
            }
            this.highlightColor = new Color(180, 180, 255);
            this.highlightTextColor = new Color(248, 94, 94);
            backgroundValue = this.getParameter(Client.decodeString("J\013\017\032#I\016\023\0343"));
        }
        String highlightParam = backgroundValue;
        String highlightValue = highlightParam;
        if (instances == 0) {
            if (highlightValue != null) {
                StringTokenizer colorTokens = new StringTokenizer(highlightParam, ",");
                boolean hasMore = colorTokens.hasMoreTokens();
                if (instances == 0) {
                    if (hasMore) {
                        this.highlightColor = Client.parseColor(colorTokens.nextToken());
                    }
                    hasMore = colorTokens.hasMoreTokens();
                }
                if (hasMore) {
                    this.highlightTextColor = Client.parseColor(colorTokens.nextToken());
                }
            }
            this.accentColor = new Color(218, 102, 113);
            this.accentTextColor = new Color(113, 102, 218);
            highlightValue = this.getParameter(Client.decodeString("B\013\035\002/A\001\023\002/T\021"));
        }
        String accentParam = highlightValue;
        String accentValue = accentParam;
        if (instances == 0) {
            if (accentValue != null) {
                StringTokenizer colorTokens = new StringTokenizer(accentParam, ",");
                boolean hasMore = colorTokens.hasMoreTokens();
                if (instances == 0) {
                    if (hasMore) {
                        this.accentColor = Client.parseColor(colorTokens.nextToken());
                    }
                    hasMore = colorTokens.hasMoreTokens();
                }
                if (hasMore) {
                    this.accentTextColor = Client.parseColor(colorTokens.nextToken());
                }
            }
            this.hoverColor = new Color(5, 118, 177);
            this.hoverTextColor = Color.yellow;
            accentValue = this.getParameter(Client.decodeString("H\007\013\035#I\016\023\0343"));
        }
        String hoverParam = accentValue;
        String hoverValue = hoverParam;
        if (instances == 0) {
            if (hoverValue != null) {
                StringTokenizer colorTokens = new StringTokenizer(hoverParam, ",");
                boolean hasMore = colorTokens.hasMoreTokens();
                if (instances == 0) {
                    if (hasMore) {
                        this.hoverColor = Client.parseColor(colorTokens.nextToken());
                    }
                    hasMore = colorTokens.hasMoreTokens();
                }
                if (hasMore) {
                    this.hoverTextColor = Client.parseColor(colorTokens.nextToken());
                }
            }
            this.pmColor = new Color(66, 80, 155);
            this.pmTextColor = Color.yellow;
            hoverValue = this.getParameter(Client.decodeString("V\017\037\001,I\020\017"));
        }
        String pressedParam = hoverValue;
        String pressedValue = pressedParam;
        if (instances == 0) {
            if (pressedValue != null) {
                StringTokenizer colorTokens = new StringTokenizer(pressedParam, ",");
                boolean hasMore = colorTokens.hasMoreTokens();
                if (instances == 0) {
                    if (hasMore) {
                        this.pmColor = Client.parseColor(colorTokens.nextToken());
                    }
                    hasMore = colorTokens.hasMoreTokens();
                }
                if (hasMore) {
                    this.pmTextColor = Client.parseColor(colorTokens.nextToken());
                }
            }
            pressedValue = this.getParameter(Client.decodeString("C\017\036\013$B\007\030"));
        }
        String standaloneParam = pressedValue;
        String standaloneValue = standaloneParam;
        if (instances == 0) {
            if (standaloneValue != null) {
                standaloneValue = standaloneParam;
                if (instances == 0) {
                    // Standalone mode is enabled by one fixed keyword value; anything else keeps
                    // the constructor default of false.
                    if (standaloneValue.equals(Client.decodeString("_\007\017"))) {
                        this.standalone = true;
                    }
                    standaloneValue = this.getParameter(Client.decodeString("H\013\037\005"));
                }
            } else {
                standaloneValue = this.getParameter(Client.decodeString("H\013\037\005"));
            }
        }
        String nicknameParam = standaloneValue;
        String nicknameValue = nicknameParam;
        // A present nickname parameter is copied as given; its length and blankness are checked
        // later by connectToServer, not here.
        nicknameBlock: {
            nicknameCheck: {
                if (instances == 0) {
                    if (nicknameValue != null) {
                        this.nickname = nicknameParam;
                        break nicknameCheck;
                    }
                    nicknameValue = nicknameParam;
                    if (instances != 0) {
                        break nicknameBlock;
                    }
                }
                if (nicknameValue != null && !nicknameValue.equals(" ")) {
                    this.nickname = nicknameParam;
                }
            }
            nicknameValue = this.getParameter(Client.decodeString("V\003\017\0357I\020\030"));
        }
        String passwordParam = nicknameValue;
        String passwordValue = passwordParam;
        // A present password parameter is copied; connectToServer reads the field text again
        // before sending.
        if (instances == 0) {
            if (passwordValue != null) {
                this.password = passwordParam;
            }
            passwordValue = this.getParameter(Client.decodeString("T\015\023\003"));
        }
        String channelParam = passwordValue;
        String channelValue = channelParam;
        // A present channel parameter replaces the initial channel name.
        if (instances == 0) {
            if (channelValue != null) {
                this.channel = channelParam;
            }
            channelValue = this.getParameter(Client.decodeString("M\007\031\036!J\013\012\013"));
        }
        String keepAliveParam = channelValue;
        String keepAliveValue = keepAliveParam;
        // A missing value keeps keepAlive on; one fixed keyword turns it off and any other value
        // turns it on.
        keepAliveBlock: {
            if (instances == 0) {
                if (keepAliveValue == null) {
                    this.keepAlive = true;
                    break keepAliveBlock;
                }
                keepAliveValue = keepAliveParam;
            }
            if (keepAliveValue.equals(Client.decodeString("H\015"))) {
                this.keepAlive = false;
                if (instances != 0) {
                    this.keepAlive = true;
                }
            } else {
                this.keepAlive = true;
            }
        }
        String clientFlagsParam = this.getParameter(Client.decodeString("T\015\023\003)B"));
        // Missing or non-numeric values give 0; the number goes unchanged into the login record.
        clientFlagsBlock: {
            if (instances == 0) {
                if (clientFlagsParam == null) {
                    this.clientFlags = 0;
                    break clientFlagsBlock;
                }
                try {
                    this.clientFlags = Integer.parseInt(clientFlagsParam);
                }
                catch (Exception exception) {
                    this.clientFlags = 0;
                }
            }
            if (instances != 0) {
                this.clientFlags = 0;
            }
        }
        // Label texts come from parameters when given, otherwise from fixed default texts; colors
        // are applied right after.
        String nameLabelParam = this.getParameter(Client.decodeString("H\013\037\005,G\000\031\002"));
        if (instances == 0) {
            if (nameLabelParam != null) {
                this.nameLabel = new Label(nameLabelParam);
            } else {
                this.nameLabel = new Label(Client.decodeString("h\013\037\005.G\017\031T"));
            }
        }
        this.nameLabel.setBackground(this.backgroundColor);
        this.nameLabel.setForeground(this.foregroundColor);
        String infoLabelParam = this.getParameter(Client.decodeString("V\003\017\035,G\000\031\002"));
        infoLabelBlock: {
            infoLabelDefault: {
                if (instances == 0) {
                    if (infoLabelParam == null) {
                        break infoLabelDefault;
                    }
                    this.infoLabel = new Label(infoLabelParam);
                }
                if (instances == 0) {
                    break infoLabelBlock;
                }
            }
            this.infoLabel = new Label(Client.decodeString("v\003\017\0357I\020\030T"));
        }
        // Three fixed values map to themeIndex 1, 2 and 0; a missing or unrecognised value leaves
        // the index at 0, and the first value alone keeps the parameter text in appletTheme.
        String themeParam = this.getParameter(Client.decodeString("R\012\031\003%"));
        String themeValue = themeParam;
        Object noValue = null;
        themeBlock: {
            themeChosen: {
                if (instances == 0) {
                    if (themeValue != noValue) {
                        themeValue = themeParam;
                        if (instances == 0) {
                            if (themeValue.equals(Client.decodeString("\027"))) {
                                this.appletTheme = themeParam;
                                this.themeIndex = 1;
                                if (instances == 0) {
                                    break themeChosen;
                                }
                            }
                            themeValue = themeParam;
                        }
                    } else {
                        themeValue = themeParam;
                    }
                    noValue = null;
                }
                themeFallback: {
                    if (instances == 0) {
                        if (themeValue != noValue) {
                            themeValue = themeParam;
                            if (instances == 0) {
                                if (themeValue.equals(Client.decodeString("\024"))) {
                                    this.appletTheme = Client.decodeString("");
                                    this.themeIndex = 2;
                                    if (instances == 0) {
                                        break themeChosen;
                                    }
                                }
                                themeValue = themeParam;
                            }
                        } else {
                            themeValue = themeParam;
                        }
                        if (instances != 0) {
                            break themeFallback;
                        }
                        noValue = null;
                    }
                    if (themeValue == noValue) {
                        this.appletTheme = Client.decodeString("");
                        this.themeIndex = 0;
                        break themeChosen;
                    }
                    themeValue = themeParam;
                    if (instances != 0) {
                        break themeBlock;
                    }
                }
                if (themeValue.equals(Client.decodeString("\026"))) {
                    this.appletTheme = Client.decodeString("");
                    this.themeIndex = 0;
                }
            }
            themeValue = this.getParameter(Client.decodeString("J\007\012\013,"));
        }
        String serverFlagsParam = themeValue;
        String serverFlagsValue = serverFlagsParam;
        if (instances == 0) {
            // parseInt has no catch here, so a non-numeric value propagates NumberFormatException
            // out of readParameters and init.
            if (serverFlagsValue != null) {
                this.serverFlags = Integer.parseInt(serverFlagsParam);
            }
            serverFlagsValue = this.getParameter(Client.decodeString("H\007\013\035"));
        }
        String menuParam = serverFlagsValue;
        // A present menu parameter is trimmed and kept; without it userSpecified turns false and a
        // fixed default list is used.
        if (instances == 0) {
            if (menuParam != null) {
                this.menuItems = menuParam.trim();
                if (instances != 0) {
                    this.userSpecified = false;
                    this.menuItems = Client.decodeString("");
                }
            } else {
                this.userSpecified = false;
                this.menuItems = Client.decodeString("");
            }
        } else {
            this.menuItems = Client.decodeString("");
        }
        // The server name is trimmed; a missing one is replaced by a fixed default.
        String serverNameParam = this.getParameter(Client.decodeString("U\007\016\030%T\014\035\003%"));
        if (instances == 0) {
            if (serverNameParam != null) {
                this.serverName = serverNameParam.trim();
            } else {
                this.serverName = Client.decodeString("");
            }
        }
        String fontNameParam = this.getParameter(Client.decodeString("@\015\022\032"));
        String fontNameValue = fontNameParam;
        // A missing or empty font name falls back to a fixed default; a non-empty one is trimmed.
        fontNameBlock: {
            if (instances == 0) {
                if (fontNameValue == null) {
                    this.fontName = Client.decodeString("");
                    break fontNameBlock;
                }
                fontNameValue = fontNameParam;
            }
            if (fontNameValue.length() > 0) {
                this.fontName = fontNameParam.trim();
                if (instances != 0) {
                    this.fontName = Client.decodeString("");
                }
            } else {
                this.fontName = Client.decodeString("");
            }
        }
        String fontSizeParam = this.getParameter(Client.decodeString("@\015\022\0323O\030\031"));
        String fontSizeValue = fontSizeParam;
        // Missing, empty or non-numeric sizes fall back to 12 points; ' 14 ' parses as 14 after
        // trimming.
        fontSizeBlock: {
            if (instances == 0) {
                if (fontSizeValue == null) {
                    this.fontSize = 12;
                    break fontSizeBlock;
                }
                fontSizeValue = fontSizeParam;
            }
            if (fontSizeValue.length() > 0) {
                try {
                    this.fontSize = Integer.parseInt(fontSizeParam.trim());
                }
                catch (NumberFormatException numberFormatException) {
                    this.fontSize = 12;
                }
                if (instances != 0) {
                    this.fontSize = 12;
                }
            } else {
                this.fontSize = 12;
            }
        }
        String autoStartParam = this.getParameter(Client.decodeString("G\027\010\0013R\003\016\032"));
        // One fixed keyword turns on autoStart and skips the font call; otherwise the applet font
        // is set from fontName and fontSize with style 0 (plain) and autoStart is false.
        autoStartBlock: {
            if (instances == 0) {
                if (autoStartParam != null && autoStartParam.equals(Client.decodeString("_\007\017"))) {
                    this.autoStart = true;
                    if (instances == 0) {
                        break autoStartBlock;
                    }
                }
                this.setFont(new Font(this.fontName, 0, this.fontSize));
            }
            this.autoStart = false;
        }
        // The token is kept, trimmed, for an autoStart session; otherwise it stays null, and
        // StringBuffer.append then writes the text 'null' into the login record.
        String tokenParam = this.getParameter(Client.decodeString("R\015\027\013."));
        if (tokenParam != null) {
            if (instances != 0) {
                this.token = null;
            } else if (this.autoStart) {
                this.token = tokenParam.trim();
                if (instances != 0) {
                    this.token = null;
                }
            } else {
                this.token = null;
            }
        } else {
            this.token = null;
        }
        String redirectParam = this.getParameter(Client.decodeString("T\007\030\0072C\001\010"));
        String redirectValue = redirectParam;
        // A missing or empty redirect parameter leaves a fixed default path for openLink.
        redirectBlock: {
            if (instances == 0) {
                if (redirectValue == null) {
                    this.redirectPath = Client.decodeString("");
                    break redirectBlock;
                }
                redirectValue = redirectParam;
            }
            if (redirectValue.length() > 0) {
                try {
                    this.redirectPath = redirectParam;
                }
                catch (NumberFormatException numberFormatException) {
                    this.redirectPath = Client.decodeString("");
                }
                if (instances != 0) {
                    this.redirectPath = Client.decodeString("");
                }
            } else {
                this.redirectPath = Client.decodeString("");
            }
        }
        // demoMode follows one fixed keyword value; absence or any other value leaves it false.
        String demoParam = this.getParameter(Client.decodeString("B\007\021\001"));
        if (instances == 0) {
            if (demoParam == null) {
                this.demoMode = false;
                return;
            }
        }
        if (demoParam.equals(Client.decodeString("_\007\017"))) {
            this.demoMode = true;
            if (instances == 0) {
                return;
            }
        }
        this.demoMode = false;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getPassword() {
        return this.password;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Builds the text table in two passes: 37 built-in texts at indexes 0..36, then overrides from
     * a key=value file under baseUrl. The built-ins must be appended first, because setElementAt
     * replaces existing slots and throws for an index past the end.
     */
    public void loadMessageTable() {
        this.messages.addElement(Client.decodeString("e\012\035\032"));
        this.messages.addElement(Client.decodeString("O\021\\\000/QB\023\000,O\014\031"));
        this.messages.addElement(Client.decodeString("O\021\\\000/QB\023\010&J\013\022\013"));
        this.messages.addElement(Client.decodeString("N\003\017N%H\026\031\034%BB\010\006%\006\020\023\001-"));
        this.messages.addElement(Client.decodeString("N\003\017N,C\004\010N4N\007\\\034/I\017"));
        this.messages.addElement(Client.decodeString("N\003\017N\"C\007\022N$O\021\037\001.H\007\037\032%B"));
        this.messages.addElement(Client.decodeString("O\021\\\000/QB\027\000/Q\014\\\0173"));
        this.messages.addElement(Client.decodeString("c\014\037\0349V\026\025\001.\006\013\017N.I\026\\\0176G\013\020\017\"J\007"));
        this.messages.addElement(Client.decodeString("\177\015\011N-G\033\\\000/RB\017\036%G\011\\\0174\006\026\024\013`K\015\021\013.R"));
        this.messages.addElement(Client.decodeString("r\012\031N2I\015\021N)UB\032\033,J"));
        this.messages.addElement(Client.decodeString("r\012\031N2I\015\021N)UB\020\001#M\007\030"));
        this.messages.addElement(Client.decodeString("\177\015\011N!T\007\\\000/QB\025\000`T\015\023\003"));
        this.messages.addElement(Client.decodeString("q\007\020\015/K\007]"));
        this.messages.addElement(Client.decodeString("e\015\022\000%E\026\031\012`R\015"));
        this.messages.addElement(Client.decodeString("\016\020\031\012)T\007\037\032i"));
        this.messages.addElement(Client.decodeString("e\003\022\000/RB\016\013!E\012\\\032(CB\037\006!RB\017\0132P\007\016B`V\016\031\0173CB\010\0349\006\003\033\017)HB\020\0174C\020"));
        this.messages.addElement(Client.decodeString("u\007\037\0332O\026\005N2C\021\010\034)E\026\025\001.\034B\010\006%\006\003\014\036,C\026\\\003!_B\022\0014\006\015\014\013.\006\003\\\015/H\014\031\0154O\015\022"));
        this.messages.addElement(Client.decodeString("O\021\\\0177G\033"));
        this.messages.addElement(Client.decodeString("O\021\\\014!E\011"));
        this.messages.addElement(Client.decodeString("N\003\017N\"C\007\022N+O\001\027\013$"));
        this.messages.addElement(Client.decodeString("v\020\025\030!R\007\\\003%U\021\035\011%\006\004\016\001-"));
        this.messages.addElement(Client.decodeString("v\020\025\030!R\007\\\003%U\021\035\011%\006\026\023"));
        this.messages.addElement(Client.decodeString("q\020\023\000'\006\022\035\0353Q\015\016\012"));
        this.messages.addElement(Client.decodeString("h\013\037\005.G\017\031N!J\020\031\017$_B\025\000`S\021\031"));
        this.messages.addElement(Client.decodeString("N\003\017N\"C\007\022N3O\016\031\000#C\006"));
        this.messages.addElement(Client.decodeString("t\015\023\003`G\016\016\013!B\033\\\0138O\021\010\035"));
        this.messages.addElement(Client.decodeString("K\003\005N3V\007\035\005`G\005\035\007."));
        this.messages.addElement(Client.decodeString("t\015\023\003`E\020\031\0174C\006"));
        this.messages.addElement(Client.decodeString("t\015\023\003`T\007\021\0016C\006"));
        this.messages.addElement(Client.decodeString("\177\015\011N(G\024\031N\"C\007\022N+O\001\027\013$"));
        this.messages.addElement(Client.decodeString("\177\015\011N(G\024\031N\"C\007\022N\"G\014\022\013$"));
        this.messages.addElement(Client.decodeString("r\015\023N-G\014\005N-C\021\017\017'C\021\\F&J\015\023\012i"));
        this.messages.addElement(Client.decodeString("u\007\016\030%TB\025\035`U\012\011\0324O\014\033N$I\025\022"));
        this.messages.addElement(Client.decodeString("O\005\022\0012C\021\\\027/S\020\\\0362O\024\035\032%\006\017\031\0353G\005\031\035"));
        this.messages.addElement(Client.decodeString("O\021\\\000/RB\023\000,O\014\031"));
        this.messages.addElement(Client.decodeString("s\014\027\000/Q\014\\\015/K\017\035\000$"));
        this.messages.addElement(Client.decodeString("N\003\017N#N\003\022\011%BB\010\001"));
        URL tableUrl = null;
        InputStream stream = null;
        try {
            try {
                // A failure here leaves tableUrl null; openStream below then throws
                // NullPointerException, and the outer catch returns with the built-ins in place.
                tableUrl = new URL(this.baseUrl, Client.decodeString("K\007\017\035!A\007\017@4^\026"));
            }
            catch (MalformedURLException malformedURLException) {
                if (!this.autoStart) {
                    this.log.appendText(Client.decodeString(""));
                }
                System.out.println(Client.decodeString(""));
            }
            try {
                // An IOException leaves stream null; wrapping it still succeeds, but the first
                // readLine fails, which closes the reader and returns.
                stream = tableUrl.openStream();
            }
            catch (IOException iOException) {
                if (!this.autoStart) {
                    this.log.appendText(Client.decodeString(""));
                }
            }
            DataInputStream reader = new DataInputStream(stream);
            while (true) {
                String line;
                try {
                    // DataInputStream.readLine turns each byte into one character up to a line end
                    // and returns null at end of stream.
                    line = reader.readLine();
                }
                catch (Exception exception) {
                    System.out.println(new StringBuffer().append(Client.decodeString("")).append(exception).toString());
                    try {
                        reader.close();
                    }
                    catch (Exception closeError) {}
                    return;
                }
                // End of file closes both streams and ends the method, keeping the overrides read
                // so far.
                if (line == null) {
                    try {
                        stream.close();
                        reader.close();
                        return;
                    }
                    catch (IOException iOException) {
                        if (!this.autoStart) {
                            this.log.appendText(Client.decodeString(""));
                        }
                        return;
                    }
                }
                String trimmed = line.trim();
                // Blank lines and lines starting with '#' are skipped.
                if (trimmed.length() <= 0 || trimmed.startsWith("#")) continue;
                // StringTokenizer drops empty tokens, so 'key=' or '=value' yields one token and
                // is skipped, and in 'k=a=b' just 'a' becomes the value.
                StringTokenizer tokenizer = new StringTokenizer(trimmed, "=");
                if (tokenizer.countTokens() < 2) continue;
                String key = tokenizer.nextToken().trim();
                String value = tokenizer.nextToken().trim();
                // Each recognised key replaces one slot, the keys mapping in order to indexes 1
                // through 36; one further key sets the port, ignoring non-numeric values, and
                // other keys are ignored.
                if (key.equals(Client.decodeString("K\021\033_"))) {
                    this.messages.setElementAt(value, 1);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\"))) {
                    this.messages.setElementAt(value, 2);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033]"))) {
                    this.messages.setElementAt(value, 3);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033Z"))) {
                    this.messages.setElementAt(value, 4);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033["))) {
                    this.messages.setElementAt(value, 5);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033X"))) {
                    this.messages.setElementAt(value, 6);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033Y"))) {
                    this.messages.setElementAt(value, 7);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033V"))) {
                    this.messages.setElementAt(value, 8);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033W"))) {
                    this.messages.setElementAt(value, 9);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_p"))) {
                    this.messages.setElementAt(value, 10);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_q"))) {
                    this.messages.setElementAt(value, 11);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_r"))) {
                    this.messages.setElementAt(value, 12);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_s"))) {
                    this.messages.setElementAt(value, 13);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_t"))) {
                    this.messages.setElementAt(value, 14);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_u"))) {
                    this.messages.setElementAt(value, 15);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_v"))) {
                    this.messages.setElementAt(value, 16);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_w"))) {
                    this.messages.setElementAt(value, 17);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_x"))) {
                    this.messages.setElementAt(value, 18);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033_y"))) {
                    this.messages.setElementAt(value, 19);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\p"))) {
                    this.messages.setElementAt(value, 20);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\q"))) {
                    this.messages.setElementAt(value, 21);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\r"))) {
                    this.messages.setElementAt(value, 22);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\s"))) {
                    this.messages.setElementAt(value, 23);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\t"))) {
                    this.messages.setElementAt(value, 24);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\u"))) {
                    this.messages.setElementAt(value, 25);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\v"))) {
                    this.messages.setElementAt(value, 26);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\w"))) {
                    this.messages.setElementAt(value, 27);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\x"))) {
                    this.messages.setElementAt(value, 28);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033\\y"))) {
                    this.messages.setElementAt(value, 29);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033]p"))) {
                    this.messages.setElementAt(value, 30);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033]q"))) {
                    this.messages.setElementAt(value, 31);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033]r"))) {
                    this.messages.setElementAt(value, 32);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033]s"))) {
                    this.messages.setElementAt(value, 33);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033]t"))) {
                    this.messages.setElementAt(value, 34);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033]u"))) {
                    this.messages.setElementAt(value, 35);
                    continue;
                }
                if (key.equals(Client.decodeString("K\021\033]v"))) {
                    this.messages.setElementAt(value, 36);
                    continue;
                }
                if (!key.equals(Client.decodeString("V\015\016\032"))) continue;
                try {
                    this.port = Integer.parseInt(value);
                }
                catch (Exception exception) {}
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append(Client.decodeString("")).append(exception).toString());
            return;
        }
    }

    /**
     * Shares the object's lock with sendMessage and sendChat; a second call while a socket exists
     * returns at once.
     */
    public synchronized void connectToServer() {
        if (this.socket != null) {
            return;
        }
        // Credentials come from the form fields, which init pre-filled from the parameters.
        this.nickname = this.nameField.getText();
        this.password = this.passwordField.getText();
        // Rejects, without any message, nicknames that are empty, all spaces or longer than 21
        // characters and passwords over 41: '   ' fails isNotBlank, a 22-character name fails the
        // length test.
        if (!this.isNotBlank(this.nickname) || this.nickname.length() == 0 || this.nickname.length() > 21 || this.nickname.equals(" ") || this.password.length() > 41) {
            return;
        }
        if (!this.autoStart) {
            this.log.appendText(new StringBuffer().append(Client.decodeString("")).append(this.serverHost).append("\n").toString());
            this.log.appendText(Client.decodeString(""));
        }
        // An empty password or channel becomes '-', so no field between the '|' separators is
        // empty.
        if (this.password.length() == 0) {
            this.password = "-";
        }
        if (this.channel.length() == 0) {
            this.channel = "-";
        }
        try {
            // A SecurityManager denial surfaces as SecurityException and is handled separately
            // from other failures below.
            this.socket = new Socket(this.serverHost, this.port);
            if (this.socket != null) {
                this.input = new DataInputStream(this.socket.getInputStream());
                this.output = new DataOutputStream(this.socket.getOutputStream());
                this.writer = new PrintWriter(new BufferedOutputStream(this.socket.getOutputStream()));
                // The login record is
                // nickname|password|channel|clientFlags|token|serverFlags|frameTitle under code
                // 100, written once as a writeUTF frame and once as a text line through the
                // PrintWriter.
                this.sendMessage(100, new StringBuffer().append(this.nickname).append("|").append(this.password).append("|").append(this.channel).append("|").append(this.clientFlags).append("|").append(this.token).append("|").append(this.serverFlags).append("|").append(this.frameTitle).toString());
                this.sendLine(100, new StringBuffer().append(this.nickname).append("|").append(this.password).append("|").append(this.channel).append("|").append(this.clientFlags).append("|").append(this.token).append("|").append(this.serverFlags).append("|").append(this.frameTitle).toString());
                this.socketOpen = true;
                // The ChatPanel must exist before the frame is shown and before handleMessage
                // runs, since most of its cases post to it.
                this.chatPanel = new ChatPanel(this, this.themeIndex);
                this.showChatFrame();
                this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(this.messages.elementAt(13)).append(" ").append(this.serverHost).toString());
                this.inputHandler = new MessageReader(this, this.input);
                this.chatPanel.announceTopic();
                Date date = new Date();
                // The session id is the current time in milliseconds, as text.
                this.sessionId = new StringBuffer().append(Client.decodeString("")).append(date.getTime()).toString();
                this.worker = null;
                // A new ClientHeartbeat is created for each connection; disconnect and finalize
                // stop it.
                this.worker = new ClientHeartbeat(this);
                if (this.keepAlive) {
                    this.sendMessage(180, Client.decodeString(""));
                }
                if (!this.autoStart) {
                    this.log.appendText(new StringBuffer().append(Client.decodeString("")).append(this.serverHost).append("\n").toString());
                }
            } else {
                this.loadSplashImage(this.errorImageName);
            }
        }
        catch (SecurityException securityException) {
            // Connection denied by the security manager: interactive sessions log text 16, and the
            // socket is cleared so another attempt is possible.
            try {
                if (!this.autoStart) {
                    this.log.appendText(new StringBuffer().append(Client.decodeString("")).append(this.messages.elementAt(16)).append("\n").toString());
                }
                this.socket = null;
                return;
            }
            catch (Exception exception) {
                System.out.println(new StringBuffer().append(Client.decodeString("")).append(exception).toString());
            }
        }
        catch (Exception exception) {
            // Other failures (unknown host, refused connection, stream errors) clear the socket
            // and imageLoaded so the error image really loads; autoStart sessions hide the whole
            // form, log area included, and report just to the console.
            try {
                this.socket = null;
                this.imageLoaded = false;
                if (!this.autoStart) {
                    this.loadSplashImage(this.errorImageName);
                    this.repaint();
                    this.log.appendText(new StringBuffer().append(Client.decodeString("")).append(this.serverHost).append("\n").toString());
                    this.log.appendText(new StringBuffer().append(Client.decodeString("")).append(this.messages.elementAt(15)).append("\n").toString());
                } else {
                    this.loginButton.hide();
                    this.infoLabel.hide();
                    this.nameLabel.hide();
                    this.nameField.hide();
                    this.passwordField.hide();
                    this.log.hide();
                    this.loadSplashImage(this.errorImageName);
                    this.repaint();
                    System.out.println(new StringBuffer().append(Client.decodeString("")).append(this.serverHost).toString());
                }
                return;
            }
            catch (Exception exception2) {
                System.out.println(new StringBuffer().append(Client.decodeString("")).append(exception2).toString());
            }
        }
        // Reached after a successful connection: the button stays disabled until disconnect
        // enables it, and action reacts while the label still equals the login text.
        this.loginButton.setLabel(Client.decodeString("j\015\033\007."));
        this.loginButton.disable();
    }

    /**
     * Opens the chat panel in a frame 100 by 120 pixels smaller than the screen and centred: on a
     * 1024x768 screen that is 924x648 at (50, 60).
     */
    public void showChatWindow() {
        this.frame = new CloseEventFrame(Client.decodeString(""), this.chatPanel);
        this.frame.setTitle(new StringBuffer().append(Client.decodeString("")).append(this.serverHost).toString());
        this.frame.setLayout(new BorderLayout());
        this.frame.add(Client.decodeString("e\007\022\032%T"), this.chatPanel);
        this.frame.pack();
        this.frame.resize(this.screenSize.width - 100, this.screenSize.height - 120);
        this.frame.setLocation((this.screenSize.width - (this.screenSize.width - 100)) / 2, (this.screenSize.height - (this.screenSize.height - 120)) / 2);
        this.frame.show();
    }

    /**
     * Moves the chat panel from the frame into the applet in place of the login form; the frame
     * must already exist, since it is hidden and disposed here.
     */
    public void showChatView() {
        this.remove(this.loginPanel);
        this.frame.hide();
        this.frame.dispose();
        this.setLayout(new BorderLayout());
        this.add(Client.decodeString("e\007\022\032%T"), this.chatPanel);
        this.validate();
        this.show();
        this.chatPanel.show();
    }

    /**
     * Stops the heartbeat and destroys the applet when the object is collected; an exception
     * during this ends the JVM with status -1.
     */
    protected void finalize() {
        try {
            if (this.worker != null) {
                this.worker.stop();
            }
            if (this != null) {
                this.destroy();
            }
        }
        catch (Exception exception) {
            System.err.println(Client.decodeString(""));
            System.exit(-1);
        }
    }

    /**
     * Called by connectToServer once the ChatPanel exists. Standalone mode swaps the login form
     * for the chat panel inside the applet; otherwise the login widgets are hidden for autoStart
     * sessions and the panel goes into a new CloseEventFrame sized and centred as in
     * showChatWindow.
     */
    public void showChatFrame() {
        if (this.standalone) {
            this.loginPanel.hide();
            this.setLayout(new BorderLayout());
            this.add(Client.decodeString("e\007\022\032%T"), this.chatPanel);
            this.validate();
            this.show();
        } else {
            if (this.autoStart) {
                this.loginButton.hide();
                this.infoLabel.hide();
                this.nameLabel.hide();
                this.nameField.hide();
                this.passwordField.hide();
            }
            this.frame = new CloseEventFrame(this.frameTitle, this.chatPanel);
            this.frame.setTitle(new StringBuffer().append(Client.decodeString("")).append(this.serverHost).toString());
            this.frame.setLayout(new BorderLayout());
            this.frame.add(Client.decodeString("e\007\022\032%T"), this.chatPanel);
            this.frame.pack();
            this.frame.resize(this.screenSize.width - 100, this.screenSize.height - 120);
            this.frame.setLocation((this.screenSize.width - (this.screenSize.width - 100)) / 2, (this.screenSize.height - (this.screenSize.height - 120)) / 2);
            this.frame.show();
        }
    }

    /**
     * Asks the browser to show the code base followed by redirectPath, in a target named by a
     * fixed string; a malformed URL is dropped silently. Server code 150 calls it.
     */
    public void openLink(String message) {
        try {
            URL url = new URL(new StringBuffer().append(this.getCodeBase()).append(this.redirectPath).toString());
            this.getAppletContext().showDocument(url, Client.decodeString(""));
        }
        catch (MalformedURLException malformedURLException) {
            // empty catch block
        }
    }

    /**
     * Tears down in a fixed order: status panel, heartbeat, socket. Each step has its own catch,
     * so a failure in one does not skip the rest, and clearing socket lets connectToServer run
     * again.
     */
    public void disconnect(String reason) {
        if (this.socket == null) {
            return;
        }
        try {
            this.chatPanel.statusPanel.close();
        }
        catch (Exception exception) {
            // empty catch block
        }
        try {
            if (this.worker != null) {
                this.worker.stop();
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        try {
            this.socket.close();
        }
        catch (IOException iOException) {
            System.out.println(Client.decodeString(""));
        }
        this.socket = null;
        // Standalone sessions put the login panel back into the applet; framed sessions hide and
        // drop the frame. autoStart sessions discard loginPanel instead of showing it, so no new
        // login form appears.
        if (this.standalone) {
            this.remove(this.chatPanel);
            this.chatPanel = null;
            this.setLayout(new FlowLayout());
            this.add(Client.decodeString(""), this.loginPanel);
            this.validate();
            if (!this.autoStart) {
                this.loginPanel.show();
                this.nameField.requestFocus();
                this.nameField.selectAll();
                this.log.appendText(Client.decodeString(""));
            } else {
                this.loginPanel = null;
            }
        } else {
            this.frame.hide();
            this.frame = null;
            if (!this.autoStart) {
                this.loginPanel.show();
            } else {
                this.loginPanel = null;
            }
        }
        // Re-enables the login button and clears the progress flags, so a later login starts from
        // a clean state.
        this.loginButton.enable();
        this.connected = false;
        this.userListShown = false;
        this.roomListReceived = false;
        this.userListReceived = false;
        this.motdReceived = false;
        this.idleChecking = false;
        this.ready = false;
        this.socketOpen = false;
    }

    public void run() {
        // Connects just for autoStart sessions; interactive ones wait for the login button or
        // Enter.
        if (this.autoStart) {
            this.connectToServer();
        }
    }

    /**
     * Records the stop time; the base Applet.stop runs only when no chat panel exists, and
     * disconnect is called in both cases.
     */
    public void stop() {
        this.stopTime = System.currentTimeMillis();
        if (this.chatPanel == null) {
            super.stop();
        }
        this.disconnect(Client.decodeString(""));
    }

    /**
     * Writes one frame with writeUTF (a two-byte length, then modified UTF-8 text): 'code' alone
     * for a null payload, 'code:payload' otherwise, so sendMessage(200, "lobby") sends '200:lobby'
     * and an empty payload sends '200:'. Write errors and a null stream before connecting are
     * swallowed, leaving callers no failure signal.
     */
    synchronized void sendMessage(int code, String payload) {
        if (payload == null) {
            try {
                this.output.writeUTF(new StringBuffer().append("").append(code).toString());
                this.output.flush();
            }
            catch (IOException iOException) {
                return;
            }
            catch (NullPointerException nullPointerException) {
                return;
            }
        } else {
            try {
                this.output.writeUTF(new StringBuffer().append("").append(code).append(":").append(payload).toString());
                this.output.flush();
            }
            catch (IOException iOException) {
                return;
            }
            catch (NullPointerException nullPointerException) {
                return;
            }
        }
    }

    /**
     * Sends the same 'code:payload' text as a newline-terminated line on the PrintWriter and
     * flushes; a null payload sends nothing. It needs writer, which connectToServer creates with
     * the socket.
     */
    void sendLine(int code, String payload) {
        if (payload != null) {
            this.writer.println(new StringBuffer().append("").append(code).append(":").append(payload).toString());
            this.writer.flush();
        }
    }

    /**
     * Routes chat text by mode; text shorter than 4 characters returns at once, so 'hey' is not
     * sent.
     */
    synchronized void sendChat(String text) {
        if (text.length() < 4) {
            return;
        }
        // With encrypted set, a framed copy is written first; then the text goes out again under
        // code 410 behind prefix when useEncoding is on, or text 7 is posted locally instead.
        if (this.encrypted) {
            if (text.startsWith("")) {
                try {
                    this.output.writeUTF(new StringBuffer().append(Client.decodeString("")).append(text).toString());
                    this.output.flush();
                }
                catch (IOException iOException) {
                    return;
                }
                catch (NullPointerException nullPointerException) {
                    return;
                }
            }
            if (this.useEncoding) {
                this.sendMessage(410, new StringBuffer().append(this.prefix).append("").append(text).toString());
            } else {
                this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(this.messages.elementAt(7)).toString());
            }
            return;
        }
        // Plain mode writes the text behind a fixed prefix as one frame. With plain mode off
        // (server code 350) just slash commands are written, and text 8 is posted locally
        // afterwards in either case.
        if (this.plainMode) {
            if (text != null && text.length() > 0) {
                try {
                    this.output.writeUTF(new StringBuffer().append(Client.decodeString("\022TLT")).append(text).toString());
                    this.output.flush();
                }
                catch (IOException iOException) {
                    return;
                }
                catch (NullPointerException nullPointerException) {
                    return;
                }
            }
        } else {
            if (text.startsWith("/")) {
                try {
                    this.output.writeUTF(new StringBuffer().append(Client.decodeString("\022TLT")).append(text).toString());
                    this.output.flush();
                }
                catch (IOException iOException) {
                    return;
                }
                catch (NullPointerException nullPointerException) {
                    return;
                }
            }
            this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(this.messages.elementAt(8)).toString());
        }
    }

    /**
     * Flushes the framed writer and reports an IOException to the console instead of throwing it.
     */
    private void flushOutput() {
        try {
            this.output.flush();
        }
        catch (IOException iOException) {
            System.out.println(new StringBuffer().append(Client.decodeString("")).append(iOException).toString());
        }
    }

    /**
     * Parses 'code:body' after trimming: '340:lobby' gives 340 and body 'lobby', and '166' gives
     * 166 with an empty body. A non-numeric code becomes 0 and reaches the default case, which
     * works on the whole line.
     */
    void handleMessage(String line) {
        int code = 0;
        String body = "";
        line = line.trim();
        int colonIndex = line.indexOf(':');
        if (colonIndex != -1) {
            try {
                code = Integer.parseInt(line.substring(0, colonIndex));
            }
            catch (NumberFormatException numberFormatException) {
                code = 0;
            }
            body = line.substring(colonIndex + 1);
        } else {
            try {
                code = Integer.parseInt(line);
            }
            catch (NumberFormatException numberFormatException) {
                code = 0;
            }
        }
        // Body fields are split on '|' and empty fields vanish, so 'a||b' yields 'a' then 'b'.
        // Cases call nextToken without checking, so they expect the fields they read to be
        // present.
        StringTokenizer tokenizer = new StringTokenizer(body, "|");
        switch (code) {
            // Login accepted: adopt the server's nickname and channel, reset the user list, mark
            // the session connected, then request code 380, the friend list (300) and the
            // channel's users (200), whose replies set the matching flags.
            case 100: {
                this.nickname = tokenizer.nextToken();
                this.channel = tokenizer.nextToken();
                this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(this.messages.elementAt(11)).append(" ").append(this.channel).toString());
                this.chatPanel.resetUsers(this.channel);
                this.connected = true;
                this.sendMessage(380, "");
                this.sendMessage(300, "");
                this.sendMessage(200, this.channel);
                break;
            }
            // User names carry two trailing characters that are cut before comparing with this
            // client's nickname: an 8-character token is compared by its first 6. The own entry is
            // not added, and the stripped name is what reaches addUser.
            case 210: {
                String user = tokenizer.nextToken();
                user = user.substring(0, user.length() - 2);
                if (user.equals(this.nickname)) break;
                this.chatPanel.addUser(user, false);
                break;
            }
            // Same comparison as 210, but the unstripped token is passed to addUser with true.
            case 220: {
                String user = tokenizer.nextToken();
                if (user.substring(0, user.length() - 2).equals(this.nickname)) break;
                this.chatPanel.addUser(user, true);
                break;
            }
            // Renames a user in the panel; when the old name equals this client's nickname, the
            // nickname follows the new one.
            case 230: {
                String oldName = tokenizer.nextToken();
                String newName = tokenizer.nextToken();
                this.chatPanel.renameUser(oldName, newName);
                if (oldName.compareTo(this.nickname) != 0) break;
                this.nickname = newName;
                break;
            }
            // For another user the entry is removed. When the departing user is this client, the
            // next field names a whisper target, and the open WhisperDialogs for it are hidden and
            // removed.
            case 240: {
                String user = tokenizer.nextToken();
                if (!user.substring(0, user.length() - 2).equals(this.nickname)) {
                    this.chatPanel.removeUser(user);
                    break;
                }
                String target = tokenizer.nextToken();
                for (int i = 0; i < this.windows.size(); ++i) {
                    if (!((WhisperDialog)this.windows.elementAt(i)).targetName.equals(target)) continue;
                    ((WhisperDialog)this.windows.elementAt(i)).hide();
                    // Decrementing i after removal rechecks the slot the next dialog shifted into:
                    // with [A, B] both matching, A is removed at 0 and B is then checked at 0.
                    this.windows.removeElementAt(i--);
                }
                break;
            }
            case 250: {
                String user = tokenizer.nextToken();
                this.chatPanel.removeUserWithNotice(user);
                break;
            }
            // Another user's departure with a reason: the panel drops the user and, if notices are
            // enabled, posts the stripped name, text 36 and the reason.
            case 145: {
                String user = tokenizer.nextToken();
                String detail = tokenizer.nextToken();
                String name = user.substring(0, user.length() - 2);
                if (!name.equals(this.nickname)) {
                    this.chatPanel.removeOthers(user);
                    if (this.showMessages) {
                        this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(name).append(" ").append(this.messages.elementAt(36)).append(" ").append(detail).toString());
                    }
                }
                break;
            }
            // Each token is one friend; the flag records that the full list arrived.
            case 300: {
                while (tokenizer.hasMoreTokens()) {
                    this.chatPanel.addFriend(tokenizer.nextToken());
                }
                this.roomListReceived = true;
                break;
            }
            case 310: {
                String friend = tokenizer.nextToken();
                this.chatPanel.addFriend(friend);
                break;
            }
            case 320: {
                String friend = tokenizer.nextToken();
                this.chatPanel.removeFriend(friend);
                break;
            }
            // Channel change: mirror the new channel, optionally announce it, clear the user list
            // and request the new room's users (200).
            case 340: {
                this.channel = tokenizer.nextToken();
                if (this.showMessages) {
                    this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(this.messages.elementAt(11)).append(" ").append(this.channel).toString());
                }
                this.chatPanel.resetUsers(this.channel);
                this.sendMessage(200, this.channel);
                break;
            }
            // Switches both sending modes off, so sendChat writes just slash commands; code 360
            // switches them back on.
            case 350: {
                this.plainMode = false;
                this.useEncoding = false;
                break;
            }
            case 360: {
                this.plainMode = true;
                this.useEncoding = true;
                break;
            }
            // Each token is one user of the current channel; the flag records that the list
            // arrived.
            case 200: {
                while (tokenizer.hasMoreTokens()) {
                    this.chatPanel.addUser(tokenizer.nextToken(), false);
                }
                this.userListReceived = true;
                break;
            }
            // Answers code 166 with the same code and an empty payload, which goes out as '166:'.
            case 166: {
                this.sendMessage(166, "");
                break;
            }
            // Sub-coded notices are handled by handleNumericCode, which reads the sub-code from
            // the first field.
            case 420: {
                this.handleNumericCode(tokenizer);
                break;
            }
            case 900: {
                this.chatPanel.postMessage(body);
                break;
            }
            // The sender is the text before ':' minus the character just before it, so 'bob :hi'
            // yields 'bob'; the body is shown unless that sender matches an entry in
            // chatPanel.users. A body without ':' or starting with ':' is shown as is.
            case 450: {
                boolean found = false;
                int separatorIndex = body.indexOf(':');
                if (separatorIndex > 0) {
                    String sender = body.substring(0, separatorIndex - 1);
                    for (int i = 0; i < this.chatPanel.users.size(); ++i) {
                        if (!this.chatPanel.users.elementAt(i).equals(sender)) continue;
                        found = true;
                    }
                    if (!found) {
                        this.chatPanel.postMessage(body);
                    }
                } else {
                    this.chatPanel.postMessage(body);
                }
                break;
            }
            // Combines the body, a fixed text and the server host into one notice.
            case 999: {
                this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(body).append(Client.decodeString("\006\003\010N")).append(this.serverHost).append(Client.decodeString("")).toString());
                break;
            }
            // Greeting text: an empty body posts a bare newline, otherwise just the first '|'
            // field is shown.
            case 380: {
                if (body.length() == 0) {
                    this.chatPanel.postMessage("\n");
                } else {
                    this.chatPanel.postMessage(tokenizer.nextToken());
                }
                this.motdReceived = true;
                break;
            }
            case 610: {
                // Opens a separate NoticeFrame with the raw body.
                new NoticeFrame(body);
                break;
            }
            // Applies the window title and font name sent by the server to the chat panel and
            // marks the client as customized.
            case 1000: {
                this.chatPanel.windowTitle = tokenizer.nextToken();
                this.chatPanel.fontName = tokenizer.nextToken();
                this.customized = true;
                break;
            }
            // Passes a text built from entry 14 and the body to openLink, provided notices are
            // enabled.
            case 150: {
                if (!this.showMessages) break;
                this.openLink(new StringBuffer().append(Client.decodeString("")).append(this.messages.elementAt(14)).append("").append(body).toString());
                break;
            }
            // Unknown or non-numeric codes: a line shaped 'sender>text' is dropped when the sender
            // matches an entry of chatPanel.users; other lines are posted unchanged.
            default: {
                int arrowIndex = line.indexOf('>');
                if (arrowIndex != -1) {
                    String sender = line.substring(0, arrowIndex);
                    for (int i = 0; i < this.chatPanel.users.size(); ++i) {
                        if (!this.chatPanel.users.elementAt(i).equals(sender)) continue;
                        return;
                    }
                }
                this.chatPanel.postMessage(line);
            }
        }
    }

    /**
     * Reads a sub-code from the first field and uses it directly as an index into messages, so it
     * must lie within 0..36; a non-numeric sub-code becomes 0.
     */
    public void handleNumericCode(StringTokenizer tokenizer) {
        int code = 0;
        try {
            code = Integer.parseInt(tokenizer.nextToken());
        }
        catch (NumberFormatException numberFormatException) {
            code = 0;
        }
        switch (code) {
            // User notices: the name is cut by two characters when it holds '>' after its first
            // character, then followed by the text for the sub-code.
            case 17: 
            case 18: 
            case 19: 
            case 24: 
            case 26: 
            case 33: 
            case 34: {
                String user = tokenizer.nextToken();
                if (user.indexOf(">") > 0) {
                    this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(user.substring(0, user.length() - 2)).append(" ").append(this.messages.elementAt(code)).toString());
                } else {
                    this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(user).append(" ").append(this.messages.elementAt(code)).toString());
                }
                return;
            }
            // Status change for a target, skipped when the user appears in chatPanel.ignored. The
            // target's last character is read as a digit (0 if not numeric), and queue entries
            // whose name matches the target but whose stored digit differs are replaced in place,
            // refreshing the lists when listMode is 1. The notice goes through appendMessage, not
            // postMessage.
            case 20: 
            case 21: {
                String user = tokenizer.nextToken();
                String target = tokenizer.nextToken();
                if (user != null && target != null) {
                    for (int i = 0; i < this.chatPanel.ignored.size(); ++i) {
                        if (!this.chatPanel.ignored.elementAt(i).equals(user)) continue;
                        return;
                    }
                    int status = this.parseIntSafe(target.substring(target.length() - 1));
                    for (int i = 0; i < this.chatPanel.queue.size(); ++i) {
                        String entry = (String)this.chatPanel.queue.elementAt(i);
                        if (!entry.substring(0, entry.length() - 2).equals(target)) continue;
                        if (this.parseIntSafe(entry.substring(entry.length() - 1)) == status) continue;
                        this.chatPanel.queue.removeElementAt(i);
                        this.chatPanel.queue.insertElementAt(new StringBuffer().append(target).append("").append(status).toString(), i);
                        if (this.chatPanel.listMode != 1) continue;
                        this.chatPanel.refreshLists();
                    }
                    String text = new StringBuffer().append("").append(this.messages.elementAt(code)).append(" ").append(user).append(Client.decodeString("\034B")).append(target).append("\n").toString();
                    this.chatPanel.appendMessage(user, false, text);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
        // Other sub-codes, and grouped cases that fall through, post the sub-code's text when
        // notices are enabled.
        if (this.showMessages) {
            this.chatPanel.postMessage(new StringBuffer().append(Client.decodeString("")).append(this.messages.elementAt(code)).toString());
        }
    }

    /**
     * Parses a six-digit hex RGB value with an optional '#': '#0A85C4' gives Color(10, 133, 196).
     * Null or non-hex text gives black, and the Color(int) constructor ignores bits above the low
     * 24.
     */
    public static Color parseColor(String value) {
        if (value == null) {
            return Color.black;
        }
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        try {
            return new Color(Integer.parseInt(value, 16));
        }
        catch (NumberFormatException numberFormatException) {
            return Color.black;
        }
    }

    /**
     * Tab (9) in the name field moves focus to the password field and selects its text; Enter (10)
     * in the password field starts a login. Other keys go to the default handler.
     */
    public boolean keyDown(Event event, int key) {
        if (event.target == this.nameField) {
            if (key == 9) {
                this.passwordField.requestFocus();
                this.passwordField.selectAll();
                return true;
            }
        } else if (event.target == this.passwordField && key == 10) {
            this.connectToServer();
            return true;
        }
        return super.keyDown(event, key);
    }

    /**
     * Reacts to the login button while its label still equals the login text; connectToServer
     * disables the button after a successful connection.
     */
    public boolean action(Event event, Object object) {
        if (event.target == this.loginButton) {
            if (this.loginButton.getLabel().equals(Client.decodeString("j\015\033\007."))) {
                this.connectToServer();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Copies the dialog's checkbox into showMessages, which gates optional notices.
     */
    private void applyPreferences(FontChooserDialog fontChooserDialog) {
        if (fontChooserDialog.checked) {
            this.showMessages = true;
        } else {
            this.showMessages = false;
        }
    }

    /**
     * Counts just ' ' characters and reports blank when every character is a space, so '   ' gives
     * false while ' a' or a lone tab gives true.
     */
    public boolean isNotBlank(String text) {
        int spaces = 0;
        int length = text.length();
        for (int i = 0; i < length; ++i) {
            switch (text.charAt(i)) {
                case ' ': {
                    ++spaces;
                    break;
                }
            }
        }
        if (spaces == length) {
            return false;
        }
        return true;
    }

    /**
     * Writes the text to standard output.
     */
    void printLine(String text) {
        System.out.println(text);
    }

    /**
     * A parse failure, including null input, gives 0: 'x' yields 0 and '42' yields 42.
     */
    private int parseIntSafe(String text) {
        int value = 0;
        try {
            value = Integer.parseInt(text);
        }
        catch (Exception exception) {
            value = 0;
        }
        return value;
    }

    /**
     * Returns a string of the same length in which each character is XORed with one of five fixed
     * key values chosen by its position modulo 5; since XOR undoes itself, applying it twice
     * restores the input. Most labels, keys and parameter names in this class pass through it at
     * run time.
     */
    private static String decodeString(String encodedString) {
        char[] chars = encodedString.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 38;
                    break;
                case 1:
                    keyByte = 98;
                    break;
                case 2:
                    keyByte = 124;
                    break;
                case 3:
                    keyByte = 110;
                    break;
                default:
                    keyByte = 64;
            }
            chars[index] = (char) (chars[index] ^ keyByte);
        }
        return new String(chars);
    }
}
