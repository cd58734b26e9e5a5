/*
 * Runs a background thread that wakes every client.timeoutMillis milliseconds and uses the
 * Client's public flags, which other code also reads and writes, to drive startup and then a
 * periodic message. While client.ready is false, each cycle re-sends only the startup requests
 * whose answer flag is still unset, and it skips the periodic message. Once connected with the
 * MOTD, user list and room list received, it marks the client ready and lengthens the wait to
 * 30000 ms. If ChatPanel.instanceCount was nonzero when the thread began, the startup steps are
 * skipped entirely and only the code 160 message is sent each cycle.
 */
import java.util.Date;

class ClientHeartbeat extends Thread {

        Client client;
        Thread thread;

        /**
         * start() runs inside the constructor, so run may begin before the caller continues;
         * client must already be fully set up when passed in.
         */
        public ClientHeartbeat(Client client) {
                this.client = client;
                thread = new Thread(this, decodeText(""));
                start();
        }

        /**
         * Synchronized so that wait can be called on this object's monitor; timeoutMillis is
         * reread on every pass, so the 30000 set below takes effect on the next wait.
         */
        public synchronized void run() {
            // Read once at thread start; later changes to ChatPanel.instanceCount do not alter
            // which branch this loop takes.
            int instanceCount = ChatPanel.instanceCount;
    
            while(true)
            {
                try
                {
                    wait(client.timeoutMillis);
                }
                catch(InterruptedException e)
                {
                    // An interrupt is only printed; the loop has no exit, so interrupting does not
                    // stop the thread.
                    System.out.println(decodeText("") + e.toString());
                }
                if(instanceCount == 0)
                {
                    if(!client.ready)
                    {
                        // not ready yet: repeat the startup requests that are still outstanding
                        if(!client.connected)
                        {
                            client.printLine(decodeText(""));
                            // Login request, code 100, with fields joined by "|" in a fixed order;
                            // string concatenation turns any null field into the text "null". The
                            // same payload is then also sent through sendLine.
                            client.sendMessage(100, client.nickname + "|" + client.password + "|" + client.channel + "|" + client.clientFlags
                                + "|" + client.token + "|" + client.serverFlags + "|" + client.frameTitle);
                            client.sendLine(100, client.nickname + "|" + client.password + "|" + client.channel + "|" + client.clientFlags
                                + "|" + client.token + "|" + client.serverFlags + "|" + client.frameTitle);
                        }
                        if(client.connected && !client.motdReceived)
                        {
                            client.printLine(decodeText(""));
                            client.sendMessage(380, decodeText(""));
                        }
                        if(client.connected && !client.userListReceived)
                        {
                            client.printLine(decodeText(""));
                            client.sendMessage(200, client.channel);
                        }
                        if(client.connected && !client.roomListReceived)
                        {
                            client.printLine(decodeText(""));
                            client.sendMessage(300, "");
                        }
                        if(client.connected && !client.customized)
                        {
                            client.printLine(decodeText(""));
                            client.sendMessage(170, decodeText(""));
                        }
                        // customized is not part of this test, so once ready is set the code 170
                        // request is no longer retried.
                        if(client.connected && client.roomListReceived && client.userListReceived && client.motdReceived)
                        {
                            client.ready = true;
                            client.timeoutMillis = 30000;
                        }
                        // Skips the code 160 message for as long as the client is not ready.
                        continue;
                    }
                    client.printLine(decodeText("") + new Date());
                }
                // Reached on every cycle once ready, or on every cycle when instanceCount was
                // nonzero.
                client.sendMessage(160, decodeText(""));
            }
        }

        // XOR-decodes an obfuscated string literal with a repeating five-value key
        private static String decodeText(String s) {
            char ac[] = s.toCharArray();
            int i = ac.length;
            for(int j = 0; j < i; j++)
            {
                char c;
                switch(j % 5)
                {
                case 0: // '\0'
                    c = 'Y';
                    break;

                case 1: // '\001'
                    c = 'B';
                    break;

                case 2: // '\002'
                    c = 'u';
                    break;

                case 3: // '\003'
                    c = '\024';
                    break;

                default:
                    c = 'm';
                    break;
                }
                // Each char is XORed with the key entry at j % 5, so applying the method twice
                // returns the input.
                ac[j] = (char)(ac[j] ^ c);
            }

            return new String(ac);
        }

}
