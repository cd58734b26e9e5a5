/*
 * Builds and runs the main chat panel: a message view with its scroller, an input line with option
 * menus, a toolbar over a banner, and a side list that shows either the user queue or the contact
 * list. AWT 1.0 events come in through handleEvent and action, which send chat text or numbered
 * requests through client.sendChat and client.sendMessage. Outgoing lines are assembled from the
 * colour prefix, an optional size tag, the text, "~" and the level. Incoming lines pass through
 * dispatchMessage, which converts them according to chatType. The add, rename and remove methods
 * keep the queue and contacts Vectors in step with secondaryView rows, but they touch the view
 * only when listMode matches the list it shows.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Panel holding all chat UI state; the list Vectors, listMode, the flood timers and the current
 * prefix and level are shared by the event handlers below.
 */
class ChatPanel extends Panel {
   private Client client;
   TextField inputField;
   Choice actionChoice;
   /**
    * Selects what secondaryView shows: 1 for queue entries with status prefixes (set by
    * refreshLists), 0 for contacts (set by showFriendsList); list mutators check it before
    * touching view rows.
    */
   int listMode;
   /**
    * UserEntry objects added by addFriend; while listMode is 0 their index doubles as the
    * secondaryView row index, which removeFriend relies on.
    */
   public Vector contacts;
   /**
    * Raw user strings whose final two characters are a separator and a status digit; in listMode 1
    * an entry's index is used as its secondaryView row in the remove methods.
    */
   public Vector queue;
   /**
    * Passed with recent to the invite dialog; addUser skips adding a name to recent or removed
    * when it already appears here.
    */
   public Vector ignored;
   /**
    * Names without their two trailing status characters, appended by addUser when not already in
    * recent or ignored.
    */
   public Vector recent;
   /**
    * Passed with removed to the block dialog opened by openBlockDialog.
    */
   public Vector users;
   /**
    * Receives the same stripped names that addUser appends to recent.
    */
   public Vector removed;
   LocalizedCanvas memberList;
   FontMetrics metrics;
   URL baseUrl;
   Image icon;
   MessageFrame helpDialog;
   public WhisperDialog privateWindow;
   URL codeBase;
   private Color panelColor;
   private Color textColor;
   private Color inputColor;
   private Color inputTextColor;
   /**
    * Prepended to every outgoing non-command line by sendInput; replaced by a colorChoice
    * selection or by pickColor.
    */
   public String prefix = decodeString("(\177Sd+d");
   /**
    * Invisible field that mirrors the current prefix whenever the colour changes.
    */
   public TextField hiddenInput;
   /**
    * Appended after "~" to each outgoing line; seeded from client.serverFlags and then set to 0
    * through 9 by onLevelChanged.
    */
   public int level = 0;
   private ImageButton usersButton;
   private ImageButton roomsButton;
   private ImageButton userInfoButton;
   private ImageButton privateButton;
   ImageButton friendsButton;
   ImageButton topicButton;
   private ImageButton joinRoomButton;
   private ImageButton roomInfoButton;
   private ImageButton clearButton;
   private ImageButton closeButton;
   private ImageButton fontButton;
   private ImageButton helpButton;
   private Button aboutButton;
   private ImageButton refreshButton;
   private ImageButton logButton;
   private Button toggleButton;
   ImageButton inviteButton;
   public ChatView primaryView;
   public TextScroller primaryScroll;
   public TextScroller secondaryScroll;
   public ChatView secondaryView;
   Label statusLabel;
   Choice colorChoice;
   Choice levelChoice;
   Choice emotionChoice;
   private Choice nameChoice;
   ColorDialog colorChooser;
   /**
    * Time of the last accepted input line; sendInput uses it to detect lines sent within one
    * second of each other.
    */
   private long lastKeyTime = 0L;
   private boolean inputLocked = false;
   /**
    * Count of consecutive quick lines; reaching 2 triggers the flood disconnect in sendInput.
    */
   private int repeatCount = 0;
   /**
    * Time of the last action-menu selection, read by checkClickFlood.
    */
   private long lastClickTime = 0L;
   private boolean clickLocked = false;
   /**
    * Count of consecutive quick menu selections; reaching 2 triggers the flood disconnect.
    */
   private int clickCount = 0;
   private TipPanel contentPanel;
   public boolean showTimestamps = false;
   ListTransferDialog inviteDialog;
   ListTransferDialog blockDialog;
   public MarqueeCanvas statusPanel;
   /**
    * Last red, green and blue values accepted in pickColor, used to seed the colour dialog the
    * next time it opens.
    */
   int redLevel = 0;
   int greenLevel = 0;
   int blueLevel = 0;
   /**
    * Last size chosen in the font dialog; compared against the new choice to decide whether the
    * view font needs reapplying.
    */
   int fontSize = 12;
   private ResourceBundle messages;
   public String language;
   LayoutPanel mainPanel;
   UserEntry helperPanel;
   ProfileWindow profileWindow;
   public String hostName = "";
   public String windowTitle = "";
   public String fontName = "";
   Locale locale;
   UserRegistrationFrame helpWindow;
   /**
    * Selects text handling: 1 passes lines through TextCodec.convert, 2 through TextCodec.decode,
    * 0 leaves them unchanged.
    */
   private int chatType;
   /**
    * Time of the last refresh request sent; onRefreshClick allows at most one every 30 seconds.
    */
   private long lastRefreshTime = 0L;
   /**
    * Copied from client.keepAlive; decides whether the log button is created, styled and placed on
    * the toolbar.
    */
   private boolean showLogButton;
   /**
    * Static counter copied into guard at the start of each construction and raised only when
    * Client.unusedFlag is set; while it is zero the constructor takes the branches that create and
    * lay out every widget.
    */
   static int instanceCount;

   /**
    * Builds every widget in dependency order: locale and bundle first, because all labels come
    * from messages; then views and choices; then buttons, banner and layout.
    */
   public ChatPanel(Client client, int chatType) {
      super();
      // Every later branch tests this copy rather than the static field.
      int guard = instanceCount;
      this.chatType = chatType;
      this.client = client;
      int typeValue = chatType;
      int expected = 0;
      // Assigns language for chatType 0, 1 and 2 only; each match leaves the block early, and with
      // guard at zero a non-match moves expected on to the next value.
      chooseLanguage: {
         if(guard == 0) {
            if(typeValue == expected) {
               this.language = decodeString("");
               if(guard == 0) {
                  break chooseLanguage;
               }
            }

            typeValue = chatType;
            expected = 1;
         }

         if(guard == 0) {
            if(typeValue == expected) {
               this.language = decodeString("");
               if(guard == 0) {
                  break chooseLanguage;
               }
            }

            typeValue = chatType;
            expected = 2;
         }

         if(typeValue == expected) {
            this.language = decodeString("");
         }
      }

      // The locale has only a language part, so the bundle lookup uses language fallback alone.
      this.locale = new Locale(this.language, "", "");
      this.messages = ResourceBundle.getBundle(decodeString("[k\002lI}p\014mi{f\020"), this.locale);
      // The starting level comes from the server flags until the user picks one in levelChoice.
      this.level = this.client.serverFlags;
      this.showLogButton = this.client.keepAlive;
      this.listMode = 1;
      // Each list starts with room for 8 elements and grows by 2.
      this.contacts = new Vector(8, 2);
      this.queue = new Vector(8, 2);
      this.ignored = new Vector(8, 2);
      this.recent = new Vector(8, 2);
      this.users = new Vector(8, 2);
      this.removed = new Vector(8, 2);
      this.setForeground(this.client.primaryTextColor);
      this.setBackground(this.client.primaryColor);
      this.panelColor = new Color(245, 232, 213);
      this.textColor = Color.black;
      this.inputColor = new Color(229, 247, 246);
      this.inputTextColor = Color.black;
      this.codeBase = client.baseUrl;
      client.getParameter(decodeString(""));
      // Default delay handed to every banner link; a non-numeric delay parameter throws
      // NumberFormatException out of the constructor.
      int linkDelay = 10;
      String delayParam = client.getParameter(decodeString("zb\015v~jg\006tza"));
      String delayText = delayParam;
      if(guard == 0) {
         if(delayText != null) {
            delayText = delayParam;
            linkDelay = Integer.parseInt(delayText);
         }
      } else {
         linkDelay = Integer.parseInt(delayText);
      }

      // Defaults to 468 by 60; a parameter "300,50" gives 300 by 50, and a single token changes
      // only the width.
      int bannerWidth = 468;
      int bannerHeight = 60;
      String sizeParam = client.getParameter(decodeString("zb\015v~jp\012b~"));
      int hasMoreTokens;
      readBannerSize: {
         if(guard == 0) {
            if(sizeParam != null) {
               StringTokenizer tokenizer = new StringTokenizer(sizeParam, ",");
               hasMoreTokens = tokenizer.hasMoreTokens() ? 1 : 0;
               if(guard == 0) {
                  if(hasMoreTokens != 0) {
                     bannerWidth = Integer.parseInt(tokenizer.nextToken());
                  }

                  hasMoreTokens = tokenizer.hasMoreTokens() ? 1 : 0;
                  if(guard != 0) {
                     break readBannerSize;
                  }
               }

               if(hasMoreTokens != 0) {
                  bannerHeight = Integer.parseInt(tokenizer.nextToken());
               }
            }

            // primaryView is created inside this branch, so the scroller and font code below
            // depend on guard being zero.
            this.primaryView = new ChatView(this.client, this.chatType, client.fontName, client.fontSize);
         }

         // Scroller width is the panel width minus 40 percent, truncated: a width of 333 gives 333
         // - (int)133.2 = 200; before layout the size is usually 0, giving 0.
         hasMoreTokens = this.size().width - (int)((double)this.size().width * 0.4D);
      }

      int scrollWidth = hasMoreTokens;
      // The view keeps a back-reference to its scroller through scrollBar, so both must be wired
      // before use.
      this.primaryScroll = new TextScroller(this.primaryView, true, true, scrollWidth, 100, 14);
      this.primaryView.scrollBar = this.primaryScroll;
      // First item is a bundle heading; onMenuSelect reselects it after each use so the same entry
      // can be chosen again.
      this.actionChoice = new Choice();
      this.actionChoice.addItem(this.messages.getString(decodeString("Ub\012vXpl\012{~Y`\027qtvp")));
      int channelIndex = 1;
      do {
         // The item count is re-read from the bundle on each pass; entries are added for indexes 1
         // through that count, and a count of 0 leaves only the heading.
         if(channelIndex > Integer.parseInt(this.messages.getString(decodeString("Vv\016u~jB\000lrwm\020")))) {
            this.actionChoice.setBackground(this.client.primaryColor);
            this.actionChoice.setForeground(this.client.primaryTextColor);
            this.actionChoice.setFont(new Font(client.fontName, 0, 12));
            // emotionChoice is created on the loop's exit path, and the next loop fills it.
            this.emotionChoice = new Choice();
            this.emotionChoice.addItem(this.messages.getString(decodeString("Ub\012vXpl\012{~]n\014lrwm\020")));
            break;
         }

         this.actionChoice.addItem(this.messages.getString(decodeString("Y`\027qtv") + channelIndex));
         ++channelIndex;
      } while(guard == 0);

      int sizeIndex = 1;
      while(true) {
         // Adds one size entry per numbered bundle key; the position of each entry is the index
         // sendInput uses to look up its tag.
         if(sizeIndex <= Integer.parseInt(this.messages.getString(decodeString("Vv\016u~jF\016woql\015k")))) {
            this.emotionChoice.addItem(this.messages.getString(decodeString("]n\014lrwm") + sizeIndex));
            ++sizeIndex;
            if(guard != 0) {
               break;
            }

            continue;
         }

         this.emotionChoice.setBackground(this.client.primaryTextColor);
         this.emotionChoice.setForeground(this.client.primaryColor);
         this.emotionChoice.setFont(new Font(client.fontName, 0, 12));
         // The colour names added here are the exact strings the colorChoice branch of action
         // compares against; the last entry opens pickColor instead of setting a fixed code.
         this.colorChoice = new Choice();
         this.colorChoice.add(this.messages.getString(decodeString("Ub\012vXpl\012{~Uf\020kXwo\014j")));
         this.colorChoice.add(decodeString("Zo\002{p"));
         this.colorChoice.add(decodeString("Vb\025a"));
         this.colorChoice.add(decodeString("Zo\026}"));
         this.colorChoice.add(decodeString("_q\006}u"));
         this.colorChoice.add(decodeString("Lf\002t"));
         this.colorChoice.add(decodeString("Tj\016}"));
         this.colorChoice.add(decodeString("Yr\026y"));
         this.colorChoice.add(decodeString("Ub\021wtv"));
         this.colorChoice.add(decodeString("Hv\021hw}"));
         this.colorChoice.add(decodeString("Wo\012n~"));
         this.colorChoice.add(decodeString("_q\002a"));
         this.colorChoice.add(decodeString("Kj\017n~j"));
         this.colorChoice.add(decodeString("Jf\007"));
         this.colorChoice.add(decodeString("^v\000phqb"));
         this.colorChoice.add(decodeString("Wq\002v|}"));
         this.colorChoice.add(decodeString("Zq\014ou"));
         this.colorChoice.add(decodeString("Hj\015s"));
         this.colorChoice.add(decodeString("[v\020ltu-M6"));
         // Starts on the bundle's default heading, which matches none of the colour branches in
         // action, so the initial prefix stays in effect.
         this.colorChoice.select(this.messages.getString(decodeString("Ub\012vXpl\012{~Uf\020kXwo\014j")));
         this.colorChoice.setBackground(this.client.primaryColor);
         this.colorChoice.setForeground(this.client.primaryTextColor);
         this.colorChoice.setFont(new Font(client.fontName, 0, 12));
         // First item acts as a header; action copies any other selected item into inputField and
         // reselects the header.
         this.nameChoice = new Choice();
         this.nameChoice.add(decodeString("[l\016uzvg\020"));
         this.nameChoice.add(decodeString("7i\014qu8"));
         this.nameChoice.add(decodeString("7n\0068"));
         this.nameChoice.add(decodeString("7t\013w"));
         this.nameChoice.add(decodeString("7i\014qu8O\014zya"));
         break;
      }

      // Starts as the client reference but is replaced with a fresh Panel when guard is zero, so
      // the choices are laid out in their own row.
      Panel optionsPanel = client;
      if(guard == 0) {
         // One extra command entry is offered only when the client is not in autoStart mode.
         if(!client.autoStart) {
            this.nameChoice.add(decodeString("7m\006oiwl\0168"));
         }

         this.nameChoice.add(decodeString("7n\0068lyu\006k"));
         this.nameChoice.setBackground(this.client.primaryColor);
         this.nameChoice.setForeground(this.client.primaryTextColor);
         this.nameChoice.select(decodeString("[l\016uzvg\020"));
         this.nameChoice.setFont(new Font(client.fontName, 0, 12));
         // Entry order here matches the numbers onLevelChanged assigns: the heading is 0 and the
         // following nine entries are 1 through 9.
         this.levelChoice = new Choice();
         this.levelChoice.add(this.messages.getString(decodeString("Ub\012vXpl\012{~Vj\000sXwo\014j")));
         this.levelChoice.add(decodeString("Zo\002{p"));
         this.levelChoice.add(decodeString("Zo\026}"));
         this.levelChoice.add(decodeString("Jf\007"));
         this.levelChoice.add(decodeString("_q\006}u"));
         this.levelChoice.add(decodeString("Wq\000pr|"));
         this.levelChoice.add(decodeString("Hj\015s"));
         this.levelChoice.add(decodeString("Zq\014ou"));
         this.levelChoice.add(decodeString("Hv\021hw}"));
         this.levelChoice.add(decodeString("Wq\002v|}"));
         this.levelChoice.setBackground(this.client.primaryColor);
         this.levelChoice.setForeground(this.client.primaryTextColor);
         this.levelChoice.setFont(new Font(client.fontName, 0, 12));
         // Kept invisible but still added to the options row so its text can mirror the prefix.
         this.hiddenInput = new TextField(decodeString(""), 10);
         this.hiddenInput.setVisible(false);
         optionsPanel = new Panel();
      }

      optionsPanel.setBackground(this.client.primaryColor);
      optionsPanel.setLayout(new FlowLayout(0, 0, 0));
      optionsPanel.add(this.nameChoice);
      optionsPanel.add(this.actionChoice);
      optionsPanel.add(this.levelChoice);
      optionsPanel.add(this.colorChoice);
      optionsPanel.add(this.hiddenInput);
      optionsPanel.setBackground(this.client.primaryColor);
      // Action events from this 30-column field reach sendInput through handleEvent.
      this.inputField = new TextField("", 30);
      // Side list view; requestUserInfo, openProfile, openPrivateChat and requestRoomInfo read its
      // selected line.
      this.secondaryView = new ChatView(this.client, this.chatType, client.fontName, client.fontSize);
      this.secondaryScroll = new TextScroller(this.secondaryView, false, true, 10, 20, 10);
      this.secondaryView.scrollBar = this.secondaryScroll;
      // Input line (field plus size menu) and the options row are stacked in one BorderLayout
      // panel under the chat view.
      Container inputArea = new Panel();
      inputArea.setLayout(new BorderLayout(0, 0));
      this.inputField.setBackground(Color.white);
      this.inputField.setFont(new Font(client.fontName, 0, client.fontSize));
      Container inputLine = new Panel();
      inputLine.setLayout(new BorderLayout(0, 0));
      inputLine.add(decodeString("[f\015l~j"), this.inputField);
      inputLine.add(decodeString("]b\020l"), this.emotionChoice);
      inputArea.add(decodeString("[f\015l~j"), inputLine);
      inputArea.add(decodeString("Kl\026ls"), optionsPanel);
      this.mainPanel = new LayoutPanel(this.client);
      this.mainPanel.setLayout(new BorderLayout(0, 0));
      this.mainPanel.setBackground(this.client.primaryColor);
      SplitPane toolBar = new SplitPane(true, 250, 25);
      // Shows the client's nickname; the add, rename and remove methods later update its first,
      // second and third values, the third being the queue size.
      this.memberList = new LocalizedCanvas(this.client, this.client.nickname, this.chatType);
      Container memberHolder = new Panel();
      memberHolder.setLayout(new FlowLayout(0, 0, 0));
      memberHolder.add(this.memberList);

      // Each button image resolves against the document base and takes its tooltip from the
      // bundle; a MalformedURLException stops creation at that point and is only printed, leaving
      // the remaining button fields null.
      try {
         this.closeButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("{o\014k~6d\012~"))), null, this.messages.getString(decodeString("Ub\012vYlm/zw]{\012l")), false, 22, 22);
         this.refreshButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("ok\0146|qe"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwOk\014Os}q\006")), false, 22, 22);
         this.helpButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("pf\017h5\177j\005"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwPf\017h")), false, 22, 22);
         this.clearButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("{o\006yi6d\012~"))), null, this.messages.getString(decodeString("Ub\012vYlm/zw[o\006yi")), false, 22, 22);
         this.fontButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("ws\027qtvpM\177r~"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwWs\027qtvp")), false, 22, 22);
         this.inviteButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("hn\012\177uwq\0066|qe"))), null, this.messages.getString(decodeString("Ub\012vYmw\027wuHN*\177uwq\006")), false, 22, 22);
         this.friendsButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("kj\017}u{fM\177r~"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwKj\017}u{f")), false, 22, 22);
         this.usersButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("mp\006jh6d\012~"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwMP&JH")), false, 45, 25);
         this.roomsButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("jl\014uh6d\012~"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwJL,UH")), false, 45, 25);
         this.userInfoButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("qm\005wnkf\0216|qe"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwQm\005wN")), false, 40, 28);
         this.joinRoomButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("rl\012viwl\0166|qe"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwRl\012vI")), false, 40, 28);
         this.privateButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("hq\012nzlfM\177r~"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwHq\012n")), false, 40, 28);
         this.roomInfoButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("qm\005wiwl\0166|qe"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwQm\005wI")), false, 40, 28);
         this.topicButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), decodeString("yv\027wh{q\014tw6d\012~"))), null, this.messages.getString(decodeString("Ub\012vYlm/zwYv\027wH{q\014tw")), true, 22, 22);
         // The log button is created only when showLogButton is set or guard is nonzero, and its
         // image name is the only literal one.
         if(guard != 0 || this.showLogButton) {
            this.logButton = new ImageButton(this.client.getImage(new URL(this.client.getDocumentBase(), "newroom.gif")), this.messages.getString(decodeString("Ub\012vYlm-}lJl\014u")), this.messages.getString(decodeString("Ub\012vWzo-}lJl\014u")), false, 67, 22);
         }
      } catch (MalformedURLException urlError) {
         urlError.printStackTrace();
      }

      // Label depends on client.standalone; handleEvent swaps between the same two bundle labels
      // each time the button is clicked.
      createToggle: {
         if(guard == 0) {
            if(this.client.standalone) {
               this.toggleButton = new Button(" " + this.messages.getString(decodeString("Ub\012vYlm/zw^o\014yo")) + " ");
               this.toggleButton.setFont(new Font(this.client.fontName, 0, 12));
               this.toggleButton.setForeground(Color.black);
               if(guard == 0) {
                  break createToggle;
               }
            }

            this.toggleButton = new Button(" " + this.messages.getString(decodeString("Ub\012vYlm/zw]n\001}\177")) + " ");
            this.toggleButton.setFont(new Font(this.client.fontName, 0, 12));
         }

         this.toggleButton.setForeground(Color.black);
      }

      this.closeButton.setFlat(true);
      this.refreshButton.setFlat(true);
      this.helpButton.setFlat(true);
      this.clearButton.setFlat(true);
      this.fontButton.setFlat(true);
      this.topicButton.setFlat(true);
      this.inviteButton.setFlat(true);
      this.friendsButton.setFlat(true);
      if(guard == 0) {
         if(this.showLogButton) {
            this.logButton.setFlat(true);
            this.logButton.setFont(new Font(this.client.fontName, 0, 12));
         }

         // Room-side buttons start disabled because the side list starts in user mode (listMode
         // 1); showFriendsList enables them.
         this.joinRoomButton.disable();
      }

      this.roomInfoButton.disable();
      Label spacer = new Label(" ");
      new Panel();
      // bannerPanel is replaced by a fresh Panel when guard is zero; the status marquee is created
      // once and starts scrolling immediately.
      Panel bannerPanel = this;
      if(guard == 0) {
         if(this.statusPanel == null) {
            this.statusPanel = new MarqueeCanvas(this.client);
            this.statusPanel.startScrolling();
         }

         bannerPanel = new Panel();
      }

      bannerPanel.setLayout(new GridBagLayout());
      // Toolbar order is the order of these calls; the spacer label separates the view buttons
      // from the list buttons.
      toolBar.addComponent(this.closeButton);
      toolBar.addComponent(this.helpButton);
      toolBar.addComponent(this.clearButton);
      toolBar.addComponent(this.refreshButton);
      toolBar.addComponent(this.helpButton);
      toolBar.addComponent(this.fontButton);
      toolBar.addComponent(spacer);
      toolBar.addComponent(this.friendsButton);
      toolBar.addComponent(this.inviteButton);
      toolBar.addComponent(this.topicButton);
      if(guard == 0) {
         if(this.showLogButton) {
            toolBar.addComponent(this.logButton);
         }

         toolBar.addComponent(this.toggleButton);
      }

      this.aboutButton = new Button(decodeString("Ya\014mo"));
      toolBar.addComponent(this.aboutButton);

      // The banner size comes from the parsed parameter, and its links are loaded before start so
      // it begins with the full set.
      ImageBar banner = new ImageBar();
      banner.reshape(0, 0, bannerWidth, bannerHeight);
      banner.setBarColor(this.client.primaryColor);
      banner.setApplet(client);
      // Banner in grid row 0 and status marquee in row 1, both unscaled with a 3-pixel left inset.
      bannerPanel.add(banner, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
      bannerPanel.add(this.statusPanel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
      Container header = new TipPanel();
      header.setLayout(new BorderLayout(0, 0));
      header.add(decodeString("[f\015l~j"), bannerPanel);
      header.add(decodeString("Kl\026ls"), toolBar);
      banner.show();
      this.loadLinks(banner, linkDelay);
      banner.start();
      // mainPanel stacks the header, the scrolling chat view and the input area.
      this.mainPanel.add(decodeString("Vl\021ls"), header);
      this.mainPanel.add(decodeString("[f\015l~j"), this.primaryScroll);
      this.mainPanel.add(decodeString("Kl\026ls"), inputArea);
      // Side area: list-mode buttons and member canvas on top, the secondaryView scroller in the
      // middle, and the action buttons at the bottom.
      LayoutPanel listButtons = new LayoutPanel(this.client);
      listButtons.setBackground(this.client.primaryColor);
      listButtons.setLayout(new BorderLayout());
      LayoutPanel listArea = new LayoutPanel(this.client);
      listArea.setBackground(this.client.primaryColor);
      listArea.setLayout(new BorderLayout(1, 1));
      LayoutPanel actionButtons = new LayoutPanel(this.client);
      actionButtons.setBackground(this.client.primaryColor);
      actionButtons.setLayout(new FlowLayout(0, 0, 0));
      actionButtons.add(this.joinRoomButton);
      actionButtons.add(this.roomInfoButton);
      actionButtons.add(this.userInfoButton);
      actionButtons.add(this.privateButton);
      listButtons.add(decodeString("Of\020l"), this.usersButton);
      listButtons.add(decodeString("]b\020l"), this.roomsButton);
      listButtons.add(decodeString("Vl\021ls"), this.memberList);
      listArea.add(decodeString("[f\015l~j"), this.secondaryScroll);
      Container chatArea = new Panel();
      chatArea.setLayout(new BorderLayout(0, 0));
      chatArea.add(decodeString("[f\015l~j"), this.mainPanel);
      Container sideArea = new TipPanel();
      sideArea.setLayout(new BorderLayout(0, 1));
      sideArea.add(decodeString("Vl\021ls"), listButtons);
      sideArea.add(decodeString("[f\015l~j"), listArea);
      sideArea.add(decodeString("Kl\026ls"), actionButtons);
      // The chat area and the side area are the panel's only two direct children, with 1-pixel
      // gaps between them.
      this.setLayout(new BorderLayout(1, 1));
      this.add(decodeString("[f\015l~j"), chatArea);
      this.add(decodeString("]b\020l"), sideArea);
      this.inputField.setBackground(Color.white);
      this.inputField.setForeground(Color.black);
      this.inputField.requestFocus();
      // The static counter advances only when Client.unusedFlag is set, which changes the branches
      // later constructions take.
      if(Client.unusedFlag) {
         ++guard;
         instanceCount = guard;
      }

   }

   /**
    * Reads numbered banner parameters starting at 1 until one is missing; each is a comma list of
    * image, link, target and an optional integer, and missing tokens stay null or -1.
    */
   void loadLinks(ImageBar banner, int delay) {
      try {
         int index = 0;

         while(true) {
            // Parameter names are the fixed base followed by 1, 2, 3 and so on; the first missing
            // number ends the method.
            String parameter = this.client.getParameter(decodeString("zb\015v~j") + (index + 1));
            if(parameter == null) {
               return;
            }

            StringTokenizer tokenizer = new StringTokenizer(parameter, ",");
            URL imageUrl = null;
            URL linkUrl = null;
            String target = null;
            int extraValue = -1;
            if(tokenizer.hasMoreTokens()) {
               String imageName = tokenizer.nextToken();

               try {
                  // A bad image name prints the error and leaves imageUrl null; the link is still
                  // added.
                  imageUrl = new URL(this.codeBase, decodeString("") + imageName);
               } catch (Exception error) {
                  System.out.println(error.toString());
               }
            }

            try {
               // The link URL resolves against codeBase; when absent or malformed it stays null.
               linkUrl = tokenizer.hasMoreTokens() ? new URL(this.codeBase, tokenizer.nextToken()) : null;
            } catch (Exception error) {
               System.out.println(error.toString());
            }

            if(tokenizer.hasMoreTokens()) {
               target = tokenizer.nextToken();
            }

            if(tokenizer.hasMoreTokens()) {
               // A non-numeric fourth token throws to the outer catch, which ends the loop, so
               // later numbered parameters are skipped.
               extraValue = Integer.parseInt(tokenizer.nextToken());
            }

            // Every link gets the same delay; with "a.gif,b.html,top,5" the banner receives both
            // URLs, target "top" and value 5.
            banner.addLink(imageUrl, linkUrl, delay, target, extraValue);
            ++index;
         }
      } catch (Exception error) {
         System.out.println(error.toString());
      }
   }

   /**
    * Handles the name menu, split panes, the font and invite buttons and the colour menu; it
    * returns true on every path, so events that reach it are never passed further.
    */
   public boolean action(Event event, Object arg) {
      if(event.target == this.nameChoice) {
         String selectedItem = this.nameChoice.getSelectedItem();
         // Picking the header item does nothing; any other item becomes the input text with the
         // caret at its end.
         if(!selectedItem.equals(decodeString("[l\016uzvg\020"))) {
            this.nameChoice.select(decodeString("[l\016uzvg\020"));
            this.inputField.setText(selectedItem);
            this.inputField.setCaretPosition(selectedItem.length());
            this.inputField.requestFocus();
         }

         return true;
      }

      // A SplitPane event means a divider moved, so mainPanel is re-laid out.
      if(event.target instanceof SplitPane) {
         this.mainPanel.invalidate();
         this.mainPanel.validate();
         return true;
      }

      if(event.target == this.fontButton) {
         Frame frame = new Frame();
         // The dialog is modal, so show blocks until it closes; the temporary frame only parents
         // the dialog and is disposed afterwards.
         FontChooserDialog dialog = new FontChooserDialog(frame, true, this.client, this.client.showMessages, this.primaryView.fontSize, this.primaryView.fontName, this.chatType);
         dialog.checked = this.client.showMessages;
         dialog.show();
         frame.dispose();
         // The message setting is taken from the dialog only when it was confirmed.
         if(dialog.confirmed) this.client.showMessages = dialog.checked;
         if(dialog.selectedFont != null) {
            int previousSize = this.fontSize;
            Font font = this.primaryView.getCurrentFont();
            String selectedItem = dialog.fontChoice.getSelectedItem();

            try {
               // A size entry that is not a number falls back to 14.
               this.fontSize = Integer.parseInt(dialog.sizeChoice.getSelectedItem());
            } catch (NumberFormatException formatError) {
               this.fontSize = 14;
            }

            // The font is reapplied only when the size differs from the last stored one or the
            // font object changed; with 12 stored, 12 chosen and the same font, nothing is called.
            if(this.fontSize != previousSize || font != dialog.selectedFont) {
               this.primaryView.applyFont(this.fontSize, selectedItem);
            }
         }

         this.inputField.requestFocus();
      } else if(event.target == this.inviteButton) {
         // The button stays disabled while the invite dialog is open, so a second dialog cannot be
         // started from here.
         this.inviteButton.setEnabled(false);
         this.inviteDialog = new ListTransferDialog(this, this.client, this.ignored, this.recent, this.client.nickname, true, this.chatType);
         return true;
      }

      // Each colour branch blanks hiddenInput, returns focus to the input, then sets hiddenInput
      // and prefix to the same code; only the branch whose name equals the selection runs.
      if(event.target == this.colorChoice) {
         String selectedItem = this.colorChoice.getSelectedItem();
         if(selectedItem.equals(decodeString("Zo\002{p"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("(\177Sd+d"));
            this.prefix = decodeString("(\177Sd+d");
         }

         if(selectedItem.equals(decodeString("Vb\025a"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("(\177Sd**;\037"));
            this.prefix = decodeString("(\177Sd**;\037");
         }

         if(selectedItem.equals(decodeString("Zo\026}"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("(\177Sd)-6\037"));
            this.prefix = decodeString("(\177Sd)-6\037");
         }

         if(selectedItem.equals(decodeString("_q\006}u"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("(\177R*#d3\037"));
            this.prefix = decodeString("(\177R*#d3\037");
         }

         if(selectedItem.equals(decodeString("Lf\002t"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("(\177R*#d2Q g"));
            this.prefix = decodeString("(\177R*#d2Q g");
         }

         if(selectedItem.equals(decodeString("Tj\016}"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("(\177Q-.d3\037"));
            this.prefix = decodeString("(\177Q-.d3\037");
         }

         if(selectedItem.equals(decodeString("Yr\026y"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("(\177Q-.d1V-g"));
            this.prefix = decodeString("(\177Q-.d1V-g");
         }

         if(selectedItem.equals(decodeString("Ub\021wtv"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString(")1[d+d3\037"));
            this.prefix = decodeString(")1[d+d3\037");
         }

         if(selectedItem.equals(decodeString("Hv\021hw}"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString(")1[d+d2Q g"));
            this.prefix = decodeString(")1[d+d2Q g");
         }

         if(selectedItem.equals(decodeString("Wo\012n~"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString(")1[d**;\037(g"));
            this.prefix = decodeString(")1[d**;\037(g");
         }

         if(selectedItem.equals(decodeString("_q\002a"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString(")1[d**;\037)) \177"));
            this.prefix = decodeString(")1[d**;\037)) \177");
         }

         if(selectedItem.equals(decodeString("Kj\017n~j"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("):Qd*!1\037)\"*\177"));
            this.prefix = decodeString("):Qd*!1\037)\"*\177");
         }

         if(selectedItem.equals(decodeString("Jf\007"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("*6Vd+d3\037"));
            this.prefix = decodeString("*6Vd+d3\037");
         }

         if(selectedItem.equals(decodeString("^v\000phqb"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("*6Vd+d1V-g"));
            this.prefix = decodeString("*6Vd+d1V-g");
         }

         if(selectedItem.equals(decodeString("Wq\002v|}"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("*6Vd*.6\037(g"));
            this.prefix = decodeString("*6Vd*.6\037(g");
         }

         if(selectedItem.equals(decodeString("Zq\014ou"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString(")5Vd/*\177W*g"));
            this.prefix = decodeString(")5Vd/*\177W*g");
         }

         if(selectedItem.equals(decodeString("Hj\015s"))) {
            this.hiddenInput.setText(" ");
            this.inputField.requestFocus();
            this.hiddenInput.setText(decodeString("*6Vd*!1\037*++\177"));
            this.prefix = decodeString("*6Vd*!1\037*++\177");
         }

         // The custom entry opens the RGB dialog and then moves the menu to a fixed entry.
         if(selectedItem.equals(decodeString("[v\020ltu-M6"))) {
            this.pickColor();
            this.colorChoice.select(decodeString("Uf\020k5[l\017wi"));
         }

         return true;
      }

      return true;
   }

   /**
    * Opens a modal RGB dialog seeded with the last accepted values; if it returns a result, the
    * values are stored and turned into the prefix.
    */
   public void pickColor() {
      Frame frame = new Frame();
      ColorDialog dialog = new ColorDialog(frame, true, this.chatType);
      dialog.redScroll.setValue(this.redLevel);
      dialog.greenScroll.setValue(this.greenLevel);
      dialog.blueScroll.setValue(this.blueLevel);
      // The preview and text fields are seeded to match the scrollbars so the dialog opens in a
      // consistent state.
      dialog.preview.setBackground(new Color(this.redLevel, this.greenLevel, this.blueLevel));
      dialog.redField.setText(String.valueOf(this.redLevel) + "");
      dialog.greenField.setText(String.valueOf(this.greenLevel) + "");
      dialog.blueField.setText(String.valueOf(this.blueLevel) + "");
      dialog.show();
      frame.dispose();
      // A null result leaves the stored values and the prefix unchanged.
      if(dialog.result != null) {
         this.redLevel = dialog.redScroll.getValue();
         this.greenLevel = dialog.greenScroll.getValue();
         this.blueLevel = dialog.blueScroll.getValue();
         // Builds a code such as 255, 0, 128 into "255|0|128|", which then heads every outgoing
         // line.
         String colorCode = "" + dialog.redScroll.getValue() + "|" + dialog.greenScroll.getValue() + "|" + dialog.blueScroll.getValue() + "|";
         this.hiddenInput.setText(colorCode);
         this.prefix = colorCode;
      }

      this.inputField.requestFocus();
   }

   /**
    * For action events (id 1001) the target picks the helper; branches that do not return fall
    * through to super.handleEvent, which in the AWT 1.0 model calls action for action events.
    */
   public boolean handleEvent(Event event) {
      if(event.id == 1001 && event.target == this.inputField) {
         this.sendInput(event);
      }

      if(event.id == 1001 && event.target == this.actionChoice) {
         this.onMenuSelect(event);
      }

      // The users button shows the queue and the rooms button shows the contact list; both rebuild
      // secondaryView.
      if(event.id == 1001 && event.target == this.usersButton) {
         this.refreshLists();
      }

      if(event.id == 1001 && event.target == this.roomsButton) {
         this.showFriendsList(event.target);
      }

      if(event.id == 1001 && event.target == this.roomInfoButton) {
         this.requestRoomInfo(event.target);
      }

      if(event.id == 1001 && event.target == this.friendsButton) {
         this.openBlockDialog(event.target);
      }

      if(event.id == 1001 && event.target == this.userInfoButton) {
         this.requestUserInfo(event.target);
      }

      if(event.id == 1001 && event.target == this.joinRoomButton) {
         this.openProfile(event.target);
      }

      if(event.id == 1001 && event.target == this.helpButton) {
         this.openHomepage(event.target);
      }

      if(event.id == 1001 && event.target == this.clearButton) {
         this.resetView(event);
      }

      if(event.id == 1001 && event.target == this.refreshButton) {
         this.onRefreshClick(event);
      }

      if(event.id == 1001 && event.target == this.levelChoice) {
         this.onLevelChanged(event);
      }

      if(event.id == 1001 && event.target == this.privateButton) {
         this.openPrivateChat(event.target, true);
      }

      if(event.id == 1001 && event.target == this.aboutButton) {
         this.showAbout(event.target);
      }

      if(event.id == 1001 && event.target == this.logButton) {
         this.openHelp(event);
      }

      // Flips standalone and switches between the two display modes, relabelling the button to
      // offer the opposite mode.
      if(event.id == 1001 && event.target == this.toggleButton) {
         if(this.client.standalone) {
            this.client.standalone = false;
            this.client.showChatWindow();
            this.toggleButton.setLabel(" " + this.messages.getString(decodeString("Ub\012vYlm/zw]n\001}\177")) + " ");
         } else if(!this.client.standalone) {
            this.client.standalone = true;
            this.client.showChatView();
            this.toggleButton.setLabel(" " + this.messages.getString(decodeString("Ub\012vYlm/zw^o\014yo")) + " ");
         }

         return true;
      }

      // Forces the standalone mode when it is not already active; either way the event is
      // consumed.
      if(event.id == 10015) {
         if(!this.client.standalone) {
            this.client.standalone = true;
            this.client.showChatView();
            this.toggleButton.setLabel(decodeString("8E\017wzl#"));
            return true;
         }

         return true;
      }

      // 10030 is posted by the flood checks to drop the connection.
      if(event.id == 10030) {
         if(this.client.standalone) {
            this.hide();
            this.client.disconnect(decodeString(""));
            return true;
         }

         if(!this.client.standalone) {
            this.client.frame.hide();
            this.client.frame.dispose();
            this.client.disconnect(decodeString(""));
            return true;
         }

         return true;
      }

      // Waits 200 ms before disconnecting; outside standalone mode it also hides and disposes the
      // client frame.
      if(event.id == 1001 && event.target == this.closeButton) {
         if(this.client.standalone) {
            try {
               Thread.sleep(200L);
            } catch (Exception ignored) {
            }

            this.client.disconnect(decodeString(""));
            return true;
         }

         if(!this.client.standalone) {
            try {
               Thread.sleep(200L);
            } catch (Exception ignored) {
            }

            this.client.frame.hide();
            this.client.frame.dispose();
            this.client.disconnect(decodeString(""));
            return true;
         }

         return true;
      }

      return super.handleEvent(event);
   }

   private void onRefreshClick(Event event) {
      // Sends only if the last request was more than 30 seconds ago: after a send at 0 s, a click
      // at 20 s shows a notice and a click at 31 s sends; the first click after construction
      // always sends because the time starts at 0.
      if(this.lastRefreshTime < System.currentTimeMillis() - 30000L) {
         this.client.sendChat(decodeString("7t\013w"));
         this.lastRefreshTime = System.currentTimeMillis();
         this.inputField.requestFocus();
      } else {
         this.dispatchMessage(decodeString("Ho\006yh}#\024yrl#P(;kf\000wu|p"));
         this.inputField.requestFocus();
      }
   }

   /**
    * Maps the selected entry to a level from 0 to 9; an entry matching none of them leaves the
    * level unchanged.
    */
   private void onLevelChanged(Event event) {
      String selectedItem = this.levelChoice.getSelectedItem();
      if(selectedItem.equals(this.messages.getString(decodeString("Ub\012vXpl\012{~Vj\000sXwo\014j")))) {
         this.level = 0;
      }

      if(selectedItem.equals(decodeString("Zo\002{p"))) {
         this.level = 1;
      }

      if(selectedItem.equals(decodeString("Zo\026}"))) {
         this.level = 2;
      }

      if(selectedItem.equals(decodeString("Jf\007"))) {
         this.level = 3;
      }

      if(selectedItem.equals(decodeString("_q\006}u"))) {
         this.level = 4;
      }

      if(selectedItem.equals(decodeString("Wq\000pr|"))) {
         this.level = 5;
      }

      if(selectedItem.equals(decodeString("Hj\015s"))) {
         this.level = 6;
      }

      if(selectedItem.equals(decodeString("Zq\014ou"))) {
         this.level = 7;
      }

      if(selectedItem.equals(decodeString("Hv\021hw}"))) {
         this.level = 8;
      }

      if(selectedItem.equals(decodeString("Wq\002v|}"))) {
         this.level = 9;
      }

      this.inputField.requestFocus();
   }

   /**
    * Any open window is hidden and disposed before a new one replaces it, so at most one is
    * referenced.
    */
   private void openHelp(Event event) {
      if(this.helpWindow != null) {
         this.helpWindow.hide();
         this.helpWindow.dispose();
      }

      this.helpWindow = new UserRegistrationFrame(this.client, this.chatType);
   }

   /**
    * Clears only the main chat view; the side list is untouched.
    */
   private void resetView(Event event) {
      this.primaryView.clear();
      this.inputField.requestFocus();
   }

   // Three selections within two seconds each count as flooding.
   private void checkClickFlood(Event event) {
      // Counts selections made within 2 s of the previous one: selections at 0 s, 1.5 s and 3 s
      // give counts 0, 1 and 2, and the third triggers the disconnect; the first selection always
      // resets because the stored time starts at 0.
      if(System.currentTimeMillis() - this.lastClickTime < 2000L) {
         ++this.clickCount;
      } else {
         this.clickCount = 0;
      }

      // On flooding a chat line is sent and event 10030 is posted, which handleEvent turns into a
      // disconnect.
      if(this.clickCount >= 2) {
         this.client.sendChat(decodeString(""));
         this.postEvent(new Event(this, 10030, null));
      }

      this.lastClickTime = System.currentTimeMillis();
   }

   private void onMenuSelect(Event event) {
      // Menu selections are acted on only when the client has both plainMode and useEncoding set.
      if(this.client.plainMode && this.client.useEncoding) {
         this.checkClickFlood(event);
         int selectedIndex = this.actionChoice.getSelectedIndex();
         // The count is parsed but not used; it only fails if the bundle value is not a number.
         Integer.parseInt(this.messages.getString(decodeString("Vv\016u~jB\000lrwm\020")));
         // The selected index picks a numbered bundle text sent after a fixed command prefix.
         this.client.sendChat(decodeString("7n\0068") + this.messages.getString(decodeString("Y`\027qtvW;L") + selectedIndex));
         this.actionChoice.select(this.messages.getString(decodeString("Ub\012vXpl\012{~Y`\027qtvp")));
         this.inputField.requestFocus();
      }
   }

   private void sendInput(Event event) {
      String text = (String)event.arg;
      // Lines shorter than 2 characters are dropped before the timing check, so they neither count
      // toward nor reset the repeat count.
      if(text.length() < 2) {
         return;
      }

      int selectedIndex = this.emotionChoice.getSelectedIndex();
      String sizeTag;
      // Index 0 means no size tag; any other index looks up a numbered bundle tag ended with "^".
      if(selectedIndex == 0) {
         sizeTag = "";
      } else {
         sizeTag = "" + this.messages.getString(decodeString("]n\014lrwm7@O") + selectedIndex) + "^";
      }

      // A line sent within 1000 ms of the previous one raises repeatCount; a slower one resets it.
      if(System.currentTimeMillis() - this.lastKeyTime <= 1000L) {
         ++this.repeatCount;
      } else {
         this.repeatCount = 0;
      }

      // The third quick line in a row sends a chat line, posts event 10030 to disconnect, and
      // leaves the input text in place.
      if(this.repeatCount >= 2) {
         this.client.sendChat(decodeString(""));
         this.postEvent(new Event(this, 10030, null));
      } else {
         // Lines longer than 255 characters are cut to their first 255.
         if(text.length() > 255) {
            text = text.substring(0, 255);
         }

         if(text.length() < 2) {
            return;
         }

         // Lines starting with "/" are sent verbatim, without prefix, size tag or level, and the
         // size menu is not reset.
         if(text.startsWith("/")) {
            this.client.sendChat(text);
         } else {
            // With prefix P, no size tag, text "hello" and level 3 this sends P + "hello~3";
            // dispatchMessage later reads the trailing "~3" as the line style.
            this.client.sendChat("" + this.prefix + TextCodec.convert(sizeTag, this.chatType) + "" + text + "~" + this.level);
            this.emotionChoice.select(0);
         }

         this.inputField.setText("");
      }

      // Updated after every line of 2 or more characters, including flood cases.
      this.lastKeyTime = System.currentTimeMillis();
   }

   public void requestUserInfo(Object source) {
      String selected = this.secondaryView.getSelectedText();
      if(selected != null && !selected.equals("")) {
         // The name is the text after the last space; a line without a space yields the whole
         // line.
         String name = selected.substring(selected.lastIndexOf(" ") + 1);
         // Request 260 asks the server for information on the selected user.
         this.client.sendMessage(260, name);
      }
   }

   public void showAbout(Object source) {
      if(this.helpDialog != null) {
         this.helpDialog.dispose();
      }

      // A previous dialog is disposed first so only one is referenced.
      this.helpDialog = new MessageFrame(decodeString(""), this.fontName, this.windowTitle);
   }

   public void openHomepage(Object source) {
      try {
         // The address is the applet's code base plus a fixed path; a malformed result is ignored.
         URL url = new URL(this.client.getCodeBase() + decodeString("pf\017h5pw\016t"));
         this.client.getAppletContext().showDocument(url, decodeString(""));
      } catch (MalformedURLException ignored) {
      }
   }

   public void leaveRoom(Object source) {
      this.client.disconnect(decodeString(""));
   }

   public void openBlockDialog(Object source) {
      this.friendsButton.setEnabled(false);
      this.blockDialog = new ListTransferDialog(this, this.client, this.users, this.removed, this.client.nickname, false, this.chatType);
   }

   public void openProfile(Object source) {
      boolean locked = false;
      String selected = this.secondaryView.getSelectedText();
      if(selected != null && !selected.equals("")) {
         // Contact rows begin with one of two nine-character markers written by showFriendsList
         // and addFriend, so substring(9) yields the bare name; a shorter selection throws.
         String name = selected.substring(9);

         // All contacts are scanned, so if several share the name the last one decides locked.
         for(int index = 0; index < this.contacts.size(); ++index) {
            if(((UserEntry)this.contacts.elementAt(index)).getName().equals(name)) {
               locked = ((UserEntry)this.contacts.elementAt(index)).isLocked();
            }
         }

         // An unlocked entry is joined by a command carrying the name, after which the side list
         // switches back to users; a locked one opens a profile window instead, replacing any
         // previous one.
         if(!locked) {
            this.client.sendChat(decodeString("7i\014qu8") + name + decodeString(""));
            this.refreshLists();
            this.inputField.requestFocus();
         } else {
            if(this.profileWindow != null) {
               this.profileWindow.hide();
               this.profileWindow.dispose();
            }

            this.profileWindow = new ProfileWindow(this.client, name, this.chatType);
         }
      }
   }

   public void openPrivateChat(Object source, boolean activate) {
      String selected = this.secondaryView.getSelectedText();
      if(selected != null && !selected.equals("")) {
         // The target is the text after the last space in the selected row; selecting one's own
         // nickname does nothing.
         String name = selected.substring(selected.lastIndexOf(" ") + 1);
         if(name.equals(this.client.nickname)) {
            return;
         }

         // If a whisper window for that name is already registered, no new one is opened;
         // otherwise one is created and registered in client.windows.
         if(this.client.windows.size() > 0) {
            for(int index = 0; index < this.client.windows.size(); ++index) {
               if(((WhisperDialog)this.client.windows.elementAt(index)).targetName.equals(name)) {
                  return;
               }
            }

            this.privateWindow = new WhisperDialog(this.client, name, true, this.chatType);
            this.client.windows.addElement(this.privateWindow);
         } else if(this.client.windows.size() == 0) {
            this.privateWindow = new WhisperDialog(this.client, name, true, this.chatType);
            this.client.windows.addElement(this.privateWindow);
         }
      }
   }

   /**
    * Matches windows by identity, not by name.
    */
   public void removeWindow(Frame dialog) {
      for(int index = 0; index < this.client.windows.size(); ++index) {
         if(this.client.windows.elementAt(index) == dialog) {
            this.client.windows.removeElementAt(index);
         }
      }
   }

   public void appendMessage(String name, boolean isPrivate, String text) {
      // Private text goes to the registered window whose targetName equals the sender; lines from
      // one's own nickname or an empty name are ignored.
      if(!name.equals(this.client.nickname) && name != null && !name.equals("")) {
         for(int index = 0; index < this.client.windows.size(); ++index) {
            if(((WhisperDialog)this.client.windows.elementAt(index)).targetName.equals(name)) {
               if(this.chatType == 2) {
                  ((WhisperDialog)this.client.windows.elementAt(index)).outputArea.append(TextCodec.decode(text));
               } else {
                  ((WhisperDialog)this.client.windows.elementAt(index)).outputArea.append(text);
               }

               return;
            }
         }

         // No window matched, so a new one is opened, registered and given the text; for chatType
         // 2 the text is decoded first.
         this.privateWindow = new WhisperDialog(this.client, name, true, this.chatType);
         this.client.windows.addElement(this.privateWindow);
         if(this.chatType == 2) {
            this.privateWindow.outputArea.append(TextCodec.decode(text));
         } else {
            this.privateWindow.outputArea.append(text);
         }
      }
   }

   public void requestRoomInfo(Object source) {
      String selected = this.secondaryView.getSelectedText();
      if(selected != null && !selected.equals("")) {
         // Strips the same nine-character row marker as openProfile and sends request 330 with the
         // name.
         String name = selected.substring(9);
         this.client.sendMessage(330, name);
      }
   }

   /**
    * Rebuilds the side list from queue in queue order, so row indexes match queue indexes again,
    * and enables only the buttons that act on users.
    */
   public void refreshLists() {
      this.listMode = 1;
      this.secondaryView.clear();

      for(int index = 0; index < this.queue.size(); ++index) {
         String entry = (String)this.queue.elementAt(index);
         // Each row is the status prefix for the entry's last digit followed by the entry minus
         // its two trailing characters, so an entry of "bob" plus separator and 2 shows as the
         // prefix for 2 followed by "bob".
         this.secondaryView.addLine(this.getStatusPrefix(entry) + entry.substring(0, entry.length() - 2), -1, 1);
      }

      this.joinRoomButton.disable();
      this.roomInfoButton.disable();
      this.userInfoButton.enable();
      this.privateButton.enable();
   }

   /**
    * Rebuilds the side list from contacts with a locked or unlocked marker per row and enables
    * only the buttons that act on contact rows.
    */
   public void showFriendsList(Object source) {
      this.listMode = 0;
      this.secondaryView.clear();

      for(int index = 0; index < this.contacts.size(); ++index) {
         if(((UserEntry)this.contacts.elementAt(index)).isLocked()) {
            this.secondaryView.addLine(decodeString("Co\014{p}g>8") + ((UserEntry)this.contacts.elementAt(index)).getName(), -1, 0);
         } else {
            this.secondaryView.addLine(decodeString("Cl\023}uE#C8") + ((UserEntry)this.contacts.elementAt(index)).getName(), -1, 0);
         }
      }

      this.userInfoButton.disable();
      this.privateButton.disable();
      this.joinRoomButton.enable();
      this.roomInfoButton.enable();
   }

   /**
    * Posts element 12 of the client's message list into the chat view.
    */
   void announceTopic() {
      this.postMessage(decodeString("") + this.client.messages.elementAt(12));
   }

   /**
    * Posts the text to the chat view, then empties the side list through clearInput.
    */
   void sendMessage(String text) {
      this.postMessage(decodeString("") + text);
      this.clearInput();
   }

   void sendRaw(String text) {
      this.client.sendChat(text);
   }

   /**
    * Empties secondaryView, the side list; the input field is untouched.
    */
   void clearInput() {
      this.secondaryView.clear();
   }

   /**
    * Any text that is not an integer, including an empty string, becomes 0, so getStatusPrefix
    * falls to its default for it.
    */
   private int parseIndex(String text) {
      int value;
      try {
         value = Integer.parseInt(text);
      } catch (Exception parseError) {
         value = 0;
      }

      return value;
   }

   /**
    * Adds a queue entry unless the identical string is already present; the new row goes at the
    * end of the view, matching its queue index.
    */
   void addUser(String user, boolean announce) {
      Enumeration entries = this.queue.elements();

      while(entries.hasMoreElements()) {
         if(entries.nextElement().equals(user)) {
            return;
         }
      }

      this.queue.addElement(user);
      String statusPrefix = this.getStatusPrefix(user);
      if(this.listMode == 1) {
         this.secondaryView.addLine(statusPrefix + user.substring(0, user.length() - 2), -1, 1);
      }

      // The third canvas value tracks the queue size after each add.
      this.memberList.setThirdValue("" + this.queue.size());
      // A join notice is posted only when the caller asks for it and the client shows messages;
      // the name is converted for the chat type first.
      if(announce && this.client.showMessages) {
         this.postMessage(decodeString("") + TextCodec.convert(user.substring(0, user.length() - 2), this.chatType) + " " + this.client.messages.elementAt(3));
      }

      // The stripped name goes into recent and removed only if neither recent nor ignored already
      // contains it.
      for(int index = 0; index < this.recent.size(); ++index) {
         if(user.substring(0, user.length() - 2).equals(this.recent.elementAt(index))) {
            return;
         }
      }

      for(int index = 0; index < this.ignored.size(); ++index) {
         if(user.substring(0, user.length() - 2).equals(this.ignored.elementAt(index))) {
            return;
         }
      }

      this.recent.addElement(user.substring(0, user.length() - 2));
      this.removed.addElement(user.substring(0, user.length() - 2));
   }

   // The last character of an entry selects its status prefix.
   public String getStatusPrefix(String user) {
      String statusPrefix;
      // The last character is parsed as a digit; 1 through 9 each pick their own prefix, and 0 or
      // any non-digit picks the default.
      switch(this.parseIndex(user.substring(user.length() - 1, user.length()))) {
      case 1:
         statusPrefix = decodeString("02J8");
         break;
      case 2:
         statusPrefix = decodeString("01J8");
         break;
      case 3:
         statusPrefix = decodeString("00J8");
         break;
      case 4:
         statusPrefix = decodeString("07J8");
         break;
      case 5:
         statusPrefix = decodeString("06J8");
         break;
      case 6:
         statusPrefix = decodeString("05J8");
         break;
      case 7:
         statusPrefix = decodeString("04J8");
         break;
      case 8:
         statusPrefix = decodeString("0;J8");
         break;
      case 9:
         statusPrefix = decodeString("0:J8");
         break;
      default:
         statusPrefix = decodeString("03J8");
         break;
      }

      return statusPrefix;
   }

   /**
    * In user mode the old row is removed by its queue index and the renamed row is appended at the
    * end of the view.
    */
   void renameUser(String oldName, String newName) {
      if(this.listMode == 1) {
         int position = this.queue.indexOf(oldName);
         if(position >= 0) {
            this.secondaryView.removeLine(position);
         }
      }

      // Only the first matching entry is renamed; the canvas's second value shows the new name and
      // a notice built from message element 6 is posted.
      for(int index = 0; index < this.queue.size(); ++index) {
         if(this.queue.elementAt(index).equals(oldName)) {
            this.queue.setElementAt(newName, index);
            String statusPrefix = this.getStatusPrefix(newName);
            this.memberList.setSecondValue(newName.substring(0, newName.length() - 2));
            if(this.listMode == 1) {
               this.secondaryView.addLine(statusPrefix + newName.substring(0, newName.length() - 2), -1, 1);
            }

            this.postMessage(decodeString("") + oldName.substring(0, oldName.length() - 2) + " " + this.client.messages.elementAt(6) + " " + newName.substring(0, newName.length() - 2));
            break;
         }
      }
   }

   /**
    * Removes the first matching queue entry with a leave notice from message element 4; the row is
    * removed from the view before the queue changes, since its index is looked up in the queue.
    */
   void removeUser(String user) {
      if(this.listMode == 1) {
         int position = this.queue.indexOf(user);
         if(position >= 0) {
            this.secondaryView.removeLine(position);
         }
      }

      Enumeration entries = this.queue.elements();

      while(entries.hasMoreElements()) {
         if(!entries.nextElement().equals(user)) {
            continue;
         }

         this.queue.removeElement(user);
         if(this.client.showMessages) {
            this.postMessage(decodeString("") + user.substring(0, user.length() - 2) + " " + this.client.messages.elementAt(4));
         }
         break;
      }

      // The size shown is refreshed even when the user was not found.
      this.memberList.setThirdValue("" + this.queue.size());
   }

   /**
    * Same removal as removeUser but without any notice.
    */
   void removeOthers(String user) {
      if(this.listMode == 1) {
         int position = this.queue.indexOf(user);
         if(position >= 0) {
            this.secondaryView.removeLine(position);
         }
      }

      Enumeration entries = this.queue.elements();

      while(entries.hasMoreElements()) {
         if(!entries.nextElement().equals(user)) {
            continue;
         }

         this.queue.removeElement(user);
      }

      this.memberList.setThirdValue("" + this.queue.size());
   }

   /**
    * Same as removeUser but the notice uses message element 5 and shows the full entry, status
    * characters included.
    */
   void removeUserWithNotice(String user) {
      if(this.listMode == 1) {
         int position = this.queue.indexOf(user);
         if(position >= 0) {
            this.secondaryView.removeLine(position);
         }
      }

      Enumeration entries = this.queue.elements();

      while(entries.hasMoreElements()) {
         if(!entries.nextElement().equals(user)) {
            continue;
         }

         this.queue.removeElement(user);
         if(this.client.showMessages) {
            this.postMessage(decodeString("") + user + " " + this.client.messages.elementAt(5));
         }
         break;
      }

      this.memberList.setThirdValue("" + this.queue.size());
   }

   /**
    * Expects "name>flag"; entries without ">" are ignored. The flag part compared below keeps the
    * ">" itself, so for "carol>x" the name is "carol" and the compared suffix is ">x".
    */
   void addFriend(String entry) {
      boolean locked = false;
      int separator = entry.indexOf(">");
      if(separator < 0) {
         return;
      }

      Enumeration entries = this.contacts.elements();

      while(entries.hasMoreElements()) {
         if(entries.nextElement().equals(entry.substring(0, separator))) {
            return;
         }
      }

      // The entry counts as locked only when its whole suffix equals this two-character code.
      if(entry.substring(separator).equals(decodeString("&2"))) {
         locked = true;
      }

      this.contacts.addElement(new UserEntry(this.client, entry.substring(0, separator), locked));
      // The row is shown immediately only when the side list is in contact mode; otherwise it
      // appears on the next showFriendsList.
      if(this.listMode == 0) {
         if(locked) {
            this.secondaryView.addLine(decodeString("Co\014{p}g>8") + entry.substring(0, separator), -1, 0);
         } else {
            this.secondaryView.addLine(decodeString("Cl\023}uE#C8") + entry.substring(0, separator), -1, 0);
         }
      }
   }

   /**
    * Removes the first contact with the name; in contact mode the view row at the same index goes
    * too, which keeps rows and contacts aligned.
    */
   void removeFriend(String name) {
      for(int index = 0; index < this.contacts.size(); ++index) {
         if(((UserEntry)this.contacts.elementAt(index)).getName().equals(name)) {
            if(this.listMode == 0) {
               this.secondaryView.removeLine(index);
            }

            this.contacts.removeElementAt(index);
            break;
         }
      }
   }

   /**
    * Empties the queue and resets the canvas values; the view is cleared only when it shows users,
    * so a visible contact list is kept.
    */
   void resetUsers(String text) {
      if(this.listMode != 0) {
         this.secondaryView.clear();
      }

      this.queue.removeAllElements();
      this.memberList.setFirstValue(text);
      this.memberList.setThirdValue("");
   }

   /**
    * Posts through dispatchMessage, so the trailing "~digit" style rule applies.
    */
   void postMessage(String text) {
      this.dispatchMessage(text);
   }

   /**
    * Writes to the most recently created whisper window; for chatType 2 the text is decoded first.
    */
   public void appendToPrivate(String text) {
      if(this.chatType == 2) {
         this.privateWindow.outputArea.append(TextCodec.decode(text));
      } else {
         this.privateWindow.outputArea.append(text);
      }
   }

   // A trailing marker plus digit selects the line style; plain lines use style 0.
   public void dispatchMessage(String text) {
      // Text shorter than 2 characters is dropped; "hi~3" adds "hi" with style 3, while "hello"
      // adds "hello" with style 0.
      if(text.length() < 2) {
         return;
      }

      // A chatType other than 0, 1 or 2 adds nothing, and a non-digit after "~" throws
      // NumberFormatException.
      if(this.chatType == 1) {
         if(text.substring(text.length() - 2, text.length() - 1).equals("~")) {
            this.primaryView.addLine(TextCodec.convert(text.substring(0, text.length() - 2), 1), -1, Integer.parseInt(text.substring(text.length() - 1)));
         } else {
            this.primaryView.addLine(TextCodec.convert(text, 1), -1, 0);
         }
      } else if(this.chatType == 2) {
         if(text.substring(text.length() - 2, text.length() - 1).equals("~")) {
            this.primaryView.addLine(TextCodec.decode(text.substring(0, text.length() - 2)), -1, Integer.parseInt(text.substring(text.length() - 1)));
         } else {
            this.primaryView.addLine(TextCodec.decode(text), -1, 0);
         }
      } else if(this.chatType == 0) {
         if(text.substring(text.length() - 2, text.length() - 1).equals("~")) {
            this.primaryView.addLine(text.substring(0, text.length() - 2), -1, Integer.parseInt(text.substring(text.length() - 1)));
         } else {
            this.primaryView.addLine(text, -1, 0);
         }
      }
   }

   // Strings are stored XOR-scrambled with a repeating five-value key.
   private static String decodeString(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int index = 0; index < length; ++index) {
         char current = chars[index];
         int key;
         // The key repeats every five positions as 24, 3, 99, 24, 27; index 7 gives 7 % 5 = 2 and
         // key 99.
         switch(index % 5) {
         case 0:
            key = 24;
            break;
         case 1:
            key = 3;
            break;
         case 2:
            key = 99;
            break;
         case 3:
            key = 24;
            break;
         default:
            key = 27;
            break;
         }

         // XOR keeps the length and is its own inverse, so applying this method twice returns the
         // input.
         chars[index] = (char)(current ^ key);
      }

      return new String(chars);
   }
}
