import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Manages the communications between MIDlet and server.
 */
public final class ServerRequest implements Runnable {
	public ServerRequest(int requestType)	{
		this.requestType = requestType;
		this.connection = null;
		this.output = new DataOutputStream(output);
		this.input = new DataInputStream(input);
		resultCode = -1;
		finished = false;
		status = 1;

		// serverUrl is static, so it is built once and shared by every later request.
		if (serverUrl == null || serverUrl.equals("")) {
			String url = Strings.config[12];

			if (url != null) {
				// Starts just after the second-to-last dot. For example, a URL ending "a.b.c:80/"
				// gives "B.C" once the port is cut. With fewer than two dots the index is 0 and
				// the whole string is kept.
				int urlStart = url.lastIndexOf('.', url.lastIndexOf('.') - 1) + 1;
				String domain = url.substring(urlStart).toUpperCase();
				if (domain.indexOf(':') > -1) {
					domain = domain.substring(0, domain.indexOf(':'));
				}
				HttpExchange.cookieKey = domain;

				// connect appends the service file for the request type to this base.
				serverUrl = url + "services/adapter/" + "1011" + "/";
			}
		}
	}//end of method ServerRequest(int)

	/** Connects to the HTTP server */
	public final int connect() {
		// An expired demo returns 0, the same as success, and opens no connection.
		if (GameCanvas.isDemoExpired()) {
			return 0;
		}

		Hashtable params = new Hashtable();
		String loadingText = "";

		try {
			// requestType indexes both serviceFiles and loadingTexts, which have 19 entries each,
			// so it must be 0 to 18.
			connection = (HttpConnection)Connector.open(serverUrl + serviceFiles[requestType]);

			worker = new HttpExchange(connection, this.output, this.input);

			params.put("cid", new Integer(HttpExchange.versionCode));
			params.put("did", new Integer(HttpExchange.gameId));
			params.put("aid", new Integer(HttpExchange.appId));
			params.put("ver", GameMidlet.instance.getAppProperty("MIDlet-Version"));
			this.params = params;
			loadingText = Strings.getString(loadingTexts[requestType]);

			// Type 13 sent directly after type 0 keeps the loading text of type 0.
			if (requestType == 13 &&
			    lastType == 0) {
				loadingText = Strings.getString(loadingTexts[lastType]);
			}

			// Build the progress page shown while the request runs.
			pageView = null;
			pageView = new Menu();
			pageView.init(2, 2, 3);
			pageView.setFont(GameCanvas.fontSmall);

			if (bgImage != null) {
				pageView.addItem(0, 1, null, bgImage, 0);
			}

			pageView.addItem(1, 1, loadingText, (Image[])null, 0);
			pageView.setSize(Strings.getWidth(), Strings.canvas.getHeight());
			pageView.setOption(11, 1);
			pageView.show();

			// lastType changes only after the progress page has been shown.
			lastType = requestType;
		} catch (SecurityException se) {
			// Unlike the other failures, a SecurityException does not call reportFailure.
			showError(323, Strings.getString(324));
			status = 6;
			return -1;
		} catch (ConnectionNotFoundException cnfe) {
			reportFailure();
			status = 6;
			showError(323, Strings.getString(326));
			return -1;
		} catch (Exception e) {
			reportFailure();
			status = 6;
			showError(323, Strings.getString(326));
			return -1;
		}//end of try-catch

		return 0;
	}//end of method connect()

	/**
	 * params is set only by a successful connect, so call this afterwards.
	 */
	public final void putParam(String key, Object value) {
		params.put(key, value);
	}//end of method putParam(String, Object)

	public final Hashtable getResult() {
		// A response is returned only once run has finished with status 0. Every other case gives
		// null.
		if (this.status == 0 && this.finished) {
			return worker.getResponse();
		}

		return null;
	}//end of method getResult()

	/**
	 * Sends the request to the server and waits for the result.
	 */
	public synchronized void run() {
		Hashtable response = null;

		if (GameCanvas.isLicenseValid()) {
			return;
		}

		try {
			status = 2;
			DCCafeKakuro.cafeLoaded = false;

			if (params != null) {
				if (worker.status == 0) {
					worker.requestData = params;
				}
			}

			thread = new Thread(worker);
			thread.start();

			// Polls every 50 ms with no time limit until the worker leaves status 0.
			while (worker.status == 0) {
				Thread.sleep(50);
			}

			// Then waits up to 25 seconds for a skip or for worker status 2 or 3.
			for (int i = 0; i < 25; ++i) {
				Thread.sleep(1000);

				if (DCCafeKakuro.skipPrompt) {
					status = 9;
					showError(323, Strings.getString(122));
					DCCafeKakuro.skipPrompt = false;

					if (requestType == 8) {
						DCCafeKakuro.pendingLogin = true;
					}

					break;
				}

				if (worker.status == 2 ||
				    worker.status == 3) {
					break;
				}
			}//end of for

			// Any worker status other than 2, unless the user skipped, is a failure. This includes
			// a timeout and status 3.
			if (worker.status != 2 &&
				status != 9) {
				reportFailure();
				status = 5;

				if (!GameCanvas.isLicenseValid()) {
					worker.discardResponse = true;
				}

				showError(323, Strings.getString(326));
			} else if (status != 9) {
				response = worker.getResponse();

				if (response.size() <= 0) {
					reportFailure();
					status = 7;
					showError(323, Strings.getString(326));
					worker = null;
				} else if (response.containsKey("retc")) {
					// A non-zero retc gives status 8 and shows the server's "msg" when it is
					// present.
					resultCode = ((Integer)response.get("retc")).intValue();

					if (resultCode != 0) {
						status = 8;
						DCCafeKakuro.pendingLogin = true;

						String errorMsg = "";

						if (response.containsKey("msg")) {
							errorMsg = errorMsg +  (String)response.get("msg");
						}

						showError(323, errorMsg);
					}//end of if
				}//end of if-else
			}//end of if-else
		} catch (Exception e) {
			reportFailure();
			status = 4;
			showError(323, Strings.getString(326));
		}//end of try-catch

		// Only a request still at status 2, meaning no error path ran, becomes 0. Errors leave 4,
		// 5, 7, 8 or 9.
		if (status == 2) {
			status = 0;

			if (DCCafeKakuro.playMode == 0) {
				DCCafeKakuro.playMode = 2;
			}//end of if
		}//end of if

		// Set on every path past the license check, errors included, so callers must also check
		// status.
		finished = true;
	}//end of method run()

	/** Shows error dialog on screen */
	public final void showError(int title, String txt) {
		dialog = null;
		dialog = new Menu();

		dialog.init(2, 2, 0);

		if (title != -1) {
			dialog.setTitle(Strings.getString(title));
		}

		dialog.addItem(0, 1, txt, (Image[])null, 0);
		dialog.setSize(GameCanvas.panelWidth, GameCanvas.panelHeight);

		dialog.setOption(1, 0);
		dialog.setFont(GameCanvas.fontLarge);
		dialog.show();
	}//end of method showError(int, String)

	/** Redraws last status of screen */
	public final void paint(Graphics g) {
		if (GameCanvas.isDemoExpired()) {
			return;
		}//end of if

		int x = 0;
		int y = 0;

		// Below 3 the progress page is drawn. Otherwise the error dialog is drawn.
		if (status < 3) {
			pageView.paint(g, 0, 0);
		} else {
			// Centres the dialog. For example, display width 240 and screen width 200 give x = 20.
			x += (Strings.getWidth() - GameCanvas.panelWidth) / 2;
			y += (Strings.canvas.getHeight() - GameCanvas.panelHeight) / 2;

			GameScreen.drawFrame(g, x, y, GameCanvas.panelWidth, GameCanvas.panelHeight, 0);
			Menu.fillGradient(g, x, y, dialog.width, dialog.height,
			                     10397814, 12632627, 4);
			dialog.paint(g, x, y);
		}//end of if-else
	}//end of method paint(Graphics)

	/** Redirects keys to skip request or the dialog */
	public final void update(int keyCode) {
		if (status < 3) {
			pageView.update(keyCode);
		} else {
			dialog.update(keyCode);
		}//end of if-else
	}//end of method update(int)

	public final void setStatus(int newStatus, int newResultCode) {
		status = newStatus;
		resultCode = newResultCode;
	}//end of method setStatus(int, int)

	/**
	 * Play mode 0 switches to 1. Any other mode flags a pending login instead.
	 */
	public static void reportFailure() {
		if (DCCafeKakuro.playMode == 0) {
			DCCafeKakuro.playMode = 1;
		}//end of if
		else {
			DCCafeKakuro.pendingLogin = true;
		}
	}//end of method reportFailure()

	public Menu dialog;
	Menu pageView;
	public static Sprite bgImage = null;

	public static String serverUrl = null;
	private HttpConnection connection = null;
	private DataOutputStream output = null;
	private DataInputStream input = null;
	private Thread thread;

	private String[] serviceFiles = {
		"reg/newAccount",
		"account/login",
		"account/validateAccountWithPhoneNumber",
		"avatar/getAvatar",
		"cafe/joinCafe",
		"avatar/createAvatar",
		"cafe/getCafe",
		"cafe/getCafeAvatars",
		"avatar/updateAvatar",
		"stats/reportStats",
		"cafe/createCafe",
		"cafe/joinCafe",
		"misc/getHotChocolate",
		"cafe/getTrophyNames",
		"stats/getLeaderBoardList",
		"stats/getLeaderBoard",
		"account/login",
		"account/isAccountValidated",
		"avatar/getAvatar"
	};

	/** String ids of the loading texts, one per request type */
	private int[] loadingTexts = {
		391, 392, 393, 394, 398, 395, 396, 396, 395, 395,
		397, 398, 396, 394, 399, 399, 393, 393, 394
	};

	public int requestType;

	public int resultCode;
	private HttpExchange worker;
	private Hashtable params;
	public int status;
	public boolean finished;

	/**
	 * Static and shared by all requests. It stays -1 until the first connect succeeds.
	 */
	private static int lastType = -1;
}//end of class ServerRequest
