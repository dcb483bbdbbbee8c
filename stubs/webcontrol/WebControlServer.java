// STAND-IN for the remote server: serves WebControlStandIn with Axis's
// SimpleAxisServer on the loopback address and the given port.
package webcontrol;

import ch.dunes.net.NetworkPort;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class WebControlServer
{

    public static SimpleAxisServer start(int port)
	throws Exception
    {
	SimpleAxisServer server = new SimpleAxisServer();
	server.setServerSocket(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
	server.setMyConfig(new FileProvider(WebControlServer.class.getResourceAsStream("deploy.wsdd")));
	server.getAxisServer();
	server.start(true);
	return server;
    }

    public static void main(String[] args)
	throws Exception
    {
	int port = args.length > 0 ? Integer.parseInt(args[0]) : NetworkPort.getServerHttpPort();
	start(port);
	System.out.println("Web control stand-in listening on 127.0.0.1:" + port);
	Thread.currentThread().join();
    }

}
