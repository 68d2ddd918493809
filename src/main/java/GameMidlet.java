/*
 * Runs a game's main loop on its own thread and ties it to the MIDlet lifecycle. The first
 * startApp starts a GameCanvas thread, and later calls go to resumeGame, which starts this
 * object's run loop if it is not yet initialized or flags a resume otherwise. On its first
 * successful pass, run loads the config resource, probes the available languages, picks the
 * default one, reads the width table and calls handleEvent(2). Each later pass measures elapsed
 * time, smooths it over eight frames and passes it to the abstract update. pauseApp, resumeGame
 * and destroyApp talk to the loop only through the paused, resumeRequested and finished flags.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable
{
    /**
     * Time of the previous tick, used to compute each frame's delta; resumeGame resets it so the
     * time spent paused is not fed into the first delta after a resume.
     */
    private long lastTickTime;
    private int sampleIndex;
    /**
     * Ring buffer of the last eight raw frame deltas; sampleIndex is the slot written next.
     */
    private int[] frameTimes;
    /**
     * Sum of the eight buffered deltas, each capped at 500, so timeBudget >> 3 is the smoothed
     * delta passed to update.
     */
    private int timeBudget;
    private boolean initialized;
    /**
     * Written from destroyApp and read by the game thread, hence volatile; once true, the loop
     * ends after its current pass.
     */
    public volatile boolean finished;
    /**
     * True when destroyApp was unconditional, in which case run skips its own shutdown steps
     * because destroyApp has already done them.
     */
    private boolean forcedDestroy;
    private boolean paused;
    /**
     * Set by resumeGame and consumed at the start of the next pass, so handleEvent(1) and the
     * unpausing happen on the game thread.
     */
    private boolean resumeRequested;
    
    static GameMidlet instance;
    private static Thread gameThread;

    /**
     * True until the first timed pass ends; that pass skips the link prompt timeout check.
     */
    static boolean firstFrame;

	
	public void run() {
    	do {
    		try {
	            if(!(initialized))
	            {
	                // Eight slots, matching the & 7 wrap in the timing code.
	                frameTimes = new int[8];
	                resetTiming();
	                firstFrame = true;
	                
	                // Resource "p" holds (1-based id, UTF text) pairs until end of stream
	                byte configId;
	    	    	Strings.config = new String[15];
	    	    	try
	    	    	{
	    	            // The loop below ends only through an exception, normally EOFException,
	    	            // which the outer catch swallows; an id of 0 or above 15 also throws and
	    	            // stops loading at that entry.
	    	            DataInputStream dataInputStream = new DataInputStream( Strings.resourceOwner.getClass().getResourceAsStream("p") );
	    	            try
	    	            {
	    	                while (true)
	    	                {
	    	                    configId = dataInputStream.readByte();
	    	                    Strings.config[configId - 1] = dataInputStream.readUTF();
	    	                }
	    	            }
	    	            finally
	    	            {
	    	                dataInputStream.close();
	    	            }
	    	    	}
	    	    	catch(Exception e) {}
	    	    	
	    	    	Strings.commands = new Hashtable();
	    	    	Strings.stringCache = new Hashtable();
	    	    	int langCount = 0;
	    	    	Vector languages = new Vector();
	    	    	String langCode = null;
	    	    	// Probe languages until one has no entry 1
	            	do {
	            		Strings.selectLanguage(langCount);
	            		langCode = Strings.readEntry(1);
		            	if(langCode != null) {
		            		// Each language found adds three strings, entries 0, 1 and 70, so the
		            		// vector ends up holding 3 * langCount items.
		            		languages.addElement(Strings.readEntry(0));
		            		languages.addElement(langCode);
		            		languages.addElement(Strings.readEntry(70));
		            		langCount++;
		            	}
	            	} while(langCode != null);

	    	    	// Triples are unpacked in order: for two languages, vector items 0 to 5 go to
	    	    	// table[0][0], codes[0], table[0][1], table[1][0], codes[1], table[1][1].
	    	    	Strings.languageTable = new String[langCount][2];
	    	    	Strings.languageCodes = new String[langCount];
	    	    	int defaultLanguage = 0;
	    	    	int langCounter = 0;
	    	    	for(int a = 0; a < langCount; a++)
	    	    	{
	                	Strings.languageTable[a][0]                                     = (String) languages.elementAt(langCounter++);
	                	Strings.languageCodes[a]                                        = (String) languages.elementAt(langCounter++);
	                	// The language named like config[6] becomes the default. If none matches,
	                	// index 0 is used; if several match, the last one wins.
	                	if(Strings.languageCodes[a].equals(Strings.config[6])) {
	                		defaultLanguage = a;
	    	    		}
	                	Strings.languageTable[a][1]                                     = (String) languages.elementAt(langCounter++);
	    	    	}
	    	    	
	    	    	// Selecting the default again is needed because the probe loop left the last,
	    	    	// missing index selected.
	    	    	Strings.selectLanguage(defaultLanguage);

	    	    	Strings.widthTable = new Hashtable();
	    	    	try
	    	    	{
	    	    		// Each record is a UTF letter string, an int language and an int width
	    	    		// value, keyed as letters plus language, so letters "abc" with language 2
	    	    		// give the key "abc2".
	    	    		DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(Strings.readResource(327926)));
	    	            try
	    	            {
	    	                while (true)
	    	                {
	    	                    String widthLetters = dataInputStream.readUTF();
	    	                    // "void" marks that no width table is used
	    	                    if ("void".equals(widthLetters))
	    	                    {
	    	                        Strings.widthTable = null;
	    	                        break;
	    	                    }
	    	                    int language = dataInputStream.readInt();
	    	                    int widths = dataInputStream.readInt();
	    	                    Strings.widthTable.put(widthLetters + language, new Integer(widths));
	    	                }
	    	            }
	    	            catch (EOFException e)
	    	            {
	    	            }
	    	            // Reached only after EOFException ends the loop or the marker breaks it;
	    	            // any other exception skips the close and is caught below.
	    	            dataInputStream.close();
	    	    	}
	    	    	catch (Exception e) {}

	    	    	Strings.fontCache = new Hashtable();

	                Strings.selectedLanguage = -1;
	                Strings.selectedCountry = -1;
	                
	                Strings.softKeyFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	                // initialized is set only after handleEvent succeeds. If anything above throws,
	                // the whole initialization reruns on the next pass.
	                handleEvent(2);

	                initialized = true;
	            }
	            else if(resumeRequested)
	            {
	                handleEvent(1);
	                paused = false;
	                resumeRequested = false;
	                Strings.flush();
	            }

	            if(!paused && !finished)
	            {
	                int delta;
	                long absoluteTicks = GameCanvas.currentTime();
	                delta = (int) (absoluteTicks - lastTickTime);
	                lastTickTime = absoluteTicks;
	                // Rolling sum of the last 8 frame times, each capped at 500 ms
	                timeBudget -= Math.min(frameTimes[sampleIndex], 500);
	                timeBudget += Math.min(delta, 500);
	                frameTimes[sampleIndex] = delta;
	                // & 7 wraps slot 7 back to 0, which works only because the buffer length is a
	                // power of two.
	                sampleIndex = (sampleIndex + 1) & (8 - 1);
	                // Example: with all slots seeded at 40 the budget is 320; a 600 ms frame
	                // replaces a 40 with min(600, 500) = 500, giving 780 and a smoothed delta of
	                // 780 >> 3 = 97.
	                delta = timeBudget >> 3;
	                if (!firstFrame)
	                {
	                    LinkPrompt linkPrompt = Strings.getLinkPrompt();
	                    // The link timeout is charged with the raw, uncapped last frame time, not
	                    // the smoothed delta.
	                    int lastFrameTimeMsec = getLastFrameTime();

	                    if (linkPrompt.linkOpened && linkPrompt.timeoutMs != 0)
	                    {
	                        linkPrompt.pendingCount += lastFrameTimeMsec;
	                        if (linkPrompt.pendingCount > linkPrompt.timeoutMs)
	                        {
	                            // Once pendingCount passes timeoutMs, the prompt is moved to
	                            // screen 1 and closed, and handleEvent(5) is sent.
	                            linkPrompt.screenIndex = 1;
	                            linkPrompt.linkOpened = false;
	                            instance.handleEvent(5);
	                        }
	                    }
	                }
	                firstFrame = false;
		    	    update(delta);
		    	    Strings.flush();
	            }

	            // Sleeping 1 ms on every pass, paused or not, yields the CPU to other threads.
	            Thread.sleep(1);
            }
            catch(java.lang.Exception e) {
            }
    	} while(!finished);
    	
        // Unless destroyApp was unconditional, the game thread does its own shutdown here: it
        // saves, closes storage, sends handleEvent(3) and then calls notifyDestroyed.
        if (finished && !forcedDestroy)
        {
            Strings.saveSettings();
            Strings.closeStorage();
            handleEvent(3);
            notifyDestroyed();
        }
    }


	/**
	 * Settings are saved before finished is set. With unconditional true, this waits for the game
	 * thread to leave its loop.
	 */
	public void destroyApp(boolean unconditional) {
        Strings.saveSettings();
        Strings.closeStorage();
        forcedDestroy = unconditional;
        finished = true;
        if (forcedDestroy)
        {
            handleEvent(3);
            try
            {
                if (gameThread != null)
                {
                    gameThread.join();
                    gameThread = null;
                }
            }
            catch (Exception e)
            {
            }
        }
	}

	public void pauseApp() {
        // The paused guard makes repeated pauseApp calls do nothing until a resume clears the flag
        // on the game thread.
        if (!paused)
        {
            if (Strings.musicPlayer != null)
            {
                try
                {
                    // A failure stopping the player is ignored so that settings are still saved.
                    Strings.musicPlayer.stop();
                }
                catch (Exception e)
                {
                }
            }
            Strings.saveSettings();
            handleEvent(0);
            paused = true;
        }
	}

	public void startApp() {
		// startCount is static, so only the first startApp creates the canvas thread, and every
		// later call resumes instead.
		if(startCount == 0) {
			
			GameCanvas canvas = new GameCanvas(this);
			new Thread(canvas).start();
	        startCount++;
	        
		} else {
			resumeGame();
		}
	}

	public abstract void paint(Graphics g);

	public abstract void update(int deltaInMilliseconds);
	
	public abstract void handleKey(int key, int type);
	
	public abstract void handleEvent(int event);
	
	public Menu createScreen() {
		return new Menu();
	}

	/**
	 * Seeds all eight slots with 1000 / 25 = 40 ms, so the budget starts at 320 and early smoothed
	 * deltas stay near 40 instead of being dragged down by empty slots.
	 */
	public final void resetTiming() {
		lastTickTime = GameCanvas.currentTime();
		
		int numFrames = 8;
		sampleIndex = 0;
		for(int i = 0; i < numFrames; i++) {
			frameTimes[ i ] = 1000 / 25;
		}
		timeBudget = numFrames * 1000 / 25;
	}
	
	/**
	 * Returns the raw, uncapped delta written most recently, which sits in the slot just before
	 * sampleIndex, wrapping from 0 to 7.
	 */
	public final int getLastFrameTime() {
		int lastIndex = sampleIndex - 1;
		if(lastIndex < 0) lastIndex = 7;
		return frameTimes[lastIndex];
	}

	public static void showScreen(Displayable newScreen) {
		Display.getDisplay(instance).setCurrent(newScreen);
	}

	/**
	 * Returns false only when platformRequest throws; when it returns true, the MIDlet has to exit
	 * first, so destroyApp(false) lets the game thread run its normal shutdown.
	 */
	public static boolean openUrl(String url) {
		boolean result = true;
    	try
    	{
            if(instance.platformRequest(url))
            {
            	instance.destroyApp(false);
            }
    	}
    	catch (Exception e)
    	{
    		result = false;
    	}

    	return(result);
	}

    /**
     * Before initialization, this starts the game thread at most once, guarded by gameThread being
     * null; after it, this only marks a resume for the loop to pick up.
     */
    public final void resumeGame()
    {
        if (initialized)
        {
            lastTickTime = System.currentTimeMillis();
            resumeRequested = true;
        }
        else
        {
            if (gameThread == null)
            {
                gameThread = new Thread(this);
                gameThread.start();
            }
        }
    }


    private static int startCount = 0;
}
