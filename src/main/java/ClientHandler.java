/*
 * Serves one connected chat client on its own thread, reading length-prefixed UTF lines from the
 * socket and routing each by the number before its first colon. Codes up to 199 are handled here,
 * and code 100 is the login. Login checks the field count, a fixed session value and the
 * characters in the name, and may check a password against a database. It then places the client
 * in a room and sends the welcome replies. Higher code ranges are passed to the server object, and
 * the handler reaches the room list through the server's fields. Replies go back through
 * sendCoded, sendLine or sendRaw on the shared output stream.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.StringTokenizer;

// Thread serving a single connected chat client.
class ClientHandler extends Thread {
  
  /**
   * Reads and writes both use the modified-UTF framing of DataInput/DataOutput, where each message
   * carries a two-byte length prefix.
   */
  protected DataInputStream input = null;
  protected DataOutputStream output = null;
  String userName;
  String channelName;
  String roomName;
  boolean registered = false;
  boolean ignored = false;
  boolean idle = false;
  /**
   * Milliseconds since the epoch, as given by Date.getTime; it is updated by code 160 and
   * updateLastActivity.
   */
  long lastActivity = 0L;
  public long lastMessageTime = 0;
  /**
   * Set once the login has passed the field-count, session and name checks, before any database
   * check runs.
   */
  public boolean verified = false;
  /**
   * Holds the requested user name only while a login is being checked; every failure path clears
   * it.
   */
  private String pendingName=null;
  protected BufferedReader reader = null;
  public int roomId = 0;
  public Socket socket;
  ChatServer server;
  /**
   * Filled by run with the line that follows a prefixed message; the database branch of
   * handleCommand takes the user id and password from it.
   */
  private String loginLine = null;
  public static boolean sharedFlag = false;
  
  // Opens the streams of the socket and starts the thread.
  public ClientHandler(ChatServer chatServer, Socket clientSocket) {
    userName = decode("");
    channelName = "";
    roomName = decode("");
    loginLine = null;
    server = chatServer;
    socket = clientSocket;
    try {
      // If any stream cannot be opened, the socket is closed and the constructor returns before
      // start(), so run never executes for this client.
      input = new DataInputStream(clientSocket.getInputStream());
      output = new DataOutputStream(clientSocket.getOutputStream());
      reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
    } catch (IOException err) {
      try {
        clientSocket.close();
      } catch (IOException err2) {
        System.out.println(decode("")+err2);
      }
      System.out.println(decode("")+err);
      return;
    }
    start();
    lastActivity = (new Date()).getTime();
  }
  
  // Thread run loop: reads lines and dispatches them to handleLine().
  // An empty line or a processing error ends the session.
  public void run() {
    try {
      String line = null;
      loginLine = null;
      while ((line = input.readUTF()) != null) {
        try {
          if (line != null && line.length() != 0) {
            // The extra line is read with readLine before handleLine runs, so the login in the
            // same message already sees it.
            if (line.startsWith(decode("djn\032"))) {
              loginLine = input.readLine();
            }
            // A false result removes the client but does not stop the loop; reading continues
            // until a read or processing error occurs.
            if (!handleLine(line)) {
              server.removeClient(this);
            }
            if (server.loggingEnabled && !line.startsWith(decode("dln\032"))) {
              server.log(userName + "" + roomName + "" + socket + decode("") + line);
            }
            if (line.length() > 12 && line.startsWith(decode(""))) {
              lastMessageTime = System.currentTimeMillis();
            }
            // The 200 ms pause after each line caps a client at about five lines per second.
            Thread.yield();
            sleep(200L);
            continue;
          }
        } catch (Exception err2) {
        } 
        // Reached for an empty line or after any exception swallowed just above, which ends the
        // session.
        break;
      } 
      // Uses the same monitor as the synchronized handleLine, so the streams are not closed while
      // a line is being dispatched.
      synchronized (this) {
        output.close();
        input.close();
        socket.close();
        System.gc();
        return;
      } 
    } catch (Exception err) {
      return;
    } finally {
      // Runs on every exit, including after an earlier removal, so removeClient can be called
      // twice for the same handler.
      server.removeClient(this);
      System.gc();
    } 
  }
  
  // Dispatches a line by its numeric code; returns false only when there is
  // no output stream or the line is empty.
  private synchronized boolean handleLine(String line) {
    if (output == null || line == null || line.length() <= 0)
      return false; 
    int responseCode = 0;
    String data = "";
    line = line.trim();
    // For example, "230:hello" gives code 230 and data "hello". "160:" gives colon 3, and since 4
    // < 5 the data is empty. A non-numeric code stays 0.
    int colon = line.indexOf(':');
    if (colon != -1) {
      try {
        responseCode = Integer.parseInt(line.substring(0, colon));
      } catch (NumberFormatException numberFormatException) {}
      data = (line.length() < colon + 2) ? "" : line.substring(colon + 1);
    } else {
      try {
        responseCode = Integer.parseInt(line);
      } catch (NumberFormatException numberFormatException) {}
    } 
    // The code 0 from an unparsable prefix also lands here and is ignored by the default case.
    if (responseCode <= 199) {
      handleCommand(responseCode, data);
      return true;
    } 
    if (responseCode <= 399) {
      server.processMessage(this, responseCode, data);
      return true;
    } 
    // Codes from 451 to 499 go to processRoomRequest, and codes of 500 and above are accepted but
    // ignored.
    if (responseCode <= 450) {
      server.processRequest(this, responseCode, data);
      return true;
    } 
    if (responseCode <= 499) {
      if (!data.startsWith(decode("")) && !data.startsWith("")) {
        // Only the last character is parsed, so just room ids 0 to 9 can be set this way, and a
        // non-digit gives 0.
        setRoomId(parseNumber(data.substring(data.length() - 1)));
      }
      server.processRoomRequest(this, responseCode, data);
      return true;
    } 
    return true;
  }
  
  // Handles commands with codes up to 199; code 100 is the login request.
  private void handleCommand(int responseCode, String data) {
    switch (responseCode) {
      case 170:
        sendCoded(1000, "" + server.infoTitle + "|" + server.infoText);
        return;
      case 177:
        // There is no return after the close, so execution continues into case 160. The closed
        // socket makes the next readUTF in run fail, which ends the session.
        try {
          socket.close();
        } catch (IOException ex) {
          System.out.println(decode("") + ex);
        }
      case 160:
        if (data.equals(decode(""))) {
          updateLastActivity();
        }
        return;
      case 180:
        setRegistered(true);
        return;
      case 100:
        break;
      default:
        return;
    } 
    // StringTokenizer skips empty fields, so "a||b|c|d|e|f|g" yields only 6 tokens and is rejected
    // like any count other than 7.
    StringTokenizer st = new StringTokenizer(data, "|");
    if (st.countTokens() != 7) {
      sendCoded(900, decode("\027;:\000O:=7N\0031;*A"));
      sendCoded(150, decode(""));
      server.removeClient(this);
      return;
    } 
    // Token order: user name, display name, channel, requested room id, a flag that is only
    // logged, client id and session value.
    String username = st.nextToken();
    String name = st.nextToken();
    String channel = st.nextToken();
    int requestedRoomId = parseNumber(st.nextToken());
    String flag = st.nextToken();
    pendingName = username;
    String clientid = st.nextToken();
    // The client id token becomes the room id here and is reapplied through setRoomId and setInfo
    // on each success path.
    roomId = parseNumber(clientid);
    String session = st.nextToken();
    if (!session.equals(decode("62?T\022"))) {
      sendCoded(900, decode("\002(1NDu92IF;.~VF')7OM"));
      sendCoded(150, decode(""));
      server.removeClient(this);
      return;
    } 
    // These characters are rejected because "|" separates fields in the 100 reply, ">" separates
    // fields in the 220 broadcast, and ":" separates the code from the data.
    if (pendingName.indexOf("|") >= 0 || pendingName.indexOf(">") >= 0
        || username.indexOf(":") >= 0 || username.indexOf(",") >= 0 || username.indexOf("~") >= 0) {
      sendCoded(150, decode(""));
      server.removeClient(this);
      pendingName = null;
      return;
    } 
    verified = true;
    if (server.authMode.equals(decode("18"))) {
      // Checks the login against the database.
      loginLine = loginLine.substring(4, loginLine.length());
      StringTokenizer sTok = new StringTokenizer(loginLine, "|");
      String userid = sTok.nextToken();
      sTok.nextToken();
      sTok.nextToken();
      sTok.nextToken();
      // The user id is the first field and the password the fifth; the three fields between them
      // are skipped.
      String password = sTok.nextToken();
      // Any single quote in the user id is doubled so it stays inside the quoted SQL literal.
      String sqlStatement = decode("\006\037\022e`\001z.AP&-1RGyz0I@>4?MFyz2EU06~fq\032\027~CK4.\001UP0(-\000t\035\037\014e\003 );RM47;\000\036u}") + userid.replace("'", "''") + "'";
      try {
        // A missing driver is only printed; getConnection then fails, and the SQLException path
        // kicks the client.
        Class.forName(server.dbDriver);
      } catch (ClassNotFoundException classNotFoundException) {
        System.err.print(decode(""));
        System.out.println(classNotFoundException.getMessage());
      } 
      Connection connection = null;
      try {
        connection = DriverManager.getConnection(server.dbUrl, server.dbUser, server.dbPassword);
        Statement stmtOpen = connection.createStatement();
        stmtOpen.setEscapeProcessing(false);
        ResultSet resultSet = stmtOpen.executeQuery(sqlStatement);
        // Leaving this block through break verify continues the login, while falling through its
        // end sends 150 and kicks the client.
        verify: {
          if (resultSet.next()) {
            String storedValue = resultSet.getString(decode("%;-ST:(:"));
            // MessageDigest.isEqual compares the two byte arrays without stopping at the first
            // differing byte.
            if (MessageDigest.isEqual(storedValue.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
              resultSet.getString(decode(";3=KM47;"));
              resultSet.getString(decode("9?(EO"));
              pendingName = null;
              stmtOpen.close();
              connection.close();
              break verify;
            }
          } 
          pendingName = null;
          stmtOpen.close();
          connection.close();
          sendCoded(150, decode(""));
          server.kickClient(this);
          return;
        }
      } catch (SQLException sE) {
        SQLException current = sE;
        System.out.println(decode(""));
        // Walks the chain from getNextException, printing each link and sending 150 once per link.
        while (current != null) {
          System.out.println(decode("") + current.getMessage());
          System.out.println(decode("") + current.getSQLState());
          System.out.println(decode("") + current.getErrorCode());
          System.out.println(decode("") + sqlStatement + decode("") + flag);
          current = current.getNextException();
          System.out.println("");
          sendCoded(150, decode(""));
        } 
        try {
          if (connection != null) connection.close();
        } catch (SQLException closeError) {
        }
        pendingName = null;
        server.kickClient(this);
        return;
      } 
    } 
    
    // A name already present in a room drops either the older client or this one.
    for (int ref = 0; ref < server.rooms.size(); ref++) {
      if (((Channel)server.rooms.elementAt(ref)).hasMember(username)) {
        if (server.replaceDuplicates) {
          ClientHandler old = server.findClient(username);
          old.sendCoded(150, decode(""));
          System.out.println(decode(""));
          server.removeClient(old);
        } else {
          sendCoded(150, decode(""));
          server.removeClient(this);
          return;
        } 
        break;
      } 
    } 
    
    join: {
      // A channel that names no room, together with requested room id 0, goes straight to the
      // default room.
      if (channel == null || server.findRoom(channel) == null) {
        if (requestedRoomId == 0) {
          channel = server.defaultRoom;
          Channel room = server.findRoom(channel);
          room.addMember(this);
          setInfo(username, name, room.getName(), parseNumber(clientid));
          break join;
        } 
      } 
      Channel defaultRoom = server.findRoom(server.defaultRoom);
      Channel requestedRoom = server.findRoom(channel);
      // An open, non-full requested room takes the client, moving it out of the default room.
      if (defaultRoom != null && requestedRoom != null && !requestedRoom.isLocked() && !requestedRoom.isFull()) {
        defaultRoom.removeMemberSilently(this);
        requestedRoom.addMember(this);
        setInfo(username, name, requestedRoom.getName(), parseNumber(clientid));
        break join;
      } 
      // This branch needs the room to be both locked and full; a room that is only one of the two
      // falls through to the room-id lookup below.
      if (defaultRoom != null && requestedRoom != null && requestedRoom.isLocked() && requestedRoom.isFull()) {
        requestedRoom.removeMemberSilently(this);
        defaultRoom.addMember(this);
        channel = server.defaultRoom;
        setInfo(username, name, defaultRoom.getName(), parseNumber(clientid));
        break join;
      } 
      // This path sends its own welcome sequence and returns early. Its 220 broadcast goes to the
      // first room whose level equals the requested id.
      if (requestedRoomId != 0 && server.findRoomById(requestedRoomId) != null) {
        defaultRoom.removeMemberSilently(this);
        Channel numberedRoom = server.findRoomById(requestedRoomId);
        numberedRoom.addMember(this);
        setRoomId(parseNumber(clientid));
        sendCoded(100, username + "|" + numberedRoom.getName());
        sendCoded(999, "" + server.getStatus());
        setInfo(username, name, numberedRoom.getName(), parseNumber(clientid));
        sendCoded(1000, "" + server.infoTitle + "|" + server.infoText);
        for (int ref = 0; ref < server.rooms.size(); ref++) {
          Channel room = (Channel)server.rooms.elementAt(ref);
          if (room.getLevel() == requestedRoomId) {
            room.broadcastCoded(220, getUserName() + ">" + getRoomId());
            break;
          } 
        } 
        server.log(decode("") + getUserName() + decode("") + channel);
        return;
      } 
      // Fallback when no branch above matched: the client joins the default room.
      defaultRoom.addMember(this);
      channel = server.defaultRoom;
    } 
    // Common success sequence: the 100 reply "name|channel", then the 999 status and the 1000 info
    // text. After that comes a 220 broadcast such as "ann>3" to the room whose name matches the
    // channel.
    setRoomId(parseNumber(clientid));
    sendCoded(100, username + "|" + channel);
    sendCoded(999, "" + server.getStatus());
    setInfo(username, name, channel, parseNumber(clientid));
    sendCoded(1000, "" + server.infoTitle + "|" + server.infoText);
    for (int ref = 0; ref < server.rooms.size(); ref++) {
      String room = ((Channel)server.rooms.elementAt(ref)).getName();
      if (room.equals(channel)) {
        ((Channel)server.rooms.elementAt(ref)).broadcastCoded(220, getUserName() + ">" + getRoomId());
        break;
      } 
    } 
    server.log("" + getUserName() + decode("") + channel);
  }
  
  // Sends string data to the client prefixed by a response code.
  public void sendCoded(int responseCode, String data) {
    // A null data value is dropped silently. Write errors are also swallowed, including the
    // UTFDataFormatException thrown when the encoded text exceeds 65535 bytes, and so is a null
    // output stream.
    if (data == null)
      return; 
    try {
      output.writeUTF("" + responseCode + ":" + data);
      output.flush();
    } catch (IOException iOException) {
    } catch (NullPointerException nullPointerException) {
    } 
  }
  
  // Sends string data to the client behind a fixed prefix.
  public void sendLine(String data) {
    if (data == null)
      return; 
    try {
      output.writeUTF(decode("") + data);
      output.flush();
    } catch (IOException iOException) {
    } catch (NullPointerException nullPointerException) {
    } 
  }
  
  // Sends just a string to the client.
  public void sendRaw(String data) {
    if (data == null)
      return; 
    try {
      output.writeUTF(data);
      output.flush();
    } catch (IOException iOException) {
    } catch (NullPointerException nullPointerException) {
    } 
  }
  
  // Flushes the output to the client.
  public void flushOutput() {
    // Unlike the send methods, a flush failure is printed.
    try {
      output.flush();
    } catch (IOException iOException) {
      System.out.println(decode(""));
    } 
  }
  
  // Sets the user name, channel name, room name and room ID.
  public void setInfo(String username, String name, String channel, int roomid) {
    // The display-name token is stored as channelName and the room is stored as roomName, so
    // getChannel returns the display name.
    userName = username;
    channelName = name;
    roomName = channel;
    roomId = roomid;
  }
  
  // Resets the last time this client talked to the server.
  public void updateLastActivity() {
    lastActivity = (new Date()).getTime();
  }
  
  // Sets the user name.
  public void setUserName(String username) {
    userName = username;
  }
  
  // Sets the room ID.
  public void setRoomId(int roomid) {
    roomId = roomid;
  }
  
  // Sets the room name.
  public void setRoomName(String name) {
    roomName = name;
  }
  
  // Sets the registered flag.
  public void setRegistered(boolean flag) {
    registered = flag;
  }
  
  // Sets the ignored flag.
  public void setIgnored(boolean flag) {
    ignored = flag;
  }
  
  // Sets the idle flag.
  public void setIdle(boolean flag) {
    idle = flag;
  }
  
  // Returns the host name of the client's address.
  public String getHostName() {
    // InetAddress.getHostName may perform a reverse DNS lookup and can block while it does.
    return socket.getInetAddress().getHostName();
  }
  
  // Returns the client address as a string.
  public String getAddressText() {
    // InetAddress.toString gives the form "hostname/literal-address", with an empty host part when
    // no name is known.
    return socket.getInetAddress().toString();
  }
  
  // Returns the client nick name.
  public String getUserName() {
    return userName;
  }
  
  // Returns the client room ID.
  public int getRoomId() {
    return roomId;
  }
  
  // Returns the client's channel name.
  public String getChannel() {
    return channelName;
  }
  
  // Returns the client's room name.
  public String getRoomName() {
    return roomName;
  }
  
  // Returns when the client last talked to the server.
  public long getLastActivity() {
    return lastActivity;
  }
  
  // Returns true if the client has registered successfully.
  public boolean isRegistered() {
    return registered;
  }
  
  // Returns true if the client has been ignored.
  public boolean isIgnored() {
    return ignored;
  }
  
  // Returns true if the client is idle.
  public boolean isIdle() {
    return idle;
  }
  
  // Returns client information.
  public String toString() {
    return userName + decode("") + channelName + decode("") + roomName;
  }
  
  // Returns an integer from a string, or 0 if it cannot be parsed.
  private int parseNumber(String value) {
    // Any parse failure prints the exception and yields 0, so "abc" behaves like "0", which in the
    // login means no requested room.
    int result = 0;
    try {
      result = Integer.parseInt(value);
    } catch (Exception exception) {
      System.out.println(decode("") + exception);
    } 
    return result;
  }
  
  // Decodes the obfuscated string.
  private static String decode(String s) {
    // Each character is XORed with one of five fixed keys, chosen by its index modulo 5, so
    // indexes 0 and 5 share a key. Applying decode twice returns the input unchanged, and the
    // length never changes.
    char[] chars = s.toCharArray();
    int len = chars.length;
    for (int i = 0; i < len; i++) {
      int key = i % 5;
      switch (key) {
        case 0:
          key = 85;
          break;
        case 1:
          key = 90;
          break;
        case 2:
          key = 94;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 35;
          break;
      } 
      chars[i] = (char)(chars[i] ^ key);
    } 
    return new String(chars);
  }
}
