/*
 * Buffers log lines in memory and writes them to a file from a background thread that wakes every
 * 200 ms. addLine holds at most 100 pending lines and drops the oldest when full; run drains the
 * buffer, flushing after each line. Both methods synchronize on this object, and the wait releases
 * the monitor so lines can be added between wakes. The file name is the base name, a formatted
 * current date and a fixed suffix; past 10,000,000 bytes output moves to that name with a rising
 * number appended. When Channel.mode is nonzero at thread start, the loop only flushes.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class LogWriter extends Thread {
	// XOR-decodes an obfuscated string literal with a repeating five-value key
	private static String decodeText(String s)
	{
		char ch[] = s.toCharArray();
		int l = ch.length;
		for (int i = 0; i < l; i++)
		{
			char k = '\0';
			switch(i % 5)
			{
			case 0:
				k = '\006';
				break;

			case 1:
				k = '\033';
				break;

			case 2:
				k = '^';
				break;

			case 3:
				k = 'l';
				break;

			default:
				k = '\022';
				break;
			}
			ch[i] = (char)(ch[i] ^ k);
		}

		return new String(ch);
	}
		/**
		 * currentFile is the file writer is attached to; nextFile only holds the next rotation
		 * target.
		 */
		private File currentFile, nextFile;
		public PrintWriter writer;
        public String baseName = decodeText("");
        /**
         * rotationIndex counts rotations and becomes the number appended to the file name; ticks
         * counts wakes.
         */
        int checkCount, rotationIndex, ticks;
        private boolean opened;
        /**
         * Pending lines, oldest first, guarded by this object's monitor.
         */
        private Vector buffer;
        private SimpleDateFormat dateFormat = new SimpleDateFormat(decodeText("\177b'\025_K\177:"));
        static boolean debug = false;
        String[] entries;
        
        public synchronized void run()
        {
        	// Read once at thread start; later mode changes do not switch the loop's behavior.
        	boolean flag = Channel.mode != 0;
            rotationIndex = 0;
            ticks = 0;
            while (true) {
            	try
                {
                    wait(200L);
                    ticks++;
                }
                catch(Exception e)
                {
                    System.out.println(decodeText("") + e);
                }
            	try
                {
            		if (!flag)
            		{
            			if (currentFile.exists())
            			{
                            long l = currentFile.length();
                            // Three-way size comparison: 10,000,001 bytes gives 1 and rotates,
                            // while exactly 10,000,000 gives 0 and keeps writing.
                            int b = (l < 10000000L ? -1 : l == 10000000L ? 0 : 1);
                            if (b > 0)
                            {
                                // file too large: continue in a new numbered file
                                rotationIndex++;
                                // The number goes after the date and suffix, so after two
                                // rotations the name is baseName followed by "2".
                                nextFile = new File(baseName + rotationIndex);
                                writer.close();
                                currentFile = nextFile;
                                writer = new PrintWriter(new FileWriter(currentFile));
                                writer.println(decodeText(""));
                                // Skips draining on the rotation tick; buffered lines are written
                                // on the next wake.
                                continue;
                            }
                            try
                            {
                                int n = buffer.size();
                                // runs until the buffer is empty; elementAt then throws and the catch ends the loop
                                for(int i = 0; i < n; n++)
                                {
                                        writer.println((String)buffer.elementAt(0));
                                        buffer.removeElementAt(0); 
                                        writer.flush();
                                }
                            }
                            catch(Exception e)
                            {
                            }
                            continue;
            			}
            			// Reached only when currentFile does not exist: the file is created again
            			// and a header line is written.
            			if (writer != null)
            				writer.close();
            			writer = new PrintWriter(new FileWriter(currentFile));
            			writer.println(decodeText("")); 
            		}
                    writer.flush();
                }
                catch(Exception e)
                {
                    System.out.println(decodeText("") + e.toString());
                }
        	}
            
        }
        
        static void debugLog(String s)
        {
        	if(debug)
        		System.out.println(decodeText("")  + s );
        }

        /**
         * An empty name selects a default base name; the date is formatted once, so the name is
         * fixed for this writer's life. start() comes last so the thread sees the file, buffer and
         * writer already set up; an IOException while opening is only printed.
         */
        public LogWriter(String name)
        {
            System.out.println(decodeText(""));
            opened = false;
            if("".equals(name))
                baseName = decodeText("es?\030~i|");
            else
                baseName = name;
            baseName = baseName + "" + dateFormat.format(new Date()) + decodeText("(w1\013");
            currentFile = new File(baseName);
            buffer = new Vector(150, 50);
            try
            {
                    writer = new PrintWriter(new FileWriter(currentFile));
                    writer.println(decodeText(""));
                    addLine(decodeText("") + new Date());
            }
            catch(IOException e)
            {
                    System.out.println(decodeText("") + e );
            }
            start();
        }

        /**
         * Null lines are ignored. At 100 pending lines, element 0 is removed before appending, so
         * the size stays at 100; the initial capacity of 150 means the Vector never grows.
         */
        public synchronized void addLine(String s)
        {
            if(s == null)
                return;
            if(buffer.size() < 100)
            {
                buffer.addElement(s);
            } else
            {
                buffer.removeElementAt(0);
                buffer.addElement(s);
            }
        }
        
        
}
