/*
 * An applet that lays out a fixed-position form, loads a pipe-separated list of entries from a
 * file beside its code base, and, when the go button is pressed, builds a query URL for the
 * selected entry from the form fields and opens it in a browser frame. Each loaded entry is spread
 * over eight parallel Vectors at the same index as its row in the list widget. The navigation
 * buttons and direct list clicks both keep button enablement in step with the selected row. All
 * visible text is passed through the XOR helper decode, and init must run before the other
 * handlers because it fills the vectors.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class AddEngine extends Applet
{
    Label nameLabel = new Label();
    Label addressLabel = new Label();
    Label categoryLabel = new Label();
    Label descriptionLabel = new Label();
    TextField nameField = new TextField();
    TextField addressField = new TextField();
    /**
     * Shows one row per loaded entry; row i matches element i of every Vector below, because
     * loadEntries adds to both in the same step.
     */
    List entryList = new List(10);
    Button firstButton = new Button();
    Button lastButton = new Button();
    Button nextButton = new Button();
    Button previousButton = new Button();
    Label listHeaderLabel = new Label();
    Label countLabel = new Label();
    Button goButton = new Button();
    TextField categoryField = new TextField();
    TextField descriptionField = new TextField();
    Label parameterLabelOne = new Label();
    TextField parameterFieldOne = new TextField();
    Label parameterLabelTwo = new Label();
    TextField parameterFieldTwo = new TextField();
    Button infoButton = new Button();
    Label statusLabel = new Label();

    /**
     * Parallel stores filled together by loadEntries, one element per accepted line; buildUrl
     * reads the same index from each, so they must stay the same length as entryList. Each starts
     * with room for 10 and grows by 1.
     */
    Vector titles = new Vector(10,1);
    Vector prefixes = new Vector(10,1);
    Vector suffixes1 = new Vector(10,1);
    Vector suffixes2 = new Vector(10,1);
    Vector suffixes3 = new Vector(10,1);
    Vector suffixes4 = new Vector(10,1);
    Vector suffixes5 = new Vector(10,1);
    Vector baseUrls = new Vector(10,1);

    /**
     * Number of entries accepted by loadEntries; buildUrl rejects any index outside 0 to
     * entryCount - 1.
     */
    int entryCount = 0;

    /**
     * Decoded once when the class loads; targetFrame is the frame name handed to showDocument in
     * buildUrl.
     */
    private static final String targetFrame;
    private static final String defaultText;
    private static final String fallbackText;

    static {
        targetFrame = new String(decode(""));
        defaultText = new String(decode(""));
        fallbackText = new String(decode(""));
    }

    /**
     * Static, so it is shared by every instance of this class; init adds one to it only when
     * AboutFrame.toggled is set, and navigate takes its normal path only while it is still zero.
     */
    static int initCount = 0;

    /**
     * Uses a null layout, so every component gets absolute bounds inside the 664 by 271 panel and
     * any resize needs those numbers changed by hand. Loading runs last, after countLabel and
     * statusLabel exist, because loadEntries and its error path write to them.
     */
    public void init()
    {
        int init=initCount;
        setLayout(null);
        setBackground(new Color(0, 64, 128));
        setSize(664,271);
        nameLabel.setText(decode("y\020\006"));
        nameLabel.setAlignment(Label.CENTER);
        add(nameLabel);
        nameLabel.setBackground(Color.orange);
        nameLabel.setFont(new Font(decode(""), Font.BOLD, 10));
        nameLabel.setBounds(12,12,80,21);
        addressLabel.setText(decode("io'y6@"));
        addressLabel.setAlignment(Label.CENTER);
        add(addressLabel);
        addressLabel.setBackground(Color.orange);
        addressLabel.setFont(new Font(decode(""), Font.BOLD, 10));
        addressLabel.setBounds(12,36,80,21);
        categoryLabel.setText(decode("o#>}8C03"));
        categoryLabel.setAlignment(Label.CENTER);
        add(categoryLabel);
        categoryLabel.setBackground(Color.orange);
        categoryLabel.setFont(new Font(decode(""), Font.BOLD, 10));
        categoryLabel.setBounds(12,60,80,21);
        descriptionLabel.setText(decode("h'9{-E2>q0B"));
        descriptionLabel.setAlignment(Label.CENTER);
        add(descriptionLabel);
        descriptionLabel.setBackground(Color.orange);
        descriptionLabel.setFont(new Font(decode(""), Font.PLAIN, 10));
        descriptionLabel.setBounds(12,84,80,21);
        add(nameField);
        nameField.setBackground(Color.white);
        nameField.setBounds(96,12,284,21);
        nameField.setText(decode("D6>he\003m"));
        add(addressField);
        addressField.setBackground(Color.white);
        addressField.setBounds(96,36,220,21);
        entryList.setBackground(Color.white);
        add(entryList);
        entryList.setBounds(528,36,126,202);
        firstButton.setLabel(decode("j+8k+"));
        add(firstButton);
        firstButton.setBackground(Color.darkGray);
        firstButton.setForeground(Color.white);
        firstButton.setFont(new Font(decode(""), Font.PLAIN, 10));
        firstButton.setBounds(12,168,67,24);
        lastButton.setLabel(decode("`#9l"));
        add(lastButton);
        lastButton.setBackground(Color.darkGray);
        lastButton.setForeground(Color.white);
        lastButton.setFont(new Font(decode(""), Font.PLAIN, 10));
        lastButton.setBounds(84,168,67,24);
        nextButton.setLabel(decode("b'2l"));
        add(nextButton);
        nextButton.setBackground(Color.darkGray);
        nextButton.setForeground(Color.white);
        nextButton.setFont(new Font(decode(""), Font.PLAIN, 10));
        nextButton.setBounds(156,168,67,24);
        previousButton.setLabel(decode("|0/n6C79"));
        add(previousButton);
        previousButton.setBackground(Color.darkGray);
        previousButton.setForeground(Color.white);
        previousButton.setFont(new Font(decode(""), Font.PLAIN, 10));
        previousButton.setBounds(228,168,67,24);
        listHeaderLabel.setText(decode("i,-q1I1"));
        listHeaderLabel.setAlignment(Label.CENTER);
        add(listHeaderLabel);
        listHeaderLabel.setBackground(Color.yellow);
        listHeaderLabel.setBounds(528,12,84,18);
        countLabel.setText("");
        countLabel.setAlignment(Label.CENTER);
        add(countLabel);
        countLabel.setBackground(Color.yellow);
        countLabel.setBounds(620,12,33,18);
        goButton.setLabel(decode("k\015k"));
        goButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        add(goButton);
        goButton.setBackground(new Color(8421631));
        goButton.setForeground(Color.cyan);
        goButton.setFont(new Font(decode(""), Font.BOLD, 12));
        goButton.setBounds(444,96,74,60);
        add(categoryField);
        categoryField.setBackground(Color.white);
        categoryField.setBounds(96,60,220,21);
        add(descriptionField);
        descriptionField.setBackground(Color.white);
        descriptionField.setBounds(96,84,284,21);
        parameterLabelOne.setText(decode("g'3o0^&9"));
        parameterLabelOne.setAlignment(Label.CENTER);
        add(parameterLabelOne);
        parameterLabelOne.setBackground(Color.orange);
        parameterLabelOne.setFont(new Font(decode(""), Font.PLAIN, 10));
        parameterLabelOne.setBounds(12,108,80,21);
        add(parameterFieldOne);
        parameterFieldOne.setBackground(Color.white);
        parameterFieldOne.setBounds(96,108,284,21);
        parameterLabelTwo.setText(decode("b#'}"));
        parameterLabelTwo.setAlignment(Label.CENTER);
        add(parameterLabelTwo);
        parameterLabelTwo.setBackground(Color.orange);
        parameterLabelTwo.setFont(new Font(decode(""), Font.PLAIN, 10));
        parameterLabelTwo.setBounds(12,132,80,21);
        add(parameterFieldTwo);
        parameterFieldTwo.setBackground(Color.white);
        parameterFieldTwo.setBounds(96,132,284,21);
        infoButton.setLabel(decode("e,,w"));
        add(infoButton);
        infoButton.setBackground(Color.darkGray);
        infoButton.setForeground(Color.orange);
        infoButton.setFont(new Font(decode(""), Font.PLAIN, 10));
        infoButton.setBounds(312,168,64,24);
        add(statusLabel);
        statusLabel.setForeground(Color.lightGray);
        statusLabel.setBounds(12,192,367,21);

        try
        {
            // An IOException is caught and shown in the status label, so the applet still appears,
            // with whatever entries were read before the failure.
            loadEntries(decode("I,-q1I1dl'X"));
            statusLabel.setText(decode("\177'&}<Xb+v\177I,-q1Ib+v;\01428},_b\015W~"));
        }
        catch (IOException e)
        {
            statusLabel.setText(decode("i08w-\026b") + e.toString());
            System.out.println(decode("") + e.toString());
        }
        // The count is copied at the top of init, so it is incremented at most once per call.
        if (AboutFrame.toggled) {
            initCount=init+1;
        }
    }

    // removes control characters from the URL and replaces each space
    //
    String sanitize(String s) {
        String t;
        int i;
        int cuts=0;  // position of char to use
        t = new String();

        i = s.length();

        t = "";
        // Walks each character once. A space becomes a decoded three-character sequence, a code
        // from 1 to 31 is dropped, and everything else, including char 0, is copied. For example
        // "a b\tc" gives "a", the sequence, "b", then "c", with the tab removed.
        for(cuts = 0; cuts < i; cuts++)
            if (s.charAt(cuts) == ' ')
               t = t + decode("\011pz");
            else 
                if (s.charAt(cuts) < ' ' && s.charAt(cuts) > 0);   // do nothing
                else
                    t = t + s.charAt(cuts);

        return t;
    }

    void loadEntries(String path) throws IOException
    {
        DataInputStream dataSteam = null;
        String thisLine = new String("");
        URL dataPageURL = null;
        StringTokenizer w;

        // A malformed URL or a failed open throws before the try, so the stream is never null when
        // finally runs.
        dataPageURL = new URL(this.getCodeBase(), path);
        dataSteam = new DataInputStream(dataPageURL.openStream());
        // Only the counter is reset here; the vectors and entryList keep whatever they already
        // hold.
        entryCount = 0;

        System.out.println(decode("") + this.getCodeBase());

        //  Read lines until the end or an empty line; every line with at
        //  least eight tokens becomes an entry of the list.
        try
        {
            // Stops at end of file or at the first empty line, so a blank line ends the list even
            // if more lines follow.
            do
            {
                thisLine = dataSteam.readLine();
            
                if ((thisLine != null) && (!thisLine.equals("")))
                {
                    w = new StringTokenizer(thisLine,"|");
                    // StringTokenizer merges adjacent delimiters, so an empty field cannot be
                    // written as "||"; the entry would lose a field. The "-" placeholder that
                    // buildUrl checks for fills unused fields instead. With eight or more tokens,
                    // every hasMoreTokens check below succeeds, so all eight vectors grow
                    // together.
                    if(w.countTokens() >= 8)
                    {
                        String str = w.nextToken();
                        titles.addElement(str);
                        entryList.addItem(str);
                        if (w.hasMoreTokens()) prefixes.addElement(w.nextToken());
                        if (w.hasMoreTokens()) suffixes1.addElement(w.nextToken());
                        if (w.hasMoreTokens()) suffixes2.addElement(w.nextToken());
                        if (w.hasMoreTokens()) suffixes3.addElement(w.nextToken());
                        if (w.hasMoreTokens()) suffixes4.addElement(w.nextToken());
                        if (w.hasMoreTokens()) suffixes5.addElement(w.nextToken());
                        if (w.hasMoreTokens()) baseUrls.addElement(w.nextToken());
                        entryCount++;
                    }
                }
            }
            while ((thisLine != null) && (!thisLine.equals("")));
        }
        finally
        {
            // Closes the stream even when a read throws.
            dataSteam.close();
        }

        countLabel.setText("" + entryCount);
    }

    String buildUrl(int selected)
    {
        String target = new String("");

        // Covers the -1 that List.getSelectedIndex gives when no row is selected.
        if((selected < 0) || (selected >= entryCount)) return decode("\177'&}<Xb+v\177I,-q1Ib,q-_6");

        target = "";
        String baseUrl;

        baseUrl = (String) baseUrls.elementAt(selected);
        // A base URL that already ends in "?" is used as is, so it never gets "??".
        if(baseUrl.charAt(baseUrl.length() - 1) != '?')
            baseUrl = baseUrl + "?";

        // indexOf is 0 only when the text starts with the decoded prefix; text that contains it
        // later, or not at all, is rejected.
        if(nameField.getText().indexOf(decode("D6>he\003m")) != 0)
            return decode("x*/8\012~\016ju*_6jk+M0>8(E6\"87X6:\"p\003");

        target = baseUrl +
	    prefixes.elementAt(selected) + "=" +
	    nameField.getText();

	// A suffix of "-" means the entry takes no such parameter, so its field is neither checked nor
	// sent. Here the field only has to contain an "@".
	if (!suffixes1.elementAt(selected).equals("-")) {
	    if (addressField.getText().indexOf("@") == -1)
		return decode("|./y,Ib/v+I0jy\177Z#&q;\014'gu>E.jy;H0/k,"); 
	    target = target + "&" + suffixes1.elementAt(selected) + "=" +
		addressField.getText();
	}

	if (!suffixes2.elementAt(selected).equals("-")) {
	    // The text must be 1 to 255 characters long, bounds included; the next three fields follow
	    // the same rule.
	    if (categoryField.getText().length() < 1 || categoryField.getText().length() > 255)
		return decode("o#>}8C03\"\177\035ox-j\014!\"y-M!>}-_"); 
	    target = target + "&" + suffixes2.elementAt(selected) + "=" +
		categoryField.getText();
	}

	if (!suffixes3.elementAt(selected).equals("-")) {
	    if (descriptionField.getText().length() < 1 || descriptionField.getText().length() > 255)
		return decode("h'9{-E2>q0Bxj)r\036w\1778<D#8y<X'8k"); 
	    target = target + "&" + suffixes3.elementAt(selected) + "=" +
		descriptionField.getText();
	}

	if (!suffixes4.elementAt(selected).equals("-")) {
	    if (parameterFieldOne.getText().length() < 1 || parameterFieldOne.getText().length() > 255)
		return decode("g'3o0^&9\"\177\035ox-j\014!\"y-M!>}-_"); 
	    target = target + "&" + suffixes4.elementAt(selected) + "=" +
		parameterFieldOne.getText();
	}

	if (!suffixes5.elementAt(selected).equals("-")) {
	    if (parameterFieldTwo.getText().length() < 1 || parameterFieldTwo.getText().length() > 255)
		return decode("b#'}e\014sg*j\031b)p>^#)l:^1"); 
	    target = target + "&" + suffixes5.elementAt(selected) + "=" +
		parameterFieldTwo.getText();
	}

        try
        {
            // sanitize runs on the whole URL, prefix and keys included. A MalformedURLException is
            // reported through the status label, and the message is returned.
            URL invokeURL = new URL(sanitize(target));
            getAppletContext().showDocument(invokeURL, targetFrame);
        }
        catch (MalformedURLException badURL)
        {
            statusLabel.setText(decode("") + entryList.getSelectedItem() + decode(""));
            return decode("x*/8:B%#v:\0131jM\015`b#k\177B->8)M.#|");
        }
        return "";
    }

    /**
     * Old AWT action hook. Go runs buildUrl on the selected row and shows its result, so success
     * clears the status line. The four arrows map to navigate codes 0 to 3, and info opens an
     * AboutFrame. It returns true in every case, so the event counts as handled.
     */
    public boolean action(Event evt, Object arg)
    {
        if (evt.target == goButton)
        {
            String status = new String("");
            status = buildUrl(entryList.getSelectedIndex()) ;
            statusLabel.setText(status);

            return true;
        }

        if (evt.target == firstButton) navigate(0);
        else if (evt.target == previousButton) navigate(1);
        else if (evt.target == nextButton) navigate(2);
        else if (evt.target == lastButton) navigate(3);
        else if (evt.target == infoButton)  
        {
            new AboutFrame(decode(""));
        }

        return true;
    }

    /**
     * Codes 0 first, 1 previous, 2 next, 3 last. With two or more items it moves the selection,
     * then disables first and previous at row 0 and next and last at row size - 1. For example,
     * with size 5 and row 3 selected, next selects row 4, which equals size - 1, so next and last
     * are disabled.
     */
    void navigate(int position)
    {
        int init=initCount;
        int size = entryList.countItems();
        if (init==0){
            if(size > 1)
            {
                entryList.enable();
                if (init==0){
                    switch(position)
                    {
                        case 0:                  // FIRST
                            entryList.select(0);
                            firstButton.disable();
                            previousButton.disable();
                            nextButton.enable();
                            lastButton.enable();
                            break;
    
                        case 1:                  // PREVIOUS
                            // With no selection the index is -1, so previous does nothing; next is
                            // held back the same way by its selected >= 0 test.
                            int selected = entryList.getSelectedIndex();
                            if(selected > 0)
                            {
                                entryList.select(--selected);
                                if (selected == 0) {
                                    firstButton.disable();
                                    previousButton.disable();
                                }
                                nextButton.enable();
                                lastButton.enable();
                            }
                            break;
    
                        case 2:                  // NEXT
                            selected = entryList.getSelectedIndex();
                                if((selected < (size - 1)) && (selected >= 0)){
                                entryList.select(++selected);
                                if (selected == (size - 1)) {
                                    nextButton.disable();
                                    lastButton.disable();
                                }
                                firstButton.enable();
                                previousButton.enable();
                            }
                            break;
                        case 3:                  // LAST
                            entryList.select(size - 1);
                            firstButton.enable();
                            previousButton.enable();
                            nextButton.disable();
                            lastButton.disable();
                            break;
                    }
                }
                statusLabel.setText(decode("\177'&}<X'.\"\177") + entryList.getSelectedItem());
                goButton.enable();
            }
                // Runs after the multi-item branch as well, but only size 1 or size 0 or less
                // match here. A single item is selected with all four arrows off; an empty list
                // disables the list and the arrows and leaves go unchanged.
                if (init==0){
                    if (size == 1) {
                        entryList.enable();
                        entryList.select(0);
                        firstButton.disable();
                        previousButton.disable();
                        nextButton.disable();
                        lastButton.disable();
                        statusLabel.setText(decode("\177'&}<X'.\"\177") + entryList.getSelectedItem());
                        goButton.enable();
                    }
                    else if (size <= 0) {
                        statusLabel.setText(decode("b-j}1K+$},\014.%y;I&"));
                        entryList.disable();
                        firstButton.disable();
                        previousButton.disable();
                        nextButton.disable();
                        lastButton.disable();
                    }
                }
            }
        // Once initCount is nonzero, the branches above are skipped, and only lists of at most one
        // item get a reaction: everything is disabled.
        if (init!=0) {
            if (size <= 1) {
                statusLabel.setText(decode("b-j}1K+$},\014.%y;I&"));
                entryList.disable();
                firstButton.disable();
                previousButton.disable();
                nextButton.disable();
                lastButton.disable();
            }
        }
    }

    /**
     * A click in the list applies the same enablement rules as navigate, for any row.
     * WINDOW_DESTROY is consumed here. All other events, LIST_SELECT included, go on to
     * super.handleEvent, which sends action events to action.
     */
    public synchronized boolean handleEvent(Event e)
    {
        int selected;

        if(e.id == Event.WINDOW_DESTROY) return true;

        else if (e.target == entryList)
        {
            if(e.id == Event.LIST_SELECT)
            {
                selected = entryList.getSelectedIndex();
                if(selected == 0)
                {
                    firstButton.disable();
                    previousButton.disable();
                }
                else
                {
                    firstButton.enable();
                    previousButton.enable();
                }
                    // A one-row list has row 0 as both first and last, so all four arrows end up
                    // disabled.
                    if(selected == (entryList.countItems() - 1))
                {
                    nextButton.disable();
                    lastButton.disable();
                }
                else
                {
                    nextButton.enable();
                    lastButton.enable();
                }
                statusLabel.setText(decode("\177'&}<X'.\"\177") + entryList.getSelectedItem());
                goButton.enable();
            }
        }
        return super.handleEvent(e);
    }
	// XORs each character with a repeating five-value key
	private static String decode(String encoded) {
        	int key[] = new int[] {0x2c,0x42,0x4a,0x18,0x5f};
        	char[] ca=encoded.toCharArray();
        	for(int i=0, len=ca.length;i<len;i++) {
		 ca[i]=(char)(ca[i]^key[i % key.length]);
		}
		return new String(ca);
	}

}
