/*
 * Displays a rotating strip of linked images on a canvas, sliding each one out while the next
 * slides in. addLink appends an entry to five parallel vectors counted by count. start computes
 * the first pause and launches a background thread, which repeats repaint, sleep and step until
 * stopRotation interrupts it. step drives a small state machine over direction, stepCount and the
 * offsets, and paint reads them to place the current and next image; both are synchronized on the
 * canvas. Mouse events show or open the current entry's link through the host applet and do
 * nothing until setApplet supplies it.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.Vector;

public class ImageBar extends Canvas implements Runnable {

  public void setApplet(Applet a){
    applet = a;
  }



  /**
   * Durations are seconds, so an entry duration of 4 becomes a 4000 ms pause before the first
   * slide. A second call while the thread runs only resets the pause and the next index.
   */
  public void start() {
    if (count == 0) return;
    delay = ((Integer)(durations.elementAt(index))).intValue() * 1000;
    nextIndex = index + 1;
    if (nextIndex >= count) nextIndex = 0;

    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
  }



  /**
   * Clearing the reference lets a later start create a fresh thread.
   */
  public void stopRotation() {
    if (thread != null) {
      thread.interrupt();
      thread = null;
    }
  }



  public void run() {
    while(true) {
      repaint();
      try {
        Thread.sleep(delay);
      }
      catch (InterruptedException e) {
        // An interrupt is the only way the loop ends.
        break;
      }
      step();
    }
  }



  public void addLink(URL img, URL link, int duration,
		       String type, int speed) {
    // Assign duration
    if (duration == -1)
      duration = defaultDuration;

    // Assign type
    int typeId = parseType(type);

    // Assign speed
    if (speed == -1)
      speed = defaultSpeed;

    // Load image
    Image image = getToolkit().getImage(img);
    // Blocks until the image has loaded; an interrupted wait stores null in the image list.
    MediaTracker t = new MediaTracker(this);
    try {
      t.addImage(image, 0);
      t.waitForAll();
    }
    catch (InterruptedException e) {
      image = null;
      System.out.println(e.toString());
    }

    // All five vectors grow together, so index i selects the same entry in each.
    images.addElement(image);
    links.addElement(link);
    durations.addElement(new Integer(duration));
    types.addElement(new Integer(typeId));
    speeds.addElement(new Integer(speed));
    count++;
  }



  public synchronized void paint(Graphics g) {
    // Fill the background
    g.setColor(background);
    g.fillRect(0, 0, size().width, size().height);
    if (count == 0) return;

    // Draw the current image
    g.drawImage((Image)(images.elementAt(index)),(int)offsetX,(int)offsetY,this);

    // Draw the next image
    Image nextImage = (Image)(images.elementAt(nextIndex));
    if (nextImage != null) {
      // The next image is placed one full width or height away, on the side opposite the motion,
      // so it slides in as the current one slides out. With stepX of -10 and width 400 it starts
      // at x 400 and reaches 0 after 40 steps.
      if (stepX < 0.0)
	g.drawImage(nextImage, (int)offsetX+size().width, (int)offsetY, this);
      else if (stepX > 0.0)
	g.drawImage(nextImage, (int)offsetX-size().width, (int)offsetY, this);
      else if (stepY < 0.0)
	g.drawImage(nextImage, (int)offsetX, (int)offsetY+size().height, this);
      else if (stepY > 0.0)
	g.drawImage(nextImage, (int)offsetX, (int)offsetY-size().height, this);
    }
  }



  /**
   * Override the Canvas's update function to eliminate flicker.
   */

  public void update(Graphics g) {
    // The first update paints directly and then allocates an off-screen buffer the size of the
    // canvas; later updates paint into that buffer and copy it with one drawImage call.
    if (bufferGraphics != null) {
      paint(bufferGraphics);
      g.drawImage(buffer,0,0,this);
    }
    else {
      paint(g);

      try {
	buffer = createImage(size().width, size().height );
	bufferGraphics = buffer.getGraphics();
      }
      catch (Exception ex) {
	System.out.println(decodeText(""));
	bufferGraphics = null;
      }

    }
  }





  private synchronized void step() {
    // Either starts a new transition, finishes the current one and moves
    // to the next image, or advances the current one by a single step.
    if (direction == STEP_NONE) {
      // Starting a slide: each step moves by the canvas size divided by the entry's step count,
      // every 10 ms. A 400-pixel-wide canvas with 40 steps moves 10 pixels per step and finishes
      // in about 400 ms.
      direction = ((Integer)(types.elementAt(index))).intValue();
      steps = ((Integer)(speeds.elementAt(index))).intValue();
      stepCount = 0;
      delay = 10;

      switch (direction) {
        case STEP_UP:
	  stepX = 0.0;
	  stepY = (0.0 - (double)size().height) / (double)steps;
	  break;

        case STEP_DOWN:
	  stepX = 0.0;
	  stepY = (double)size().height / (double)steps;
	  break;

        case STEP_LEFT:
	  stepX = (0.0 - (double)size().width) / (double)steps;
	  stepY = 0.0;
	  break;

        case STEP_RIGHT:
	// Unrecognised directions fall through to a rightward slide.
	default:
	  stepX = (double)size().width / (double)steps;
	  stepY = 0.0;
      }
    }


    else if (stepCount >= steps) {
      // Increment the index.
      if (++index >= count)
	index = 0;

      // Wrapping keeps both indices in 0..count-1; with three images index runs 0,1,2,0 and
      // nextIndex stays one ahead.
      nextIndex = index + 1;
      if (nextIndex >= count)
	nextIndex = 0;


      // Reset
      delay = ((Integer)durations.elementAt(index)).intValue() * 1000;
      // Back in STEP_NONE with zero offsets, the next step call starts a new slide once this
      // entry's full pause has passed.
      direction = STEP_NONE;
      stepX = 0.0;
      stepY = 0.0;
      offsetX = 0.0;
      offsetY = 0.0;
    }
    else {
      stepCount++;
      offsetX += stepX;
      offsetY += stepY;
    }
  }



  public boolean mouseEnter(Event event, int x, int y) {
    URL url = (URL)links.elementAt(index);
    if ((url != null) && (applet != null))
      applet.showStatus(url.toString());
    return true;
  }

  public boolean mouseExit(Event event, int x, int y) {
    if (applet != null)
      applet.showStatus("");
    return true;
  }

  public boolean mouseDown(Event e, int x, int y) {
    URL url = (URL)links.elementAt(index);

    if ((applet != null) && (url != null)) {
	// A link ending in '#' is not opened.
	if(url.toString().endsWith("#")) return true;

	if (target != null)
	    applet.getAppletContext().showDocument(url, target);
	else
	    applet.getAppletContext().showDocument(url, decodeText(""));

	return true;
    }
    return true;
  }



  /**
   * Maps one of four fixed direction names to its STEP_ constant; null or any other text yields
   * the current default type.
   */
  private int parseType(String type) {
    if (type == null)
      return defaultType;

    if (type.equals(decodeText("\034|")))
      return STEP_UP;
    else if (type.equals(decodeText("\015cO\027")))
      return STEP_DOWN;
    else if (type.equals(decodeText("\005i^\015")))
      return STEP_LEFT;
    else if (type.equals(decodeText("\033e_\021f")))
      return STEP_RIGHT;
    return defaultType;
  }



  public void setBarColor(Color color) {
    background = color;
  }



  /**
   * Used by addLink for entries given -1; start and step multiply it by 1000, so it counts
   * seconds.
   */
  public void setDefaultDuration(int millis) {
    defaultDuration = millis;
  }



  public void setDefaultType(String type) {
    defaultType = parseType(type);
  }



  /**
   * Number of slide steps; a value of 1 makes each transition a single jump.
   */
  public void setDefaultSpeed(int steps) {
    defaultSpeed = steps;
  }




  // Instance Variables

  private Vector images = new Vector(6, 2);
  private Vector links = new Vector(6, 2);
  private Vector durations = new Vector(6, 2);
  private Vector types = new Vector(6, 2);
  private Vector speeds = new Vector(6, 2);

  private int count;
  private int index;
  private int nextIndex;

  /**
   * direction holds one of these values; STEP_NONE means no slide is in progress.
   */
  private static final int STEP_NONE = 0;
  private static final int STEP_UP = 1;
  private static final int STEP_DOWN = 2;
  private static final int STEP_LEFT = 3;
  private static final int STEP_RIGHT = 4;

  private Thread thread;
  /**
   * Milliseconds the run loop sleeps before the next step: the entry's pause between slides, or 10
   * during a slide.
   */
  private int delay = 100;

  private int direction;
  private int stepCount;
  private int steps = 40;
  private int defaultDuration = 4;
  private int defaultType = STEP_UP;
  private int defaultSpeed = 1;
  private double offsetX;
  private double offsetY;
  private double stepX;
  private double stepY;

  private String target;

  private Applet applet;

  private Image buffer;
  private Graphics bufferGraphics;

  private Color background = Color.black;

/**
 * XORs each character with one of five constants chosen by its index modulo 5, so the length never
 * changes and applying it twice returns the input.
 */
private static String decodeText(String text) {
  char[] chars = text.toCharArray();
  int len = chars.length;
  for(int i=0;i<len;i++) {
    char c = chars[i];
    int d = c ^ (i % 5 == 0 ? 105 : (i % 5 == 1 ? 12 : (i % 5 == 2 ? 56 : (i % 5 == 3 ? 121 : 18))));
    chars[i] = (char) d;
  }
  return new String(chars);
}
}
