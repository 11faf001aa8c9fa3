/*
 * Adapts the javax.websocket Endpoint lifecycle to three abstract callbacks. On open, it registers
 * a per-session handler that passes each whole text message, with its session, to onMessage, then
 * calls onClientOpened. On close, it unpacks the close reason into a numeric code and a phrase for
 * onClientClosed.
 */
package com.soldenix.cdolib.websocket;

import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

public abstract class WebSocketServer extends Endpoint {

	private class ServerMessageHandler implements MessageHandler.Whole<String>
	{
		private WebSocketServer server;
		private Session session;
		
		public ServerMessageHandler( WebSocketServer server, Session session ){
			this.server = server;
			this.session = session;
		}

		@Override
		public void onMessage(String strMessage) {
			
			server.onMessage(session, strMessage);
			
		}
		
	}
	public void onOpen( Session session, EndpointConfig config ){
		// The handler is registered before onClientOpened runs, so it is already in place while
		// that callback executes.
		session.addMessageHandler(new ServerMessageHandler( this, session ));
		
		this.onClientOpened(session, config);
	}
	
	public void onClose(Session session, CloseReason reason) {

		onClientClosed(session, reason.getCloseCode().getCode(), reason.getReasonPhrase());
		
	}
	
	public abstract void onClientOpened(Session session,EndpointConfig config);
	public abstract void onClientClosed(Session session,int nCloseCode,String reasonPhrase);
	public abstract void onMessage(Session session,String strMessage);
}
