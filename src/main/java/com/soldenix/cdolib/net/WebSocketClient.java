/*
 * Turns a javax.websocket Endpoint into three callbacks that subclasses implement: open, close and
 * whole text messages. onOpen attaches a per-session handler that forwards each text message with
 * its session, then calls onServerOpened. onClose unpacks the close reason into its numeric code
 * and phrase.
 */
package com.soldenix.cdolib.net;

import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

public abstract class WebSocketClient extends Endpoint
{
	private class ServerMessageHandler implements MessageHandler.Whole<String>
	{
		private WebSocketClient client;
		private Session session;

		public ServerMessageHandler(WebSocketClient client, Session session)
		{
			this.client = client;
			this.session = session;

		}

		public void onMessage(String strMessage)
		{
			this.client.onMessage(session, strMessage);
		}
	}

	@Override
	public void onOpen(Session session, EndpointConfig config)
	{
		// The handler is registered before onServerOpened runs, so a subclass needs no handler
		// setup of its own.
		session.addMessageHandler(new ServerMessageHandler(this, session));
		onServerOpened(session, config);
	}

	@Override
	public void onClose(Session session, CloseReason reason)
	{
		onServerClosed(session, reason.getCloseCode().getCode(), reason.getReasonPhrase());
	}

	public abstract void onServerOpened(Session session, EndpointConfig config);
	public abstract void onServerClosed(Session session, int closeCode, String reasonPhrase);
	public abstract void onMessage(Session session, String message);

}
