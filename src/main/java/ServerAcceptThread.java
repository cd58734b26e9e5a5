import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class ServerAcceptThread extends Thread
{
    ChatServer						server;
    protected ServerSocket			serverSocket = null;
	protected Socket 				clientSocket	= null;

	public ServerAcceptThread( ChatServer server, int serverPort ) 
	{
        this.server = server;
		try 
		{
			serverSocket = new ServerSocket(serverPort); 
		} 
		catch (java.io.IOException e) 
		{ 
			ChatServer.logError(e, decodeMessage(""));
			return;
		}

		this.server.log( decodeMessage("") + serverPort ); 

		this.start();
	}

	public void run()
	{
        int attempts = Channel.mode;
		while(true)
		{
		    try
		    {
        		try
        		{
        			while(true) 
        			{
        				clientSocket = serverSocket.accept();

                        if ( server.clientCount > 65000 )
                        {
                            System.out.println( decodeMessage("") );
                            clientSocket.close();
                            continue;
                        }

        				server.addClient( clientSocket );
        			}
        		}
        		catch (java.io.IOException e)
        		{
        			System.out.println( decodeMessage("") + e );
        			if( serverSocket.isClosed() )
        				return;
        		}
		    }
		    catch(Exception ex)
		    {
		        System.out.println( decodeMessage("") + ex );
		        
				if( ClientHandler.sharedFlag )
				{
					attempts++;
					Channel.mode = attempts;
				}
				
                return;
		    }
		}
	}
	
	// Reverses the per-position XOR applied to string literals
	private static String decodeMessage(String s)
    {
        char chars[] = s.toCharArray();
        int len = chars.length;
        for(int i = 0; i < len; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 72;
                break;
            case 1:
                key = 43;
                break;
            case 2:
                key = 120;
                break;
            case 3:
                key = 62;
                break;
            default:
                key = 93;
                break;
            }
            chars[i] ^= key;
        }

        return new String(chars);
    }

}
