package uk.co.milerix.application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class stops multiple instances by listening to a local port 
 */
public final class ApplicationInstance 
{
	private static final Logger logger = Logger.getLogger(ApplicationInstance.class.getName());
	private static ApplicationInstanceListener listener;

	public static final int INSTANCE_NETWORK_SOCKET = 57381;

	public static final String INSTANCE_PROTOCOL_KEY = "$$NEW$$\n";

	/*
	 *  application allows only one instance by listening to a local port 
	 */
	public static boolean registerInstance() 
	{
		//returnValueOnError should be true if lenient (allows app 
		//to run on network error) or false if strict.
		boolean returnValueOnError = true;
        
		try
		{            
			final ServerSocket socket = new ServerSocket(INSTANCE_NETWORK_SOCKET, 10, InetAddress.getByAddress(new byte[] {127,0,0,1}));
			Thread instanceListenerThread = new Thread(new Runnable() 
			{       
				@Override
				public void run()
				{
					boolean socketClosed = false;
					while(!socketClosed)
					{
						if (socket.isClosed()) 
						{
							socketClosed = true;
						}
						else 
						{
							try
							{
								// wait for a connection 
								Socket client = socket.accept();
								// there should be something to read (data from client)
								BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
								String message = in.readLine();
								
								if (message != null && (INSTANCE_PROTOCOL_KEY.trim().equals(message.trim()))) 
								{
									fireNewInstanceCreated();
								}
								in.close();
								client.close();
							}
							catch(IOException ex)
							{
								logger.log(Level.WARNING,"socket closed", ex);
								socketClosed = true;
							}
						}
					}
				}
			});
			instanceListenerThread.start();
			
			return true;
		}
		catch(UnknownHostException ex)
		{
			logger.log(Level.WARNING,"unknown host", ex);
			return returnValueOnError;
		}
		// port taken, so app is already running, contact it (running app should showui)
		catch(IOException e)
		{
			try
			{
				Socket clientSocket = new Socket(InetAddress.getByAddress(new byte[] {127,0,0,1}), INSTANCE_NETWORK_SOCKET);
				
				OutputStream out = clientSocket.getOutputStream();
				out.write(INSTANCE_PROTOCOL_KEY.getBytes());
				out.close();
				clientSocket.close();
				
				return false;
			}
			catch(UnknownHostException ex)
			{
				logger.log(Level.WARNING,"unknown host", ex);
				return returnValueOnError;
			}
			catch(IOException ex)
			{
				logger.log(Level.WARNING,"Error connecting to local port for single instance notification", ex);
				return returnValueOnError;
			}
		}
	}

	public static void setApplicationInstanceListener(ApplicationInstanceListener obj) 
	{
		listener = obj;
	}

	private static void fireNewInstanceCreated() 
	{
		if(listener != null) 
		{
			listener.newInstanceCreated();
		}
	}

	//-------------------------------------------------------
	//      --- Inner Classes ---
	//-------------------------------------------------------

	public interface ApplicationInstanceListener 
	{
		void newInstanceCreated();            
	}
}
