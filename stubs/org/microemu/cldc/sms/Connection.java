/*
 * Stand-in for the phone's SMS sender (JSR-120 "sms://" connections) in MicroEmulator.
 * The messaging API itself comes from org.microemu:microemu-jsr-120; its own connection
 * sends nothing, so this class, ahead of it on the class path, takes its place. A message
 * is "sent" by printing "SMS to <address>: <text>" on standard output and, when the system
 * property sms.log names a file, by appending the same line to that file.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("receiving is not supported");
    }

    public void send(Message message) throws IOException {
        String line = "SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText();
        System.out.println(line);
        String log = System.getProperty("sms.log");
        if (log != null) {
            Writer out = new OutputStreamWriter(new FileOutputStream(log, true), "UTF-8");
            try {
                out.write(line + "\n");
            } finally {
                out.close();
            }
        }
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    /** The text message this connection makes. */
    static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public java.util.Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
