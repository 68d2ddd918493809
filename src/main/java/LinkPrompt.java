/*
 * Shows one of three prompt screens built from configuration values 9 to 11 and a launch counter
 * kept in the "pc" record, and turns the player's choice into a result code. The constructor reads
 * the link and the limit and bumps the counter, and start picks the screen for a caller's case.
 * handleInput is called repeatedly: it builds the menus on first use, shows the chosen one, and
 * then feeds it keys until a command ends the prompt. Every ending resets screenIndex and drops
 * the menus, so the next use rebuilds them from the current counter.
 */
import javax.microedition.lcdui.Image;

public final class LinkPrompt implements Runnable
{

    /**
     * Index into menus: 0 before the launch limit is passed, 1 after it, and 2 when start(4) asks
     * for it.
     */
    int screenIndex    = 0;
    int pendingCount;
    /**
     * Milliseconds, taken from config value 10, which is given in seconds: "5" gives 5000.
     */
    int timeoutMs;
    boolean linkOpened;
    private int launchCount;
    private int launchLimit;
    private boolean showLink;
    private String linkUrl;
    boolean linkEnabled;
    private Image icons[];
    private Menu[] menus;
    Menu currentMenu;
    public LinkPrompt()
    {
        linkUrl 								= Strings.configValues[ 9 ];
        linkEnabled 							= linkUrl != null;
        // A missing value disables the prompt entirely, while the literal "nolink" keeps the
        // prompt but hides the link command and its texts.
        showLink 								= !"nolink".equals( linkUrl );
        String s;
        if( (  s = Strings.configValues[ 10 ] ) != null )
            timeoutMs = Integer.parseInt( s ) * 1000;
        String s1;
        if( ( s1 = Strings.configValues[ 11 ] ) != null )
        {
            launchLimit	 = Integer.parseInt( s1 );
            // With a limit of 0 the counter is neither read nor written, and launchCount stays 0.
            if( launchLimit != 0 )
            {
                byte[] data;
                if( ( data = Strings.loadRecord( "pc" ) ) != null )
                    launchCount = data[0];
                else
                    data = new byte[1];
                // The counter is incremented and saved on each construction in one signed byte, so
                // a count past 127 is read back negative. With a limit of 3, the fourth launch
                // stores 4 and selects screen 1.
                data[0] = (byte)( ++launchCount );
                Strings.saveRecord( "pc", data);
                if( launchCount > launchLimit )
                    screenIndex = 1;
            }
        }
    }

    public final boolean start( int i)
    {
        // Returns false when no link is configured or for any case other than 2 and 4, and true
        // when a screen was chosen.
        if( !linkEnabled )
            return false;
        if( i == 2 )
        {
            if( launchCount > launchLimit )
                screenIndex = 1;
            else
                screenIndex = 0;
            return true;
        }
        if( i == 4 )
        {
            linkOpened = false;
            screenIndex = 2;
            return true;
        } else
        {
            return false;
        }
    }

    public final int handleInput( int i)
    {
        byte byte0 = 0;
        if( !linkEnabled )
        {
            // 2 tells the caller that the prompt is skipped because no link is configured.
            return 2;
        }
        boolean flag = false;
        if( menus == null )
        {
            buildMenus();
        }
        // The first call after a screen change only shows the menu and returns 0; keys reach the
        // menu from the next call on.
        if( currentMenu != null && currentMenu == menus[ screenIndex ] )
        {
            int ai[];
            if( ( ai = currentMenu.handleKey( i ) ) != null )
            {
                // Command ids come from buildMenus. 1 and 5 mark the link step done and end with
                // 4; 24 opens the link and 6 quits, and both of these end with 3.
                if( ai[ 1 ] == 1 )
                {
                    linkOpened = true;
                    byte0 = 4;
                } else
                if( ai[ 1 ] == 24 )
                {
                    GameMidlet.openUrl( linkUrl );
                    flag = true;
                    byte0 = 3;
                } else
                if( ai[ 1 ] == 5 )
                {
                    linkOpened = true;
                    byte0 = 4;
                } else
                if( ai[ 1 ] == 6 )
                {
                    flag = true;
                    byte0 = 3;
                }
            }
        } else
        {
            currentMenu = menus[ screenIndex ];
            currentMenu.show();
        }
        // Any ending resets the screen to 0 and drops the menus, so the next run rebuilds them
        // with the current counter.
        if( byte0 != 0 )
        {
            screenIndex = 0;
            Strings.clearSettings();
            currentMenu = null;
            menus = null;
        }
        // Commands 24 and 6 then close the application; an exception from destroyApp is ignored
        // and 3 is still returned.
        if( flag )
            try
            {
                GameMidlet.instance.destroyApp( false );
            }
            catch( Exception _ex )
            {
            }
        return byte0;
    }

    public final void run()
    {
    }

    public final void buildMenus()
    {
        icons = (new Image[] {Strings.loadImage( 65560 )});
        String s1 = Strings.getString( 475 );

        String s2;
        if( launchLimit > 0 )
        {
            // In the source, \\n is a backslash followed by an n, joined into the text. The number
            // shown counts the launches left including this one: a limit of 5 and a count of 2
            // give 4.
            s1 = s1 + "\\n" + Strings.format( Strings.getString( 107 ),
                                                           new String[]
                                                               { "" + ( launchLimit - launchCount + 1 ) });
            if( launchCount > launchLimit )
                s2 = Strings.getString( 477 );
            else
                s2 = Strings.getString( 476 );
        } else
        {
            s2 = Strings.getString( 476 );
        }
        // Screen 1 uses s5 and screen 2 uses s6; without a link, both fall back to text 109.
        String s5;
        String s6;
        if( showLink )
        {
            Strings.registerItem( 24, 90, null, 0 );
            s5 = s2 + "\\n" + Strings.getString( 108 );
            s6 = Strings.getString( 479 );

        } else
        {
            s5 = s2 + "\\n" + Strings.getString( 109 );
            s6 = Strings.getString( 109 );
        }

        menus= new Menu[ 3];

        menus[0]=  GameMidlet.instance.createScreen( );
        menus[0].setPadding( 1, 2, 1);
        menus[0].setTitle( Strings.getString( 106 ) );
        menus[0].addText(  0, 1,null, icons, 0 );
        menus[0].addText( 1, 1, s1, (Image[]) null, 0 );
        menus[0].setCommand( 1, 0);

        menus[0].layout( Strings.getWidth(), Strings.font.getHeight() );

        menus[1]= GameMidlet.instance.createScreen();
        menus[1].setPadding( 1, 2, 1);
        menus[1].setTitle( Strings.getString( 106 ) );
        menus[1].addText( 0, 1, null, icons, 0 );
        menus[1].addText( 1, 1, s5, (Image[]) null, 0 );
        // Screen 1 always offers command 6, plus command 24 when the link is shown.
        if( showLink )
            menus[1].setCommand( 24, 0 );
        menus[1].setCommand( 6, 1 );
        menus[1].layout(  Strings.getWidth(),  Strings.font.getHeight() );

        menus[2]= GameMidlet.instance.createScreen();
        menus[2].setPadding( 1, 2, 1 );
        menus[2].setTitle( Strings.getString( 106 ) );
        menus[2].addText( 0, 1, null, icons, 0 );
        menus[2].addText( 1, 1, s6, (Image[]) null, 0 );
        if( showLink )
            menus[2].setCommand( 24, 0 );
        // After the limit, screen 2 offers only quitting (6) besides the link; before it, command
        // 5 lets the player go on.
        if( launchCount > launchLimit )
            menus[2].setCommand( 6, 1 );
        else
            menus[2].setCommand( 5, 1 );
        menus[2].layout( Strings.getWidth(), Strings.font.getHeight() );

    }
}
