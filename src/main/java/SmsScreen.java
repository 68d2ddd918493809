/*
 * Runs a static, step-driven flow that asks for a phone number and sends smsText as a text message
 * through the Wireless Messaging API. handleInput is polled with the frame delta, and step selects
 * which of six screens is shown. At step 1, a MIDP Form with a number field takes over the
 * display, and commandAction moves the step on from there. The method returns 0 while the flow
 * runs, 1 after a successful send, and 2 when the user cancels or the send fails; any ending
 * clears all static state.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsScreen implements Runnable, CommandListener 
{
    private static	Menu[]             screens;
    static			Menu 	           currentScreen;
    private static  String             phoneNumber;
    static			String             smsText;
    static			String             menuTitle;
    /**
     * Current stage: 0 intro, 1 number entry, 2 sending, 3 sent, 4 failed, 5 empty number, -1
     * cancelled on the form. screens is indexed by it.
     */
    private static  int                step            =   0;
    private static  Form               form;
    private static	TextField          phoneField;
    private static  Command            okCommand;
    private static  Command            cancelCommand;
    private static  SmsScreen          listener;
    private static  MessageConnection  conn;

    public static int handleInput( int delta )
    {
	GameMidlet.firstFrame = true;
        int outcome = 0;
        
        // commandAction sets -1 when the form is left by any command other than OK.
        if( step == -1 )
        {
            resetState();
            return 2;
        }
        
        if( screens == null )
            buildScreens();

        // When a step's screen is not showing yet, this call only shows it; the step's work
        // happens on a later call.
        if( currentScreen == null || currentScreen != screens[ step ] )
        {
            if( step == 1 )
            {
	        // The form is built only when coming from another screen. Clearing currentScreen makes
	        // later calls at step 1 do nothing until commandAction changes the step.
	        if( currentScreen != null )
	        {
	            currentScreen = null;
	            Strings.clearSoftKeys();
	            Strings.setEnabled( false );

	            // Up to 15 characters with the MIDP PHONENUMBER constraint. The OK command is a
	            // SCREEN command and cancel is a BACK command.
	            phoneField	=  new TextField( Strings.getString( 99 ), "", 15, TextField.PHONENUMBER);
	            form		=  new Form( Strings.getString( 100 ) );

	            form.append( phoneField	);
	            form.append( smsText 	);
	            okCommand = new Command( Strings.getString( 89 ), Command.SCREEN, 0 );
	            form.addCommand( okCommand );
	            cancelCommand = new Command( Strings.getString( 81 ), Command.BACK, 0 );

	            form.addCommand( cancelCommand );
	            if( listener == null )
	                listener = new SmsScreen();
	            form.setCommandListener( listener );
	            GameMidlet.showScreen( form );

	        }
            }
            else
            {
                currentScreen = screens[ step ];
                currentScreen.show();
            }
            
        }
        else
        {
            // Reached on the call after screen 2 was shown, so its text stays up while the message
            // is sent on this call's thread.
            if( step == 2 )
            {
                try
                {
                    phoneNumber	=	phoneField.getString();
                    // An empty or null number goes to step 5 without opening a connection; a
                    // successful send goes to 3 and any exception goes to 4.
                    if( phoneNumber != null && !phoneNumber.equals( "" ) )
                    {
                        Strings.stopMusic();
                        conn 				= (MessageConnection)Connector.open( "sms://" + phoneNumber );
                        TextMessage message = (TextMessage)conn.newMessage( "text" );
                        message.setAddress( "sms://" + phoneNumber);
                        message.setPayloadText( smsText);
                        conn.send( message );
                        step = 3;
                    }
                    else
                    {
                        step = 5;
                    }
                    
                }
                catch( Exception e )
                {
                    step   = 4;
                }
                finally
                {
                    // Closing is attempted after every outcome, and any exception from it is
                    // ignored.
                    try
                    {
                        conn.close();
                        conn = null;
                    }
                    catch( Exception _ex )
                    {
                    }
                }
            }
            else
            {
                int result[];
	        if( ( result = currentScreen.update( delta ) ) != null )
	        {
	            // On the intro, command 5 cancels with 2 and any other command moves to number
	            // entry.
	            if( step == 0 )
	            {
	                if( result[ 1 ] == 5 )
	                    outcome = 2;
	                else
	                    step  = 1;
	            }
	            if( step == 3 )
	                outcome = 1;
	            if( step == 4 )
	                outcome = 2;
	            // After the empty-number notice the flow returns to step 1, which rebuilds the
	            // form because currentScreen still points at screen 5.
	            if( step  == 5 )
	            {
	                step  = 1;
	            }
	        }
            }
        }
        if( outcome != 0 )
            resetState( );
        return outcome;
    }

    /**
     * Builds one screen per step. Index 1 has no text or commands because step 1 shows the Form
     * instead, and index 2 has no commands, so it cannot be left while sending.
     */
    public static void  buildScreens()
    {
        // A caller may set menuTitle before the first call; otherwise string 98 is used.
        if( menuTitle == null )
        {
            menuTitle = Strings.getString( 98 );
        }
        screens   =   new Menu[ 6 ];
        for( int i = 0; i < 6; i++ )
        {
            String text = null;
            int leftCommand = -1;
            int rightCommand= -1;
            if( i == 0 )
            {
                text	=	menuTitle;
                leftCommand 	=	 1;
                rightCommand	=	 5;
            }
            if( i == 2 )
                text 	=	Strings.getString( 101 );
            if( i == 3 )
            {
                text 	=	Strings.getString( 102 );
                leftCommand 	= 1;
            }
            if( i == 4 )
            {
                text 	=	Strings.getString( 104 );
                leftCommand 	=	1;
            }
            if( i == 5 )
            {
                text 	=	 Strings.getString( 103 );
                leftCommand 	=	 1;
            }
            screens[ i ] = GameMidlet.instance.createScreen();
            screens[ i ].init( 1, 1, 0 );
            screens[ i ].setTitle( Strings.getString( 100 ) );
            screens[ i ].addItem( 0, 1, text, (Image[]) null, 0 );
            screens[ i ].setSize( Strings.getWidth(), Strings.canvas.getHeight() );
            if( leftCommand != -1 )
                screens[ i ].setOption( leftCommand, 0 );
            if( rightCommand != -1 )
                screens[ i ].setOption( rightCommand, 1 );
        }
    }

    /**
     * This also clears smsText and menuTitle, so a caller has to set smsText again before the next
     * run.
     */
    private static void resetState()
    {
        Strings.clearSoftKeys();
        step  	  = 	0;
        screens   =   null;
        currentScreen = null;
        smsText       = null;
        menuTitle	  = null;
        okCommand	  = null;
        cancelCommand = null;

        form	   = null;
        phoneField = null;
        listener   = null;
    } 

    public final void commandAction( Command com, Displayable dis )
    {
	// Commands take effect only at the form step; the next handleInput call picks up the new step.
	if( step == 1 )
	{
	    if( com	==	okCommand )
	    {
	        step = 2;
	    }
	    else
	    {
	        step = -1;
	    }
	    // Re-enables Strings, which step 1 disabled before showing the form.
	    Strings.setEnabled( true );
	}
    }

    public final void run() 
    {
    }
}
