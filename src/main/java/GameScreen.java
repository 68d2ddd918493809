import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static state (score, dif, dialog sprites, title, loG) is shared by every instance, so it
 * outlives a single game.
 */
public abstract class GameScreen
{

    public	static	int[]				COLORS					=	{ 15773712, 5607491, 14183187, 14406684, 6990282, 11354692, 8816652, 7234229 };
    
    public	
    static		int					defaultValue			=  -1000;
	
    public	
                int				state;

    private	static	Random              rand					= new Random();

    public          byte[]				dataToSave				= Strings.loadRecord( "GAME_SAVE" );
    public			byte[]				musicData				= Strings.loadRecord( "GAME_SETS" );
    
    int         frameCount;
    
    static	Sprite[]				activeFrameSprites;
    static	Sprite[]				frameSprites;
    private		int							primaryCount;
    private		int							secondaryCount;
    
    public		static	int							dif                      = 0;
    public             boolean					musicEnabled;
    boolean					active;
    
    static	int							score                    = 0;
    public            	Menu						menu;
    static	int							dlgSt;
    static	Sprite						yesBtnSpr;
    static  Sprite						noBtnSpr;

    public static int rand()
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
    public static void drawSelectorBox( Graphics g, int x, int y, int w, int h, int type )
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

        // Restores the full-area clip that drawBackground also uses, so later drawing is not
        // limited to the frame.
        g.setClip( 0, 0, Strings.getWidth(), Strings.font.getHeight() );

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

    public final void  saveMusic()
    {
        if( GameCanvas.isLicenseValid() )
            return;
        
        if( !DCCafeKakuro.demoMode )
            Strings.saveRecord( "GAME_SAVE", dataToSave );
        
        Strings.saveRecord( "GAME_SETS", musicData );
    }

    public abstract void	loadGame(final int[] data);

    public abstract void onKeyPressed( final int key );
    public abstract void onKeyReleased( final int key );

    public abstract int		getStaticTile(final int pos);
    public abstract int		getUserTile( final int pos );

    /**
     * State 3 reports a fixed 25, state 1 asks the subclass, and every other state reports 0.
     */
    public final int getProgress()
    {
        if( state == 3 )
            return 25;
        
        if( state == 1 )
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

    public abstract void	onSelectMenuItem( Menu menu2, int i );

    public abstract void	showMenu( Menu menu2, int i );

    public abstract void	getData(final int[] data);

    static GameScreen  loG;
    
    /**
     * Created on the first call; every later call returns the same Board.
     */
    public static GameScreen getInstance()
    {
        if( loG == null )
            loG = new Board();
        return loG;
    }

    public void drawBackground( Graphics g)
    {
        if(GameCanvas.isDemoExpired())
            return;
        Menu.drawBox( g, 0, 0, Strings.getWidth(), Strings.font.getHeight(), 11890982, 9913351, 4 );
    }

    public abstract int getTileStaticW();

    public abstract int getTileStaticH();
    
    public GameScreen()
    {
        state = 1;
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
        menu.setPadding( 0, 20, 0 );
        menu.setTitle( Strings.getString( 120 ) );

        menu.addText( 0, 0, Strings.getString( 111 ), (Image[]) null, 100 );
        
        // Lets the subclass add its items before the commands are set and the menu is laid out.
        onSelectMenuItem( menu, 7 );
        
        menu.setCommand( 0, 0 );
        menu.setCommand( 13, 1 );
        GameCanvas.setMenu( menu );
        menu.layout( GameCanvas.screenWidth, GameCanvas.screenHeight  );
    }

    public abstract void onSetTile(final int pos, final int val, final int mem);

    public void setMusic( boolean flag )
    {
        if( GameCanvas.isLicenseValid() )
        {
            return;
        }
        
        // The flag is stored and acted on only in state 4; in other states only the alert below
        // can happen.
        if( state	== 4 )
        {
            musicEnabled = flag;
            if( musicEnabled )
            {
                menu.show();
            }
            else
            {
                Strings.clearSettings();
                Strings.setting( 9, 0 );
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
     * A positive i in the primary or secondary counter builds up until takeCount reads it; calls
     * are ignored once the demo has expired.
     */
    public final void setWorking( int i,  boolean flag )
    {
    	if( GameCanvas.isDemoExpired() )
            return;
        
        if( flag )
        	this.primaryCount += i;
        else
        	this.secondaryCount += i;
    }

    // Returns the selected counter and resets it to zero
    public final int takeCount( boolean primary )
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
        
    	state	=   1;
        loadTitle();
    }
    
    public void startDlg( int i, boolean flag )
    {
        
        // When flag is false, dlgSt keeps its earlier value and the button sprites are not loaded.
        if( flag )
        {
            dlgSt = state;
            if( yesBtnSpr == null )
                    yesBtnSpr  = new Sprite( Sprite.loadImage( 65618 ), false );
            
            if( noBtnSpr == null )
                    noBtnSpr  = new Sprite( Sprite.loadImage( 65620 ), false );
        }
        state = 5;
        GameScreen.dif  =   i;
        Strings.clearSettings();
        Strings.setting( 10, 0 );	Strings.setting( 12, 0 );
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
    	// dif is passed as the level with the change, not the total.
    	score    +=   scr;
    	onScoreChanged( dif, scr );
    }

    public	static	void loadTitle()
    {
	    title   =  Strings.getString( 208 );
    }

    public static int getTitleWidth()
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
}
