package bjca.org.apache.log4j.varia;

import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.varia.ExternallyRolledFileAppender;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Serves one connection accepted by HUP: on the "RollOver" command the appender rolls its file
 * over, and the client gets "OK" back.
 */
class HUPNode implements Runnable {

  Socket socket;
  ExternallyRolledFileAppender er;

  HUPNode(Socket socket, ExternallyRolledFileAppender er) {
    this.socket = socket;
    this.er = er;
  }

  public void run() {
    try {
      DataInputStream dis = new DataInputStream(socket.getInputStream());
      DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
      String line = dis.readUTF();
      LogLog.debug("Got external roll over signal.");
      if (ExternallyRolledFileAppender.ROLL_OVER.equals(line)) {
        synchronized (er) {
          er.rollOver();
        }
        dos.writeUTF(ExternallyRolledFileAppender.OK);
      } else {
        dos.writeUTF("Expecting [RollOver] string.");
      }
      dos.close();
      socket.close();
    } catch (Exception e) {
      LogLog.error("Unexpected exception. Exiting HUPNode.", e);
    }
  }
}
