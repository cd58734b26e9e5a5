import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;

// A test peer that speaks the chat protocol to the server as Client does.
class ProtocolClient {
    Socket socket;
    DataInputStream in;
    DataOutputStream out;

    ProtocolClient(int port) throws IOException {
        socket = new Socket("localhost", port);
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    static Properties settings(int port) {
        Properties p = new Properties();
        p.setProperty("port", String.valueOf(port));
        p.setProperty("rooms", "1,2,3");
        p.setProperty("room.1", "Lobby|1|Welcome|true");
        p.setProperty("room.2", "Games|2|Games talk|true");
        p.setProperty("room.3", "Music|3|Music talk|true");
        p.setProperty("defaultRoom", "Lobby");
        p.setProperty("infoTitle", "Title");
        p.setProperty("infoText", "Text");
        p.setProperty("status", "ready");
        p.setProperty("motd", "first\nsecond");
        return p;
    }

    // Sends the login twice, as a UTF record and as a text line.
    void login(String fields) throws IOException {
        send("100:" + fields);
        out.write(("100:" + fields + "\n").getBytes("UTF-8"));
        out.flush();
    }

    void send(String line) throws IOException {
        out.writeUTF(line);
        out.flush();
    }

    String read() throws IOException {
        return in.readUTF();
    }

    // Reads until a line starting with prefix arrives; fails on timeout or close.
    String expect(String prefix) throws IOException {
        while (true) {
            String line = read();
            if (line.startsWith(prefix)) {
                return line;
            }
        }
    }

    // True when the server closed the connection.
    boolean closed() throws IOException {
        try {
            while (true) {
                read();
            }
        } catch (java.io.EOFException e) {
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }
}
