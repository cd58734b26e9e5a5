import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

// The chat server: holds the rooms and the connections, answers the codes
// that ClientHandler hands on, and times out idle members. Its operator
// mutes, unmutes and sends notices from the console.
class ChatServer implements Runnable {
    Vector rooms = new Vector();
    Vector clients = new Vector();
    Hashtable passwords = new Hashtable();
    String defaultRoom;
    String infoTitle, infoText, status, motd;
    String authMode, dbDriver, dbUrl, dbUser, dbPassword;
    boolean loggingEnabled, replaceDuplicates;
    int clientCount;
    LogWriter logWriter;
    ServerAcceptThread acceptThread;

    ChatServer(Properties settings) {
        StringTokenizer names = new StringTokenizer(settings.getProperty("rooms", ""), ",");
        while (names.hasMoreTokens()) {
            StringTokenizer room = new StringTokenizer(settings.getProperty("room." + names.nextToken().trim()), "|");
            rooms.addElement(new Channel(this, room.nextToken(), Integer.parseInt(room.nextToken()), room.nextToken(),
                    Boolean.valueOf(room.nextToken()).booleanValue()));
        }
        defaultRoom = settings.getProperty("defaultRoom");
        infoTitle = settings.getProperty("infoTitle");
        infoText = settings.getProperty("infoText");
        status = settings.getProperty("status");
        motd = settings.getProperty("motd", "");
        authMode = settings.getProperty("authMode", "");
        dbDriver = settings.getProperty("dbDriver");
        dbUrl = settings.getProperty("dbUrl");
        dbUser = settings.getProperty("dbUser");
        dbPassword = settings.getProperty("dbPassword");
        loggingEnabled = Boolean.valueOf(settings.getProperty("logging")).booleanValue();
        replaceDuplicates = Boolean.valueOf(settings.getProperty("replaceDuplicates")).booleanValue();
        if (loggingEnabled) {
            logWriter = new LogWriter(settings.getProperty("logFile", ""));
        }
        acceptThread = new ServerAcceptThread(this, Integer.parseInt(settings.getProperty("port", "5347")));
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        InputStream in = args.length > 0 ? new FileInputStream(args[0]) : ChatServer.class.getResourceAsStream("/chatserver.properties");
        settings.load(in);
        in.close();
        ChatServer server = new ChatServer(settings);
        new Thread(server).start();
        while (server.acceptThread.isAlive()) {
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                return;
            }
            server.checkRooms();
        }
        System.exit(1);
    }

    // Reads the console until its input ends; the server keeps running.
    public void run() {
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line = console.readLine(); line != null; line = console.readLine()) {
                consoleCommand(line.trim());
            }
        } catch (IOException e) {
        }
    }

    // mute NICK, unmute NICK (350/360), notice TEXT (610 to every user).
    synchronized void consoleCommand(String line) {
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String argument = space < 0 ? "" : line.substring(space + 1).trim();
        ClientHandler user = findClient(argument);
        if (command.equals("notice")) {
            broadcastAll(610, argument);
        } else if (!command.equals("mute") && !command.equals("unmute")) {
            System.out.println("Unknown command: " + line + " (mute NICK, unmute NICK, notice TEXT)");
        } else if (user == null) {
            System.out.println(argument + " is not online");
        } else {
            user.setIgnored(command.equals("mute"));
            user.sendCoded(user.isIgnored() ? 350 : 360, "");
        }
    }

    synchronized void checkRooms() {
        for (int i = 0; i < rooms.size(); i++) {
            Channel room = (Channel)rooms.elementAt(i);
            room.checkTimeouts(System.currentTimeMillis(), new Date());
            room.removeDead();
        }
    }

    static void logError(Throwable e, String text) {
        System.err.println(new Date() + " " + text + e);
    }

    void log(String text) {
        System.out.println(new Date() + " " + text);
        if (logWriter != null) {
            logWriter.addLine(new Date() + " " + text);
        }
    }

    synchronized void addClient(Socket socket) {
        clients.addElement(new ClientHandler(this, socket));
        clientCount++;
    }

    String getStatus() {
        return status;
    }

    Channel findRoom(String name) {
        for (int i = 0; i < rooms.size(); i++) {
            if (((Channel)rooms.elementAt(i)).getName().equals(name)) {
                return (Channel)rooms.elementAt(i);
            }
        }
        return null;
    }

    Channel findRoomById(int id) {
        for (int i = 0; i < rooms.size(); i++) {
            if (((Channel)rooms.elementAt(i)).getLevel() == id) {
                return (Channel)rooms.elementAt(i);
            }
        }
        return null;
    }

    ClientHandler findClient(String name) {
        for (int i = 0; i < rooms.size(); i++) {
            ClientHandler client = ((Channel)rooms.elementAt(i)).getMember(name);
            if (client != null) {
                return client;
            }
        }
        return null;
    }

    static String entry(ClientHandler client) {
        return client.getUserName() + ">" + client.getRoomId();
    }

    // Takes a client out of its room, if the timeout check has not already,
    // and tells the room; a temporary room left empty is closed.
    synchronized void leaveRoom(ClientHandler client, int code) {
        Channel room = findRoom(client.getRoomName());
        if (room == null) {
            return;
        }
        room.removeMemberSilently(client);
        room.broadcastCoded(code, entry(client));
        if (!room.isPermanent() && room.getMemberCount() == 0) {
            rooms.removeElement(room);
            passwords.remove(room.getName());
            broadcastAll(320, room.getName());
        }
    }

    void broadcastAll(int code, String data) {
        for (int i = 0; i < rooms.size(); i++) {
            ((Channel)rooms.elementAt(i)).broadcastCoded(code, data);
        }
    }

    synchronized void removeClient(ClientHandler client) {
        if (!clients.removeElement(client)) {
            return;
        }
        clientCount--;
        leaveRoom(client, 240);
        try {
            client.socket.close();
        } catch (IOException e) {
        }
        log("disconnected " + client);
    }

    synchronized void kickClient(ClientHandler client) {
        log("kicked " + client);
        leaveRoom(client, 250);
        client.setRoomName("");
        removeClient(client);
    }

    synchronized void processMessage(ClientHandler client, int code, String data) {
        switch (code) {
            case 200:
                Channel room = findRoom(data);
                String names = room == null ? null : room.getMemberNames();
                client.sendCoded(200, names == null ? "" : names);
                break;
            case 260:
                ClientHandler user = findClient(data);
                client.sendCoded(900, user == null ? data + " is not online"
                        : data + " is in room " + user.getRoomName() + ", connected from " + user.getHostName());
                break;
            case 300:
                String list = "";
                for (int i = 0; i < rooms.size(); i++) {
                    list += (i > 0 ? "|" : "") + roomEntry((Channel)rooms.elementAt(i));
                }
                client.sendCoded(300, list);
                break;
            case 330:
                Channel info = findRoom(data);
                client.sendCoded(900, info == null ? data + " does not exist"
                        : info.getName() + ": " + info.getTopic() + " - " + info.getMemberCount() + " users: " + info.getNamesText());
                break;
            case 380:
                StringTokenizer lines = new StringTokenizer(motd, "\n");
                if (!lines.hasMoreTokens()) {
                    client.sendCoded(380, "");
                }
                while (lines.hasMoreTokens()) {
                    client.sendCoded(380, lines.nextToken());
                }
                break;
        }
    }

    static String roomEntry(Channel room) {
        return room.getName() + (room.isLocked() ? ">1" : ">0");
    }

    // Private messages: 410 recipients,comma,separated|text.
    synchronized void processRequest(ClientHandler client, int code, String data) {
        int separator = data.indexOf('|');
        if (code != 410 || separator < 0) {
            return;
        }
        StringTokenizer recipients = new StringTokenizer(data.substring(0, separator), ",");
        while (recipients.hasMoreTokens()) {
            String name = recipients.nextToken().trim();
            ClientHandler recipient = findClient(name);
            if (recipient == null) {
                client.sendCoded(420, "34|" + name);
            } else {
                recipient.sendCoded(420, "20|" + client.getUserName() + "|" + data.substring(separator + 1));
            }
        }
    }

    // Chat lines go to the sender's room; a line starting with / is a command,
    // of which /me sends an action as 450, which the room's clients may silence.
    // A muted user's commands are served, its other lines dropped.
    synchronized void processRoomRequest(ClientHandler client, int code, String data) {
        Channel room = findRoom(client.getRoomName());
        if (room == null || client.isIgnored() && !data.startsWith("/")) {
            return;
        }
        if (!data.startsWith("/")) {
            room.broadcast(entry(client) + "|" + data);
        } else if (data.startsWith("/join ")) {
            joinRoom(client, data.substring(6));
        } else if (data.startsWith("/newroom ")) {
            StringTokenizer fields = new StringTokenizer(data.substring(9), "|");
            if (!fields.hasMoreTokens()) {
                return;
            }
            String name = fields.nextToken();
            boolean locked = fields.countTokens() == 2 && fields.nextToken().equals("true");
            if (findRoom(name) != null) {
                client.sendCoded(420, "25");
                return;
            }
            Channel created = new Channel(this, name, rooms.size() + 1, "", false);
            created.setLocked(locked);
            if (locked) {
                passwords.put(name, fields.nextToken());
            }
            rooms.addElement(created);
            broadcastAll(310, roomEntry(created));
            client.sendCoded(420, "27");
            joinRoom(client, locked ? name + "|" + passwords.get(name) : name);
        } else if (data.startsWith("/who")) {
            for (int i = 0; i < rooms.size(); i++) {
                Channel each = (Channel)rooms.elementAt(i);
                client.sendCoded(900, each.getName() + ": " + each.getNamesText());
            }
        } else if (data.startsWith("/me ")) {
            room.broadcastCoded(450, client.getUserName() + ">: " + data.substring(4));
        } else {
            log(client + " " + data);
        }
    }

    void joinRoom(ClientHandler client, String request) {
        int separator = request.indexOf('|');
        String name = separator < 0 ? request : request.substring(0, separator);
        Channel room = findRoom(name);
        if (room == null || room.getName().equals(client.getRoomName())) {
            return;
        }
        if (room.isLocked() && (separator < 0 || !request.substring(separator + 1).equals(passwords.get(name)))) {
            client.sendCoded(420, separator < 0 ? "10" : "22");
            return;
        }
        room.addMember(client);
        leaveRoom(client, 240); // after joining, so the mover also hears the 320 of a room it closes
        client.setRoomName(name);
        client.sendCoded(340, name);
        room.broadcastCoded(220, entry(client));
        log(client.getUserName() + " joined " + name);
    }
}
