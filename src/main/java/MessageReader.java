import java.io.DataInputStream;
import java.io.IOException;

// Continuously reads messages from the server.
class MessageReader extends Thread {

  
  Client client;
  DataInputStream input = null;
  
  // Stores the client and stream and starts the thread.
  public MessageReader(Client paramClient, DataInputStream paramDataInputStream) {
    this.client = paramClient;
    this.input = paramDataInputStream;
    start();
  }
  
  // Continuously reads and handles messages from the server.
  public void run() {
    try {
      while (true) {
        String str = this.input.readUTF();
        if (str == null)
          return; 
        this.client.handleMessage(str);
      } 
    } catch (IOException iOException) {
      return;
    } 
  }
}
