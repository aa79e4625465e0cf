package bjca.org.apache.log4j.varia;

import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.varia.ExternallyRolledFileAppender;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A thread that listens on the specified port and hands every client
 * connection to a {@link HUPNode} working on the given appender.
 */

class HUP extends Thread {

  ExternallyRolledFileAppender er;
  int                          port;

  HUP(ExternallyRolledFileAppender er, int port) {
    this.er      = er;
    this.port    = port; 
  }
  
  /**
   * Wait for the message.
   */
  public void run() {

      Socket        socket;
      ServerSocket  sock = null;

      while (!isInterrupted()) {
	try {
	  sock = new ServerSocket(port);

	  for(;;) {
	    socket = sock.accept();
	    LogLog.debug("Connected to client at " + socket.getInetAddress());
	    Thread thread = new Thread(new HUPNode(socket, er));
	    thread.start();
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	  break;
	} finally {
	  if (sock != null) {
	    try {
	      sock.close();
	    } catch (IOException ignored) {
	    }
	  }
	}
      }
  }
}
