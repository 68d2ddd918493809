/*
 * Performs an HTTP POST whose request and response bodies are a typed binary encoding of a
 * Hashtable, and implements Runnable so it can run on its own thread. The constructor takes an
 * open HttpConnection, fills static request settings from config and locale on first use, and
 * attaches cookies stored earlier under cookieKey. run serializes requestData, writes it, and
 * decodes the reply into responseData unless discardResponse is set. It then records Set-Cookie
 * headers in the static cookie jar shared by all instances and closes everything. status tracks
 * progress, and getResponse hands out the data only once run has reached its end.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class HttpExchange implements Runnable
{
    /**
     * Reference classes that typeCode uses to map a value's exact runtime class to a wire type
     * code; because equals compares classes, subclasses never match.
     */
    private static final Class byteClass = new Byte((byte) 0).getClass();
    private static final Class intClass = new Integer(0).getClass();
    private static final Class longClass = new Long(0).getClass();
    private static final Class shortClass = new Short((short) 0).getClass();
    private static final Class booleanClass = new Boolean(false).getClass();
    private static final Class stringClass = new String("").getClass();
    /**
     * These are arrays of wrapper objects, so a primitive byte[] or int[] does not map to types 7
     * to 12.
     */
    private static final Class byteArrayClass = (new Byte[0]).getClass();
    private static final Class integerArrayClass = (new Integer[0]).getClass();
    private static final Class longArrayClass = (new Long[0]).getClass();
    private static final Class shortArrayClass = (new Short[0]).getClass();
    private static final Class booleanArrayClass = (new Boolean[0]).getClass();
    private static final Class stringArrayClass = (new String[0]).getClass();
    private static final Class hashtableClass = (new Hashtable()).getClass();
    private static final Class vectorClass = (new Vector()).getClass();

    private HttpConnection connection = null;
    private DataOutputStream requestStream  = null;
    private DataInputStream responseStream = null;

    private Hashtable       responseData = null;
    /**
     * Package visible so callers can fill in request fields before run; if it is null, run sends
     * nothing and goes straight to status 2.
     */
    Hashtable        requestData  = null;

    /**
     * Set to 1 while the response is read, 3 on a failure and 2 when run ends; getResponse checks
     * for 2.
     */
    public int       status       = 0;
    public static String countryCode;
    public static String   language;
    public static int      appId;
    public static int      gameId;
    public static int      versionCode;

    /**
     * Static, so the settings below are read by the first constructor call and shared by every
     * later exchange.
     */
    private static boolean configLoaded = false;

    /**
     * When true, run does not read the response body and responseData becomes null, but cookies
     * are still collected.
     */
    boolean                  discardResponse;

    /**
     * Maps an upper-cased cookieKey to its cookie table and is shared by all instances; cookieKey
     * must be set before any exchange is built, since the constructor upper-cases it.
     */
    private static Hashtable cookieJar = new Hashtable();
    private Hashtable        cookies;
    public static String	 cookieKey;

    public HttpExchange(HttpConnection connection, DataOutputStream requestStream, DataInputStream responseStream)
    {
        this.connection = connection;
        this.requestStream = requestStream;
        this.responseStream = responseStream;

        if (!configLoaded)
        {
            versionCode = Integer.parseInt(Strings.config[1]);
            gameId = Integer.parseInt(Strings.config[0]);
            appId = Integer.parseInt("1011");

            // The language code "xx" is sent as "en"; run applies the same rule to the
            // Accept-Language header.
            if(Strings.languageCodes[Strings.languageIndex].equals("xx")) {
            	language = "en";
            } else {
            	language = Strings.languageCodes[Strings.languageIndex];
            }
            // Country falls back from the MIDlet-CountryCode property to the microedition.locale
            // system property and then to "US"; the locale value is stored exactly as returned.
            countryCode = GameMidlet.instance.getAppProperty("MIDlet-CountryCode");
            if (countryCode == null)
            {
                countryCode = System.getProperty("microedition.locale");
                if (countryCode == null)
                {
                    countryCode = "US";
                }
            }
            configLoaded = true;
        }

        // The table found is the same object held in the jar, so cookies that processCookies adds
        // later update it in place.
        cookies = (Hashtable) cookieJar.get(cookieKey.toUpperCase());
        if (cookies != null)
        {
            // Example: cookies a=1 and b=2 give "a=1;b=2;" in enumeration order, with the trailing
            // semicolon kept.
            String cookieString = "";
            Enumeration keys = cookies.keys();
            while (keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                cookieString += key + "=" + (String) cookies.get(key) + ";";
            }

            try
            {
                // An empty table produces no Cookie header.
                if (cookieString.length() > 0)
                {
                    this.connection.setRequestProperty("Cookie", cookieString);
                }
            }
            catch (IOException e)
            {
            }
        }
        else
        {
            // This fresh table is put into the jar only later, once processCookies finds at least
            // one cookie.
            cookies = new Hashtable();
        }

        responseData = new Hashtable();
        requestData = new Hashtable();
    }

    /**
     * Layout: a version byte of 1, an int entry count, then per entry a UTF key, a type byte and
     * the value. Arrays and vectors carry an int length first. Example: a single entry "score"
     * holding Integer 5 takes 1 + 4 + 7 + 1 + 4 = 17 bytes. Any exception makes this return null
     * rather than partial data.
     */
    private byte[] serialize(Hashtable table)
    {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        try
        {
            // Format version
            dos.writeByte(1);

            dos.writeInt(table.size());

            Enumeration keys = table.keys();
            while (keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                dos.writeUTF(key);
                Object obj = table.get(key);

                // For the unsupported code 16, no branch below matches, so only the key and the
                // type byte are written.
                byte type = typeCode(obj);
                dos.writeByte(type);
                switch (type)
                {
                    case 1:
                        dos.writeByte(((Byte) obj).byteValue());
                        break;
                    case 2:
                        dos.writeInt(((Integer) obj).intValue());
                        break;
                    case 3:
                        dos.writeLong(((Long) obj).longValue());
                        break;
                    case 4:
                        dos.writeShort(((Short) obj).shortValue());
                        break;
                    case 5:
                        dos.writeBoolean(((Boolean) obj).booleanValue());
                        break;
                    case 6:
                        if (obj == null)
                        {
                            dos.writeUTF("");
                        }
                        else
                        {
                            dos.writeUTF((String) obj);
                        }
                        break;
                    default:
                        if (type == 7)
                        {
                            Byte[] list = (Byte[]) obj;
                            dos.writeInt(list.length);
                            for (int i = 0; i < list.length; i++)
                            {
                                dos.writeByte(list[i].byteValue());
                            }
                        }
                        else if (type == 11)
                        {
                            Boolean[] list = (Boolean[]) obj;
                            dos.writeInt(list.length);
                            for (int i = 0; i < list.length; i++)
                            {
                                dos.writeBoolean(list[i].booleanValue());
                            }
                        }
                        else if (type == 8)
                        {
                            Integer[] list = (Integer[]) obj;
                            dos.writeInt(list.length);
                            for (int i = 0; i < list.length; i++)
                            {
                                dos.writeInt(list[i].intValue());
                            }
                        }
                        else if (type == 9)
                        {
                            Long[] list = (Long[]) obj;
                            dos.writeInt(list.length);
                            for (int i = 0; i < list.length; i++)
                            {
                                dos.writeLong(list[i].longValue());
                            }
                        }
                        else if (type == 10)
                        {
                            Short[] list = (Short[]) obj;
                            dos.writeInt(list.length);
                            for (int i = 0; i < list.length; i++)
                            {
                                dos.writeShort(list[i].shortValue());
                            }
                        }
                        else if (type == 12)
                        {
                            String[] list = (String[]) obj;
                            dos.writeInt(list.length);
                            for (int i = 0; i < list.length; i++)
                            {
                                dos.writeUTF(list[i]);
                            }
                        }
                        else if (type == 14)
                        {
                            // A nested table is written as its own complete serialized block,
                            // version byte included, preceded by its length so the reader can cut
                            // it out whole.
                            byte[] list = serialize((Hashtable) obj);
                            dos.writeInt(list.length);
                            for (int i = 0; i < list.length; i++)
                            {
                                dos.writeByte(list[i]);
                            }
                        }
                        else if (type == 15)
                        {
                            Vector list = (Vector) obj;
                            dos.writeInt(list.size());
                            for (int i = 0; i < list.size(); i++)
                            {
                                // Each Vector element is cast to Hashtable and written as its own
                                // length-prefixed block.
                                byte[] entry = serialize((Hashtable) list.elementAt(i));
                                dos.writeInt(entry.length);
                                for (int eI = 0; eI < entry.length; eI++)
                                {
                                    dos.writeByte(entry[eI]);
                                }
                            }
                        }
                        break;
                }
            }
            dos.close();
        }
        catch (Exception e)
        {
            // A null result makes data.length in run throw, which run's catch turns into status 3.
            return null;
        }
        return bas.toByteArray();
    }

    /**
     * Codes 1 to 6 are single values, 7 to 12 wrapper arrays, 14 a Hashtable and 15 a Vector of
     * tables; 13 is never returned. o must not be null, because getClass is called on it.
     */
    public static byte typeCode(Object o)
    {
        Class c = o.getClass();
        if (c.equals(byteClass))
        {
            return 1;
        }
        if (c.equals(intClass))
        {
            return 2;
        }
        if (c.equals(longClass))
        {
            return 3;
        }
        if (c.equals(shortClass))
        {
            return 4;
        }
        if (c.equals(booleanClass))
        {
            return 5;
        }
        if (c.equals(stringClass))
        {
            return 6;
        }
        if (c.equals(byteArrayClass))
        {
            return 7;
        }
        if (c.equals(integerArrayClass))
        {
            return 8;
        }
        if (c.equals(longArrayClass))
        {
            return 9;
        }
        if (c.equals(shortArrayClass))
        {
            return 10;
        }
        if (c.equals(booleanArrayClass))
        {
            return 11;
        }
        if (c.equals(stringArrayClass))
        {
            return 12;
        }
        if (c.equals(hashtableClass))
        {
            return 14;
        }
        if (c.equals(vectorClass))
        {
            return 15;
        }
        // Unsupported type
        return 16;
    }

    /**
     * Mirrors serialize: the version byte is skipped and each entry is decoded according to its
     * type byte. Any read error ends decoding and returns the entries read so far, so a truncated
     * reply yields a partial table rather than an exception.
     */
    private Hashtable deserialize(DataInputStream stream)
    {
        Hashtable table = new Hashtable();
        try
        {
            // Format version, ignored
            stream.readByte();

            int size = stream.readInt();

            for (int i = 0; i < size; i++)
            {
                String key = stream.readUTF();

                Object obj = null;
                byte type = stream.readByte();
                switch (type)
                {
                    case 1:
                        obj = new Byte(stream.readByte());
                        break;
                    case 2:
                        obj = new Integer(stream.readInt());
                        break;
                    case 3:
                        obj = new Long(stream.readLong());
                        break;
                    case 4:
                        obj = new Short(stream.readShort());
                        break;
                    case 5:
                        obj = new Boolean(stream.readBoolean());
                        break;
                    case 6:
                        obj = stream.readUTF();
                        break;

                    case 7:
                        Vector byteItems = readList(stream, type);
                        Byte[] byteList = new Byte[byteItems.size()];
                        byteItems.copyInto(byteList);
                        obj = byteList;
                        break;
                    case 11:
                        Vector boolItems = readList(stream, type);
                        Boolean[] boolList = new Boolean[boolItems.size()];
                        boolItems.copyInto(boolList);
                        obj = boolList;
                        break;
                    case 8:
                        Vector intItems = readList(stream, type);
                        Integer[] intList = new Integer[intItems.size()];
                        intItems.copyInto(intList);
                        obj = intList;
                        break;
                    case 9:
                        Vector longItems = readList(stream, type);
                        Long[] longList = new Long[longItems.size()];
                        longItems.copyInto(longList);
                        obj = longList;
                        break;
                    case 10:
                        Vector shortItems = readList(stream, type);
                        Short[] shortList = new Short[shortItems.size()];
                        shortItems.copyInto(shortList);
                        obj = shortList;
                        break;
                    case 12:
                        Vector stringItems = readList(stream, type);
                        String[] stringList = new String[stringItems.size()];
                        stringItems.copyInto(stringList);
                        obj = stringList;
                        break;
                    case 14:
                        // The nested block is read fully before it is decoded from its own stream,
                        // so a failure inside it cannot shift the outer stream's position.
                        byte[] tmpTable = readBytes(stream);
                        ByteArrayInputStream bas = new ByteArrayInputStream(tmpTable);
                        obj = deserialize(new DataInputStream(bas));
                        break;

                    case 15:
                        int length = readLength(stream);
                        Vector vec = new Vector();
                        for (int v = 0; v < length; v++)
                        {
                            byte[] entry = readBytes(stream);
                            ByteArrayInputStream ibas = new ByteArrayInputStream(entry);
                            vec.addElement(deserialize(new DataInputStream(ibas)));
                        }
                        obj = vec;
                        break;

                    default:
                        break;
                }

                table.put(key, obj);
            }
        }
        catch (Exception e)
        {
        }
        return table;
    }

    /**
     * A negative count throws, which stops decoding instead of being treated as an empty list.
     */
    private static int readLength(DataInputStream stream) throws IOException
    {
        int length = stream.readInt();
        if (length < 0)
        {
            throw new IOException();
        }
        return length;
    }

    /**
     * Reads exactly length bytes one at a time; a short stream makes readByte throw EOFException.
     */
    private static byte[] readBytes(DataInputStream stream) throws IOException
    {
        int length = readLength(stream);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int j = 0; j < length; j++)
        {
            out.write(stream.readByte());
        }
        return out.toByteArray();
    }

    /**
     * Any type other than 7 to 11 is read as UTF strings, which is how type 12 is handled.
     */
    private static Vector readList(DataInputStream stream, byte type) throws IOException
    {
        int length = readLength(stream);
        Vector items = new Vector();
        for (int j = 0; j < length; j++)
        {
            switch (type)
            {
                case 7:
                    items.addElement(new Byte(stream.readByte()));
                    break;
                case 8:
                    items.addElement(new Integer(stream.readInt()));
                    break;
                case 9:
                    items.addElement(new Long(stream.readLong()));
                    break;
                case 10:
                    items.addElement(new Short(stream.readShort()));
                    break;
                case 11:
                    items.addElement(new Boolean(stream.readBoolean()));
                    break;
                default:
                    items.addElement(stream.readUTF());
                    break;
            }
        }
        return items;
    }

    /**
     * A failed write sets status 3, but the response is still read. Cookies must be processed
     * before the connection is closed, because they come from its headers. The streams and the
     * connection are closed whether or not the exchange succeeded.
     */
    public final void run()
    {
        if (requestData != null)
        {
            try
            {
                connection.setRequestMethod(HttpConnection.POST);
            	if(Strings.languageCodes[Strings.languageIndex].equals("xx")) {
            		connection.setRequestProperty("Accept-Language", "en");
            	} else {
            		connection.setRequestProperty("Accept-Language", Strings.languageCodes[Strings.languageIndex]);
            	}
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                byte[] data = serialize(requestData);
                // Content-Length is the size of the serialized body, so serialization has to
                // happen before this header is set.
                connection.setRequestProperty("Content-Length", "" + data.length);
                requestStream = connection.openDataOutputStream();
                requestStream.write(data);
            }
            catch (Exception e)
            {
                status = 3; 
            }

            try
            {
                status = 1; 
                responseStream = connection.openDataInputStream();
                // The body is decoded straight from the connection's stream, and cookies are read
                // afterwards from the same connection's headers.
                if (!discardResponse)
                {
                    responseData = deserialize(responseStream);
                }
                else
                {
                    responseData = null;
                }

                processCookies();
            }
            catch (InterruptedIOException e)
            {
                // Timeouts and other failures are handled the same way: ServerRequest is told of
                // the failure and status becomes 3.
                ServerRequest.reportFailure();
                status = 3; 
            }
            catch (Exception e)
            {
                ServerRequest.reportFailure();
                status = 3; 
            }
            finally
            {
                // Each close has its own try, so a failing close does not skip the others; the
                // fields are cleared afterwards.
                try
                {
                    if (requestStream != null)
                    {
                        requestStream.close();
                    }
                }
                catch (Exception e)
                {
                }
                requestStream = null;
                try
                {
                    if (responseStream != null)
                    {
                        responseStream.close();
                    }
                }
                catch (Exception e)
                {
                }
                responseStream = null;
                try
                {
                    if (connection != null)
                    {
                        connection.close();
                    }
                }
                catch (Exception e)
                {
                }
                connection = null;
            }
        }
        // Reached on every path, including after a failure, so a status of 2 means only that run
        // has finished.
        status = 2; 
    }

    /**
     * Walks the response headers by index until getHeaderFieldKey returns null, and skips a null
     * key at index 0 so the walk does not stop before the first header. Each Set-Cookie value,
     * matched without regard to case, is cut at the first ';', which drops attributes, and then
     * split at the first '='. For example, "sid=ab=c; Path=/" stores sid as "ab=c".
     */
    private void processCookies()
    {
        String key, value;
        int i = 0;
        try
        {
            if(connection.getHeaderFieldKey(0) == null) {
            	i++;
            }
            while (connection.getHeaderFieldKey(i) != null)
            {
                key = connection.getHeaderFieldKey(i);
                value = connection.getHeaderField(i);
                
                if (key.toLowerCase().equals("set-cookie"))
                {
                    int valueStop = value.indexOf(";");
                    if (valueStop == -1)
                    {
                        valueStop = value.length();
                    }
                    value = value.substring(0, valueStop);
                    int cookieSep = value.indexOf("=");
                    cookies.put(value.substring(0, cookieSep), value.substring(cookieSep + 1));
                }
                i++;
            }

            // Only a non-empty table is stored, so a key first enters the jar when a response sets
            // a cookie; later cookies for that key add to or replace entries in the same table.
            if (cookies.size() > 0)
            {
                // Stored under the same upper-case key the constructor looks up
                cookieJar.put(cookieKey.toUpperCase(), cookies);
            }
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Returns null until run has finished, and null afterwards if discardResponse was set. If the
     * response stream could not be opened, it returns the empty table made by the constructor.
     */
    public final Hashtable getResponse()
    {
        if (status == 2) 
        {
            return responseData;
        }
        return null;
    }
}
