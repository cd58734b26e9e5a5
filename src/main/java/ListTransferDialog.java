/*
 * Builds a window with two multi-select name lists and a column of buttons that move names between
 * them. Each move also updates two collections on the owning ChatPanel: `ignored` and `recent`
 * when `isHost` is true, otherwise `users` and `removed`. The constructor loads its labels and
 * title from a resource bundle chosen by the language code, then fills, packs and shows the
 * window. `actionPerformed` sends button clicks to `transferItems` or `invertSelection`.
 * `itemStateChanged` keeps selections within one list at a time. Closing the window, by button or
 * window manager, disposes it and re-enables a button on the owner.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

class ListTransferDialog extends Frame implements ActionListener, ItemListener
{
  /**
   * Both lists allow multiple selection and ask for 10 visible rows; the left one starts with the
   * names passed as `rightItems`.
   */
  List leftList = new List(10, true);
  List rightList = new List(10, true);

  /**
   * Panel whose collections and buttons this dialog changes; its `inviteButton` or `friendsButton`
   * is enabled again on close.
   */
  ChatPanel owner;
  Client client;
  /**
   * Chooses which pair of owner collections a move edits, and which labels and title are shown.
   */
  boolean isHost;
  private String language;
  private Locale l; private ResourceBundle r;

  public ListTransferDialog(ChatPanel host,
                            Client client,
                            Vector leftItems,
                            Vector rightItems,
                            String nickname,
                            boolean isHost,
                            int languageCode)
  {
    super(decodeString(""));

    // Snapshot of `ChatPanel.instanceCount`, taken once here; when it is not 0, only the left list
    // gets a custom background.
    int branchFlag = ChatPanel.instanceCount;

    int screenWidth  = getToolkit().getScreenSize().width;
    int screenHeight = getToolkit().getScreenSize().height;

    if(languageCode == 0) language = decodeString("");
    if(languageCode == 1) language = decodeString("");
    if(languageCode == 2) language = decodeString("");
    l = new Locale(language, "", "");
    r = ResourceBundle.getBundle(decodeString("Jxh\006\016lcf\007.juz"), l);

    owner = host;

    this.isHost = isHost;
    this.client = client;
    GridBagLayout gbl = new GridBagLayout();

    setFont(new Font(client.fontName, Font.BOLD, 14));
    leftList.setFont(new Font(client.fontName, Font.BOLD, 14));
    rightList.setFont(new Font(client.fontName, Font.BOLD, 14));

    setLayout(gbl);
    setBackground(client.primaryColor);
    setForeground(Color.black);

    Component left, right;
    addWithConstraints(leftList,  0, 1, 1, 6, 1.0, 1.0);
    addWithConstraints(rightList, 2, 1, 1, 6, 1.0, 1.0);
    leftList.addActionListener(this);
    leftList.addItemListener(this);
    rightList.addActionListener(this);
    rightList.addItemListener(this);

    // With `branchFlag` at 0, the host gets highlight colours and everyone else gets accent
    // colours.
    if(branchFlag == 0)
    {
      if(isHost){
        rightList.setBackground(client.highlightTextColor);
        leftList.setBackground(client.highlightColor);
      if(branchFlag != 0){
        rightList.setBackground(client.accentTextColor);
        leftList.setBackground(client.accentColor);
      }
      }
      else{
        rightList.setBackground(client.accentTextColor);
        leftList.setBackground(client.accentColor);
      }
    }
    else leftList.setBackground(client.accentColor);
    // Labels go in row 0 above their lists, at columns 0 and 2; column 1 stays free for the
    // buttons.
    if(isHost)
    {
      addWithConstraints(left  = new Label(r.getString(decodeString("Y]@\0252fbl>\036G\177};;g\177{\027")), Label.LEFT),
                                    0, 0, 1, 1,
                                    0.0, 1.0);
      addWithConstraints(right = new Label(r.getString(decodeString("Y]@\0252fbl>\036@wg\035.l")), Label.LEFT),
                                    2, 0, 1, 1,
                                    0.0, 1.0);
      setTitle(r.getString(decodeString("Y]@\0252fbl&5}|l")));
      right.setForeground(client.primaryTextColor);
      left.setForeground(client.primaryTextColor);
    }
    else
    {
      addWithConstraints(left  = new Label(r.getString(decodeString("Zye\0272juE0\022fdZ\0330l~j\027")), Label.LEFT),
                                    0, 0, 1, 1,
                                    0.0, 1.0);
      addWithConstraints(right = new Label(r.getString(decodeString("Zye\0272juE0\017`|l\034?l")), Label.LEFT),
                                    2, 0, 1, 1,
                                    0.0, 1.0);
      setTitle(r.getString(decodeString("Zye\0272ju]\033(eu")));
      right.setForeground(client.primaryTextColor);
      left.setForeground(client.primaryTextColor);
    }

    Button one2one, all2one, one2two, all2two, close, invert;
    // The buttons fill column 1, rows 1 to 6, beside the lists, which each span those six rows.
    // Each label doubles as the action command that `actionPerformed` matches.
    addWithConstraints(one2one  = new Button(">"), 1, 1, 1, 1, 0.0, 1.0);
    one2one.addActionListener(this);
    addWithConstraints(all2one  = new Button(decodeString("7.")), 1, 2, 1, 1, 0.0, 1.0); all2one.addActionListener(this);
    addWithConstraints(one2two  = new Button("<"), 1, 3, 1, 1, 0.0, 1.0); one2two.addActionListener(this);
    addWithConstraints(all2two  = new Button(decodeString("5,")), 1, 4, 1, 1, 0.0, 1.0); all2two.addActionListener(this);
    addWithConstraints(invert   = new Button("~"), 1, 5, 1, 1, 0.0, 1.0); invert.addActionListener(this);
    addWithConstraints(close    = new Button(r.getString(decodeString("Dq`\034\036|d}\0352J|f\0019"))), 1, 6, 1, 1, 0.0, 1.0); close.addActionListener(this);

    {
      boolean b;
      // the second list fills the left side, skipping the own nickname
      for(int i = 0; i < rightItems.size(); i ++)
      {
        b = nickname.equals(rightItems.elementAt(i));
        if(!b) leftList.addItem((String)rightItems.elementAt(i));
      }
      for(int i = 0; i < leftItems.size(); i ++)
      {
        rightList.addItem((String)leftItems.elementAt(i));
      }
      pack();
      // Centers a nominal 380×130 box rather than the packed size; a 1024×768 screen gives a
      // location of (322, 319).
      setLocation((screenWidth - 380)/2, (screenHeight - 130)/2);
      show();
    }
  }

  /**
   * Adds the component to this frame and records its grid cell, span and weights. `fill` is BOTH
   * so each component stretches across its cell. The constraints may be set after `add` because
   * GridBagLayout reads them when it lays the frame out.
   */
  void addWithConstraints(Component component, int x, int y, int w, int h, double wx, double wy)
  {
    GridBagLayout gbl = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.fill = GridBagConstraints.BOTH;
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = w;
    c.gridheight = h;
    c.weightx = wx;
    c.weighty = wy;

    add(component);
    gbl.setConstraints(component, c);
  }

  /**
   * Flips the selection state of every row, so selected rows become unselected and the rest become
   * selected.
   */
  void invertSelection(List list)
  {
    for(int i = 0; i < list.getItemCount(); i ++)
    {
      if(list.isIndexSelected(i))
         list.deselect(i);
      else list.select(i);
    }
  }

  /**
   * Clears the selection of every row, one index at a time.
   */
  void deselectAll(List list)
  {
    for(int i = 0; i < list.getItemCount(); i ++)
    {
      list.deselect(i);
    }
  }

  /**
   * Moves either the selected items (`all` false) or every item from `from` to `to`. Direction 1
   * means left to right and direction 2 means right to left. Together with `isHost`, it picks
   * which owner collection gains each name and which loses it.
   */
  void transferItems(List from, List to, boolean all, int direction)
  {
    if(!all)
    {
      String selectedItems[] = from.getSelectedItems();
      int selectedIndices[] = from.getSelectedIndexes();
      // Clearing the target first means that afterwards only the items just moved are selected
      // there.
      deselectAll(to);

      for(int i = 0; i < selectedItems.length; i ++)
      {
        if(direction == 1 && isHost)
        {
          to.add(selectedItems[i]);
          owner.ignored.addElement(selectedItems[i]);
          owner.recent.removeElement(selectedItems[i]);

          // Each moved item is appended at the end and selected; the first one is scrolled into
          // view.
          to.select(to.getItemCount() - 1);
          if(i == 0) to.makeVisible(to.getItemCount() - 1);
        }
        else if(direction == 2 && isHost)
        {
          to.add(selectedItems[i]);
          owner.recent.addElement(selectedItems[i]);
          owner.ignored.removeElement(selectedItems[i]);

          to.select(to.getItemCount() - 1);
          if(i == 0) to.makeVisible(to.getItemCount() - 1);
        }
        else if(direction == 1 && !isHost)
        {
          to.add(selectedItems[i]);
          owner.users.addElement(selectedItems[i]);
          owner.removed.removeElement(selectedItems[i]);

          to.select(to.getItemCount() - 1);
          if(i == 0) to.makeVisible(to.getItemCount() - 1);
        }
        else if(direction == 2 && !isHost)
        {
          to.add(selectedItems[i]);
          owner.removed.addElement(selectedItems[i]);
          owner.users.removeElement(selectedItems[i]);

          to.select(to.getItemCount() - 1);
          if(i == 0) to.makeVisible(to.getItemCount() - 1);
        }
      }

      // Removing from the highest index down keeps the lower indices valid; with indices 1 and 3,
      // index 3 goes first.
      for(int i = selectedIndices.length - 1; i >= 0; i --)
         from.remove(selectedIndices[i]);
    }
    else
    {
      // Items are copied in index order while the source is still intact; they are removed from
      // the source in one step after the loop.
      for(int i = 0; i < from.getItemCount(); i ++)
      {
        to.add(from.getItem(i));
        from.getItem(i);

        if(direction == 1 && isHost)
        {
          owner.ignored.addElement(from.getItem(i));
          owner.recent.removeElement(from.getItem(i));
        }
        else if(direction == 2 && isHost)
        {
          owner.recent.addElement(from.getItem(i));
          owner.ignored.removeElement(from.getItem(i));
        }
        else if(direction == 1 && !isHost)
        {
          owner.users.addElement(from.getItem(i));
          owner.removed.removeElement(from.getItem(i));
        }
        else if(direction == 2 && !isHost)
        {
          owner.removed.addElement(from.getItem(i));
          owner.users.removeElement(from.getItem(i));
        }
      }
      from.removeAll();
    }
  }

  /**
   * Compares the action command with each button label and returns after the first match.
   */
  public void actionPerformed(ActionEvent e)
  {
    String c = e.getActionCommand();
    if (">".equals(c))
    {
       transferItems(leftList, rightList, false, 1);
       return;
    }
    if (decodeString("7.").equals(c))
    {
       transferItems(leftList, rightList, true, 1);
       return;
    }
    if ("<".equals(c))
    {
       transferItems(rightList, leftList, false, 2);
       return;
    }
    if (decodeString("5,").equals(c))
    {
       transferItems(rightList, leftList, true, 2);
       return;
    }
    // Inverts the left list if it has any selection, otherwise the right list if it has any; with
    // neither selected, nothing changes.
    if ("~".equals(c))
    {
       if(leftList.getSelectedItems().length > 0) invertSelection(leftList);
       else if(rightList.getSelectedItems().length > 0)
         invertSelection(rightList);

      return;
    }
    // The Close button's command is matched by fetching the same bundle string that was used for
    // its label.
    if(r.getString(decodeString("Dq`\034\036|d}\0352J|f\0019")).equals(c))
    {
       dispose();
       if(isHost) owner.inviteButton.enable();
       else owner.friendsButton.enable();
    }
  }

  /**
   * Selecting in one list clears the other, so a transfer or invert acts on one side only.
   */
  public void itemStateChanged(ItemEvent e)
  {
    List list = (List)e.getSource();
    if (list == leftList)
       deselectAll(rightList);
    else
    if (list == rightList)
       deselectAll(leftList);
  }

  /**
   * Handles window closing through the older event model; the event is still passed to the
   * superclass afterward.
   */
  public boolean handleEvent (Event e)
  {
    if (e.id == Event.WINDOW_DESTROY)
    {
      dispose();
      if(isHost) owner.inviteButton.enable();
      else owner.friendsButton.enable();
    }
    return super.handleEvent(e);
  }

  /**
   * XORs each character with a five-value key that repeats by position, so a second call restores
   * the input.
   */
  private static String decodeString(String msg)
  {
    int key[]={ 9, 16, 9, 114, 92 };
    char c[] = msg.toCharArray();
    int lenght = c.length;
    for (int i = 0; i < lenght; i++)
        c[i] ^= key [i % 5];
    return new String (c);
  }
}
