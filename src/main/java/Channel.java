/*
 * Keeps one chat room, holding its name, topic, access level, lock flag and an ordered list of
 * ClientHandler members, and fans output out to the members. addMember admits only verified
 * handlers. The two removal methods differ in whether the member's socket is closed. The static
 * mode flag is shared by all channels and changes how getMemberNames and checkTimeouts walk the
 * list; in mode 0 they visit every member.
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Vector;

class Channel {
   private ChatServer server;
   private String name;
   private String topic;
   /**
    * Holds ClientHandler objects in join order; every method casts elements to ClientHandler, so
    * nothing else may be added.
    */
   private Vector members;
   boolean locked;
   private RandomAccessFile logFile;
   private boolean permanent;
   private int level;
   /**
    * Shared by every Channel; any nonzero value skips the mode 0 timeout checks and makes
    * checkTimeouts stop after the first member.
    */
   static int mode=0;

   public Channel(ChatServer server, String name, int aCLLevel, String topic, boolean permanent) {
      this.level = aCLLevel;
      locked = false;
      this.name = name;
      members = new Vector();
      this.permanent = permanent;
      this.topic = topic;
   }
   public boolean isPermanent() {
      return permanent;
   }
   public String getTopic() {
      return topic;
   }
   public int getLevel() {
      return level;
   }
   public void setLevel(int i) {
      level = i;
   }
   public String getPrefix() {
      if(permanent) {
         return decodeText("");
      } else {
         return decodeText("");
      }
   }
   public boolean isFull() {
      return false;
   }
   public boolean isLocked() {
      return locked;
   }
   public void setLocked(boolean b) {
      locked = b;
   }
   public String getName() {
      return name;
   }
   public int getMemberCount() {
      return members.size();
   }
   /**
    * In mode 0 returns null for an empty channel, otherwise user>roomId pairs joined by '|':
    * members alice in room 3 and bob in room 5 give "alice>3|bob>5".
    */
   public String getMemberNames() {
      Object first = members;
      if(mode==0) {
         if(members.size() <= 0) {
            return null;
         }
         first = members.elementAt(0);
      }
      String all = ((ClientHandler)first).getUserName() + ">" + ((ClientHandler)members.elementAt(0)).getRoomId();
      for (int i = 1; i < members.size(); i++) {
         String next = all + "|" + ((ClientHandler)members.elementAt(i)).getUserName() + ">" + ((ClientHandler)members.elementAt(i)).getRoomId();
         if(mode!=0) return next;
         all = next;
      }
      return all;
   }
   /**
    * Returns a single space rather than an empty string when nobody is present.
    */
   public String getNamesText() {
      String text = " ";
      if (members.size() > 0) {
         text = ((ClientHandler)members.elementAt(0)).getUserName();
         for (int i = 1; i < members.size(); i++) {
            text = text + decodeText("\005p") + ((ClientHandler)members.elementAt(i)).getUserName();
         }
      }
      return text;
   }
   void addMember(ClientHandler user) {
      // An unverified handler is dropped without any signal to the caller.
      if(user.verified) members.addElement(user);
   }
   /**
    * Closes the member's socket before dropping it from the list; a failed close is ignored, so
    * the member is removed either way. Returns false when the handler is not a member.
    */
   boolean removeMember(ClientHandler user) {
      int i = members.indexOf(user);
      if(i != -1) {
         try {
            user.socket.close();
         } catch (IOException ioe) {}
         members.removeElementAt(i);
         return true;
      } else {
         return false;
      }
   }
   /**
    * Same lookup as removeMember but leaves the socket open.
    */
   boolean removeMemberSilently(ClientHandler user) {
      int i = members.indexOf(user);
      if(i != -1) {
         members.removeElementAt(i);
         return true;
      } else {
         return false;
      }
   }
   public void broadcastCoded(int codeIndex, String arg) {
      for(int i = 0; i < members.size(); i++) ((ClientHandler)members.elementAt(i)).sendCoded(codeIndex, arg);
   }
   public void broadcast(String str) {
      for(int i = 0; i < members.size(); i++) ((ClientHandler)members.elementAt(i)).sendLine(str);
   }
   public void flushAll() {
      for(int i=0;i<members.size();i++) ((ClientHandler)members.elementAt(i)).flushOutput();
   }
   public boolean hasMember(String u) {
      for(int i = 0; i < members.size(); i++) if(((ClientHandler)members.elementAt(i)).getUserName().equals(u)) return true;
      return false;
   }
   public ClientHandler getMember(String u) {
      for(int i = 0; i < members.size(); i++) {
         if(((ClientHandler)members.elementAt(i)).getUserName().equals(u)) {
            return (ClientHandler)members.elementAt(i);
         }
      }
      return null;
   }
   public void removeDead() {
      for(int i = 0; i < members.size(); i++) {
         if(!((ClientHandler)members.elementAt(i)).isAlive()) {
            members.removeElementAt(i);
            // Stepping back keeps the element that shifted into slot i from being skipped.
            i--;
         }
      }
   }
   /**
    * now is compared in milliseconds with each member's last activity; in mode 0 every member is
    * checked.
    */
   public void checkTimeouts(long now,Date now2) {
      for(int i=0;i<members.size();i++) {
         ClientHandler member = (ClientHandler)members.elementAt(i);
         // idle for more than six minutes
         boolean expired = (now-member.getLastActivity())>1000L*60L*6L;
         if(mode==0) {
            if(expired) {
               try {
                  removeMemberSilently(member);
                  // The member has left the list, so the index steps back to reach the one that
                  // moved into its slot.
                  i--;
                  member.socket.close();
               } catch(Exception ex) {
                  System.out.println(decodeText("")+ex);
               }
            }
            // members with an empty room name are terminated after two idle minutes
            expired = member.getRoomName().equals("") && ((now - member.getLastActivity()) > 1000L*60L*2L);
         }
         // This path sends the member a message, logs its address and closes its socket, but does
         // not remove it from the list. In mode 0 it applies to empty-room members idle over
         // 120000 ms.
         if(expired) {
            try {
               member.sendRaw(decodeText(""));
               String log = ""+member.getAddressText();
               System.out.println(decodeText("")+log);
               member.socket.close();
            } catch(IOException ex) {
               System.out.println(decodeText("")+ex);
            }
         }
         if(mode!=0) break;
      }
   }
/**
 * XORs each character with one of five constants chosen by its index modulo 5, so the length never
 * changes and applying it twice returns the input.
 */
private static String decodeText(String text) {
  char[] chars = text.toCharArray();
  int len = chars.length;
  for(int i=0;i<len;i++) {
    char c = chars[i];
    int d = c ^ (i % 5 == 0 ? 41 : (i % 5 == 1 ? 80 : (i % 5 == 2 ? 108 : (i % 5 == 3 ? 2 : 57))));
    chars[i] = (char) d;
  }
  return new String(chars);
}
}
