import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static state (score, reviewPage, dialog sprites, title, instance) is shared by every instance, so it
 * outlives a single game.
 */
public abstract class GameScreen
{

    public	static	int[]				COLORS					=	{ 15773712, 5607491, 14183187, 14406684, 6990282, 11354692, 8816652, 7234229 };
    
    public	
    static		int					defaultValue			=  -1000;
	
    public	
                int				mode;

    private	static	Random              rand					= new Random();

    public          byte[]				dataToSave				= Strings.loadRecord( "GAME_SAVE" );
    public			byte[]				settingsData				= Strings.loadRecord( "GAME_SETS" );
    
    int         frameCount;
    
    static	Sprite[]				frameSprites;
    static	Sprite[]				activeFrameSprites;
    private		int							primaryCount;
    private		int							secondaryCount;
    
    public		static	int							reviewPage               = 0;
    public             boolean					menuActive;
    boolean					active;
    
    static	int							score                    = 0;
    public            	Menu						menu;
    static	int							previousMode;
    static	Sprite						yesBtnSpr;
    static  Sprite						noBtnSpr;

    public static int nextRandom()
    {
        // Clearing the top four bits keeps the result between 0 and 2^28-1, so callers can use it
        // with % without getting negative indices.
        return rand.nextInt() & 0xfffffff;
    }

    /**
     * Draws a frame around the w x h area at (x, y): sprites 6/7 are the top corners, 4/5 the
     * bottom corners, 2/3 the top/bottom edges, 1/0 the left/right edges. Any nonzero type uses
     * the active set. Bit 4 adds sprite 9 and bit 8 adds sprite 8 on the bottom edge, with bit 4
     * taking precedence.
     */
    public static void drawFrame( Graphics g, int x, int y, int w, int h, int type )
    {

        Sprite[] spr  = type != 0 ? activeFrameSprites : frameSprites;

        int x0 = x - spr[ 0 ].getWidth();
        int y0 = y - spr[ 2 ].getHeight();
        // Example: x=10, w=100, edge width 6 gives x0=4 and p=112, so the right-hand pieces start
        // at 116, just outside the area.
        int p  = w  + ( spr[ 0 ].getWidth()   << 1 );
        int t  = h  + ( spr[ 2 ].getHeight()  << 1 );

        spr[ 6 ].draw( g, x0, y0);
        spr[ 7 ].draw( g, x0 + p, y0);

        spr[ 4 ].draw( g, x0, y0  + t );
        spr[ 5 ].draw( g, x0+p, y0  + t );

        int xw0 = x0 + spr[ 6 ].getWidth();
        int xw1 = x0 + p - spr[ 7 ].getWidth();
        // The clip stops the last repeated edge tile from drawing over the corners; that tile may
        // be cut off.
        g.setClip( xw0, y0, xw1 - xw0, t );

        int i = xw0;
        while( i < xw1 )
        {
            spr[ 2 ].draw( g, i, y0);
            spr[ 3 ].draw( g, i, y0  + t );
            i+=spr[ 2 ].getWidth();
        }
        int yh0 = y0 + spr[ 6 ].getHeight();
        int yh1 = y0 + t - spr[ 4 ].getHeight();
        g.setClip( x0, yh0, p, yh1 - yh0 );
        i = yh0;
        while ( i  < yh1 )
        {
            spr[ 1 ].draw( g, x0, i);
            spr[ 0 ].draw( g, x0+p, i);
            i+=spr[ 1 ].getHeight();
        }

        // Restores the full-area clip that paintBackground also uses, so later drawing is not
        // limited to the frame.
        g.setClip( 0, 0, Strings.getWidth(), Strings.canvas.getHeight() );

        if( ( type & 4 ) ==  4 )
        {
            spr[ 9 ].draw( g, xw0 + 20, y0  + t );
        }
        else
        {
            if( ( type & 8 ) == 8 )
            {
                spr[ 8 ].draw( g, xw1 - 20, y0  + t );
            }
        }
    }

    public final void  save()
    {
        if( GameCanvas.isLicenseValid() )
            return;
        
        if( !DCCafeKakuro.demoMode )
            Strings.saveRecord( "GAME_SAVE", dataToSave );
        
        Strings.saveRecord( "GAME_SETS", settingsData );
    }

    public abstract void	loadGame(final int[] data);

    public abstract void onKeyPressed( final int key );
    public abstract void onKeyReleased( final int key );

    public abstract int		getStaticTile(final int pos);
    public abstract int		getUserTile( final int pos );

    /**
     * Mode 3 reports a fixed 25, mode 1 asks the subclass, and every other mode reports 0.
     */
    public final int getLoadSteps()
    {
        if( mode == 3 )
            return 25;
        
        if( mode == 1 )
            return computeProgress();
        else        
            return 0;
    }

    public abstract int	computeProgress();

    public abstract void	draw( Graphics g );

    public abstract void	drawHUD( Graphics g );

    public abstract void	onPointerPressed( final int x, final int y );
    
    public abstract void	onPointerReleased( final int x, final int y );

    public abstract void	reset();

    public abstract void	addMenuItems( Menu pauseMenu, int i );

    public abstract void	addOptionItems( Menu options, int index );

    public abstract void	getData(final int[] data);

    static GameScreen  instance;
    
    /**
     * Created on the first call; every later call returns the same Board.
     */
    public static GameScreen getInstance()
    {
        if( instance == null )
            instance = new Board();
        return instance;
    }

    public void paintBackground( Graphics g)
    {
        if(GameCanvas.isDemoExpired())
            return;
        Menu.fillGradient( g, 0, 0, Strings.getWidth(), Strings.canvas.getHeight(), 11890982, 9913351, 4 );
    }

    public abstract int getTileStaticW();

    public abstract int getTileStaticH();
    
    public GameScreen()
    {
        mode = 1;
        loadTitle();
    }
    
    public abstract void drawUser( Graphics g, int x );
    
    public abstract void onScoreChanged( int level, int delta );
    
    public abstract void update();

    public  void onStart()
    {
    }

    public void initMenu()
    {
        menu = new Menu();
        menu.init( 0, 20, 0 );
        menu.setTitle( Strings.getString( 120 ) );

        menu.addItem( 0, 0, Strings.getString( 111 ), (Image[]) null, 100 );
        
        // Lets the subclass add its items before the commands are set and the menu is laid out.
        addMenuItems( menu, 7 );
        
        menu.setOption( 0, 0 );
        menu.setOption( 13, 1 );
        GameCanvas.addFooterItems( menu );
        menu.setSize( GameCanvas.panelWidth, GameCanvas.panelHeight  );
    }

    public abstract void onSetTile(final int pos, final int digit, final int given);

    public void setMenuActive( boolean flag )
    {
        if( GameCanvas.isLicenseValid() )
        {
            return;
        }
        
        // The flag is stored and acted on only in mode 2 (play); in other modes only the alert below
        // can happen.
        if( mode	== 2 )
        {
            menuActive = flag;
            if( menuActive )
            {
                menu.show();
            }
            else
            {
                Strings.clearSoftKeys();
                Strings.setSoftKey( 9, 0 );
            }
        }
        if( flag )
        {
            Strings.playAlert();
        }
    }

    public final boolean hasData()
    {
    	if( dataToSave	!= null )
            return true;
        return false;
    }

    /**
     * Positive points in the primary or secondary counter build up until collectPoints reads them;
     * calls are ignored once the demo has expired.
     */
    public final void addPoints( int points,  boolean primary )
    {
    	if( GameCanvas.isDemoExpired() )
            return;
        
        if( primary )
        	this.primaryCount += points;
        else
        	this.secondaryCount += points;
    }

    // Returns the selected counter and resets it to zero
    public final int collectPoints( boolean primary )
    {
        // Here both counters keep their values.
        if( GameCanvas.isLicenseValid() )
            return 0;

        int value;
        if( primary )
        {
            value = this.primaryCount;
            this.primaryCount = 0;
        }
        else
        {
            value = this.secondaryCount;
            this.secondaryCount = 0;
        }
        return value;
    }

    public void restart()
    {
    	if( GameCanvas.isLicenseValid() )
    	{
            return;
    	}
        
    	mode	=   1;
        loadTitle();
    }
    
    public void showReviewPage( int i, boolean flag )
    {
        
        // When flag is false, previousMode keeps its earlier value and the button sprites are not loaded.
        if( flag )
        {
            previousMode = mode;
            if( yesBtnSpr == null )
                    yesBtnSpr  = new Sprite( Sprite.load( 65618 ), false );
            
            if( noBtnSpr == null )
                    noBtnSpr  = new Sprite( Sprite.load( 65620 ), false );
        }
        mode = 5;
        GameScreen.reviewPage  =   i;
        Strings.clearSoftKeys();
        Strings.setSoftKey( 10, 1 );	Strings.setSoftKey( 12, 0 );
    }

    // Blends two RGB colours; k is the percentage of the first colour
    public static int colorMix( int i, int j, int k )
    {
        // k=0..100 is turned into a weight out of 256. Red and blue are mixed in one multiply
        // because the 0xff00ff mask leaves room between them. Example: 0xff0000 and 0x0000ff at
        // k=50 give 0x7f007f. If k is above 100, the weights pass 256 and channels bleed into each
        // other.
        int x0 = ( k << 8 ) / 100;
        int x1 = 256 - x0;
        int rb = ( i & 0xff00ff ) * x0 + ( j & 0xff00ff ) * x1;
        return rb >> 8 & 0xff0000
        | ( i & 0xff00 ) * x0 + ( j & 0xff00 ) * x1 >> 8 & 0xff00
        | rb >> 8 & 0xff;
    }

    public void  setScore( final int scr)
    {
    	// reviewPage is passed as the level with the change, not the total.
    	score    +=   scr;
    	onScoreChanged( reviewPage, scr );
    }

    public	static	void loadTitle()
    {
	    title   =  Strings.getString( 208 );
    }

    public static int getFrameEdgeWidth()
    {
        return frameSprites[ 0 ].getWidth();
    }
    
    static String  title;
    
    // 24.8 fixed point to int, rounding toward zero
    public static final int fixedToInt( int i )
    {
        // Negating first makes the shift truncate toward zero: -384 (-1.5) gives -1, where -384 >>
        // 8 would give -2.
        if( i < 0 )
            return -( -i >> 8 );
        else
            return i >> 8;
    }

    /**
     * Example: 3 becomes 768. Values beyond about +/-2^23 overflow.
     */
    public static final int intToFixed( int i)
    {
        if( i < 0 )
            return -( -i << 8 );
        else
            return i << 8;
    }

    /**
     * Set by the board and read by DCCafeKakuro's state 9, which resets it to 0: in mode 2, 1 leaves
     * the board and 2 loads the result; in mode 4, 1 reloads the board and 2 scores the round.
     */
    public          int                 exitCode;

    /**
     * Set when the review pages (mode 5) are closed; DCCafeKakuro then returns to previousMode.
     */
    public          boolean             reviewClosed;

    public abstract void updatePlay( int delta );
    public abstract void updateResult( int delta );
    public abstract void updateReview( int delta );

    // One step of loading each tick of state 10: getLoadSteps() steps, mode 1 before play and
    // mode 3 before the result.
    public abstract void loadPlayStep( int step );
    public abstract void loadResultStep( int step );

    public abstract void paintPlay( Graphics g );
    public abstract void paintResult( Graphics g );
    public abstract void paintReview( Graphics g, int page );

    // type is DCCafeKakuro's event type: 0 a key press, 1 its repeat, 3 a soft-key command.
    public abstract void handlePlayKey( int type, int key );
    public abstract void handleResultKey( int type, int key );
    public abstract void handleReviewKey( int page, int type, int key );

    // A selection of the board's pause menu that DCCafeKakuro does not handle itself.
    public abstract void handleMenu( int[] selection );

    // A selection of the board's items in the options menu (see addOptionItems).
    public abstract void saveBoard( int[] selection );

    // -1 when there is no medal for the last round, 0 for trophy 20002, 1 for trophy 20001.
    public abstract int getMedal();

    // Text id for the daily message of the game screen, -1 for none.
    public abstract int getStatusTextId();

    public abstract void resume();
    public abstract void close();
    public abstract void release();
    public abstract void clearSave();
    public abstract void onResize();

    /**
     * Drops what depends on the language or board art (the dialog buttons, the title and the
     * pause menu's texts) so they are made again.
     */
    public static void unload()
    {
        yesBtnSpr = null;
        noBtnSpr = null;
        loadTitle();
        if( instance != null && instance.menu != null )
            instance.initMenu();
    }
}
