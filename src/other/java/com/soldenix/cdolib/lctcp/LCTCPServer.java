/*
 * Runs a message server on top of NCPServer in which every packet starts with one flag byte: 0
 * marks raw bytes for onDataReceived, and any other value marks a serialized CDO whose
 * "$strMessageType$" tag selects Trans, Event or CheckToDo handling. MyNCPServer receives the
 * network callbacks. It keeps a two-way map between connection id and logged-in user id under a
 * read-write lock, and forwards decoded messages to the abstract hooks. Incoming events go into
 * the shared alEvent list and are handled by EventProcessor threads, while Trans and CheckToDo
 * requests are answered on the calling thread. Outgoing send* methods block for a reply, whereas
 * toSend* methods queue the data and record the request in hmSendingRequest under its data id so
 * that onDataSentResult can route the outcome to the matching hook.
 */
package com.soldenix.cdolib.lctcp;

import com.soldenix.cdolib.base.ByteExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.ext.ThreadGroup;
import com.soldenix.cdolib.ncp.NCPServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public abstract class LCTCPServer
{
	/**
	 * Keyed to the runtime class, so log lines carry the concrete subclass name.
	 */
	private Logger log = Logger.getLogger( this.getClass() );

	/**
	 * Holds an incoming event together with its sender while it waits in alEvent. The strClientId
	 * field actually receives the user id from hmClientUser, or null if that connection never
	 * logged in.
	 */
	private class EventData
	{
		private String strClientId;
		private CDO cdoEvent;
		
		private EventData( String strClientId,CDO cdoEvent )
		{
			this.strClientId = strClientId;
			this.cdoEvent = cdoEvent;
		}
	}

	/**
	 * Translates NCPServer callbacks into the enclosing server's hooks, and translates user ids
	 * back to connection ids for outgoing data.
	 */
	private class MyNCPServer extends NCPServer
	{
		private LCTCPServer lctcpServer;
		
		/**
		 * Maps connection id to the user id stored at login. hmUserClient holds the reverse
		 * mapping, and both are read and written under lock by login, disconnect and the send
		 * lookups.
		 */
		private HashMap<String,String> hmClientUser;
		private HashMap<String,String> hmUserClient;
		private ReentrantReadWriteLock lock;
		/**
		 * Maps data id to the original CDO, or to the flagged byte array, for each message queued
		 * by a toSend* method. Access is synchronized on the map itself. An entry is removed when
		 * its result arrives or when addData rejects the data.
		 */
		private HashMap<String,Object> hmSendingRequest;
		/**
		 * Built once and reused as the cdoReturn of every reply whose code is 0.
		 */
		private CDO cdoOK;
		
		public MyNCPServer( LCTCPServer lctcpServer , int nReadThreadCount ,
				int nWriteThreadCount , int nTimeoutCheckingThreadCount )
		{
			super( nReadThreadCount , nWriteThreadCount , nTimeoutCheckingThreadCount );

			this.lctcpServer = lctcpServer;
		
			lock = new ReentrantReadWriteLock();
			hmClientUser = new HashMap<String,String>();
			hmUserClient = new HashMap<String,String>();
			hmSendingRequest = new HashMap<String,Object>();

			CDO cdoTemp = new CDO();
			cdoTemp.setIntegerValue( "nCode" , 0 );
			cdoTemp.setStringValue( "strText" , "OK" );
			cdoTemp.setStringValue( "strInfo" , "OK" );
			cdoOK = cdoTemp;

			// This is only the initial limit; the outer setMaxPacketSize can change it later.
			setMaxPacketSize( 999999999 );
		}
		
		/**
		 * A code of 0 always yields the shared cdoOK, with text "OK", whatever text ret carries.
		 * Any other code is converted by ret.toCDO().
		 */
		private CDO returnToCDO( Return ret )
		{
			if( ret.getCode() == 0 )
			{
				return cdoOK;
			}
			
			return ret.toCDO();
		}
		
		@Override
		protected void onConnected(String strClientId, String strRemoteIPAddress)
		{
			lctcpServer.onConnected( strRemoteIPAddress );
		}

		/**
		 * The token is CDO XML carrying strUserId and strPassword. If parsing fails, or the hook
		 * returns null, the reply holds only cdoReturn with code -1. Otherwise the reply holds
		 * cdoReturn and cdoResponse. The method returns -1 on each failure path and returns 0 only
		 * after storing the mapping.
		 */
		@Override
		protected int onLoginRequest(String strClientId, String strToken, StringBuilder strbResult)
		{
			CDO cdoRequest = null;
			CDO cdoResponse = new CDO();
			String strUserId = null;
			String strPassword = null;
			
			try
			{
				cdoRequest = CDO.fromXML( strToken );
				strUserId = cdoRequest.getStringValue( "strUserId" );
				strPassword = cdoRequest.getStringValue( "strPassword" );
			}
			catch (Exception e)
			{
				Return ret = Return.valueOf( -1 , "Invalid request" );
				cdoResponse.setCDOValue( "cdoReturn" , ret.toCDO() );
				strbResult.append( cdoResponse.toXML() );
				return -1;
			}

			Return ret = lctcpServer.onLoginReceived( cdoRequest , cdoResponse );
			if( ret == null )
			{
				ret = Return.valueOf( -1 , "Unsupported trans" );
				cdoResponse.setCDOValue( "cdoReturn" , ret.toCDO() );
				strbResult.append( cdoResponse.toXML() );
				return -1;
			}

			CDO cdoOutput = new CDO();
			cdoOutput.setCDOValue( "cdoReturn" , returnToCDO( ret ) );
			cdoOutput.setCDOValue( "cdoResponse" , cdoResponse );
			strbResult.append( cdoOutput.toXML() );

			// The reply text is appended before this check, so a rejected login still carries the
			// hook's code and response back in strbResult.
			if( ret.getCode() != 0 )
			{
				return -1;
			}

			lock.writeLock().lock();
			try
			{
				// If the same user logs in again from a new connection, the reverse entry is
				// overwritten, so sends go to the newest connection. The older connection keeps
				// its hmClientUser entry until it disconnects.
				hmClientUser.put( strClientId , strUserId );
				hmUserClient.put( strUserId , strClientId );
			}
			finally
			{
				lock.writeLock().unlock();
			}

			return 0;
		}

		@Override
		protected void onLogined(String strClientId, String strToken, String strResponse)
		{
		}

		@Override
		protected void onLogouted(String strClientId)
		{
		}

		@Override
		protected void onDisconnected(String strClientId , String strClientIPAddress)
		{
			String strUserId = null;

			lock.writeLock().lock();
			try
			{
				strUserId = hmClientUser.get( strClientId );
				hmClientUser.remove( strClientId );
				// The reverse entry is removed only if it still points at this connection, so a
				// newer login of the same user survives. For a connection that never logged in,
				// strUserId is null, the lookup yields null, the equals test is false, and nothing
				// is removed.
				if( strClientId.equals( hmUserClient.get( strUserId ) ) )
				{
					hmUserClient.remove( strUserId );
				}
			}
			finally
			{
				lock.writeLock().unlock();
			}
			
			// The hook receives the user id, or null for a connection that never logged in.
			lctcpServer.onDisconnected( strUserId , strClientIPAddress );
		}

		@Override
		protected byte[] onDataReceived( String strClientId , byte[] bysData , ByteExt byResponseEncryptFlag )
		{
			// Every reply produced by this method is marked with the server's current encryption
			// flag.
			byResponseEncryptFlag.setValue( (byte)lctcpServer.byEncryptFlag );
			String strUserId = null;
			
			lock.readLock().lock();
			try
			{
				strUserId = hmClientUser.get( strClientId );
			}
			finally
			{
				lock.readLock().unlock();
			}

			// Strips the flag byte. For example, the packet [1,a,b,c,d] leaves the 4-byte payload
			// [a,b,c,d].
			byte[] bysUsedData = new byte[bysData.length-1];
			System.arraycopy( bysData , 1 , bysUsedData , 0 , bysUsedData.length );

			// Flag 0 hands the payload to the raw-data hook, whose return value becomes the reply.
			// Every other flag value is decoded as a CDO.
			if( bysData[0] == 0 )
			{
				return lctcpServer.onDataReceived( strUserId , bysUsedData );
			}

			CDO cdoRequest = null;
			Return ret = null;

			try
			{
				cdoRequest = Utility.bytesToCDO( bysUsedData );

				String strMessageType = cdoRequest.getStringValue( "$strMessageType$" );
				
				if( strMessageType.equalsIgnoreCase( "Trans" ) )
				{
					CDO cdoResponse = new CDO();

					try
					{
						// An exception thrown by the hook becomes a code -1 reply carrying the
						// exception message, so the sender still gets a response.
						ret = lctcpServer.onTransReceived( strUserId , cdoRequest , cdoResponse );
					}
					catch( Exception e)
					{
						LCTCPServer.this.log.error( "onTransReceived Exception: " + e.getMessage() , e );
						ret = Return.valueOf( -1 , e.getMessage() );
					}
					
					// A null result from the hook means no reply bytes are sent back.
					if( ret == null )
					{
						return null;
					}

					CDO cdoOutput = new CDO();
					cdoOutput.setCDOValue( "cdoReturn" , returnToCDO( ret ) );
					cdoOutput.setCDOValue( "cdoResponse" , cdoResponse );

					byte[] bysOutput = null;
					
					try
					{
						bysOutput = Utility.cdoToBytes( cdoOutput );
					}
					catch (Exception e)
					{
						return null;
					}
					
					return bysOutput;
				}

				if( strMessageType.equalsIgnoreCase( "Event" ) )
				{
					// The event is queued instead of handled on this thread. notify wakes one
					// waiting EventProcessor worker, and returning null means no reply is sent.
					EventData edEvent = new EventData( strUserId , cdoRequest );
					
					synchronized( lctcpServer.alEvent )
					{
						lctcpServer.alEvent.add( edEvent );
						lctcpServer.alEvent.notify();
					}
					
					return null;
				}

				if( strMessageType.equalsIgnoreCase( "CheckToDo" ) )
				{
					// The CheckToDo hook is not given this CDO, so the reply always carries an
					// empty cdoResponse next to cdoReturn.
					CDO cdoResponse = new CDO();
					
					try
					{
						ret = lctcpServer.onCheckToDoReceived( strUserId , cdoRequest );
					}
					catch( Exception e )
					{
						LCTCPServer.this.log.error( "onCheckToDoReceived Exception: " + e.getMessage() , e );
						ret = Return.valueOf( -1 , e.getMessage() );
					}
					
					if( ret == null )
					{
						return null;
					}

					CDO cdoOutput = new CDO();
					cdoOutput.setCDOValue( "cdoReturn" , returnToCDO( ret ) );
					cdoOutput.setCDOValue( "cdoResponse" , cdoResponse );

					byte[] bysOutput = null;
					
					try
					{
						bysOutput = Utility.cdoToBytes( cdoOutput );
					}
					catch (Exception e)
					{
						return null;
					}

					return bysOutput;
				}

				// An unrecognised message type gets no reply.
				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		
		/**
		 * Takes the request back out of hmSendingRequest by data id, and ignores ids that no
		 * toSend* method registered. A byte array goes to the raw hook with its leading flag byte
		 * still in place. A CDO is dispatched by its message type.
		 */
		@Override
		protected void onDataSentResult( String strClientId , String strDataId , byte[] bysData , Return ret , byte[] bysRespData )
		{
			String strUserId = null;
			
			lock.readLock().lock();
			try
			{
				strUserId = hmClientUser.get( strClientId );
			}
			finally
			{
				lock.readLock().unlock();
			}
			
			Object objRequest = null;
			
			synchronized( hmSendingRequest )
			{
				objRequest = hmSendingRequest.remove( strDataId );
			}

			if( objRequest == null )
			{
				return;
			}

			if( objRequest instanceof byte[] )
			{
				byte[] bysRequest = (byte[])objRequest;
				lctcpServer.onDataSentResult( strUserId , bysRequest , bysRespData , ret );
				return;
			}
			
			CDO cdoRequest = (CDO)objRequest;
			String strMessageType = cdoRequest.getStringValue( "$strMessageType$" );
			
			if( strMessageType == null )
			{
				return;
			}
			
			if( strMessageType.equalsIgnoreCase( "CheckToDo" ) )
			{
				// With null or empty response data, the transport's ret is passed on unchanged.
				// Otherwise the code comes from the responder's cdoReturn, and undecodable bytes
				// become code -1 "Invalid response".
				if( bysRespData == null )
				{
					lctcpServer.onCheckToDoSentResult( strUserId , cdoRequest , ret );
					return;
				}
			
				if( bysRespData.length == 0 )
				{
					lctcpServer.onCheckToDoSentResult( strUserId , cdoRequest , ret );
					return;
				}
	
				CDO cdoResult = null;
				
				try
				{
					cdoResult = Utility.bytesToCDO( bysRespData );
				}
				catch (Exception e)
				{
				}
				
				if( cdoResult == null )
				{
					lctcpServer.onCheckToDoSentResult( strUserId , cdoRequest , Return.valueOf( -1 , "Invalid response" ) );
					return;
				}
				
				CDO cdoReturn = cdoResult.getCDOValue( "cdoReturn" );
	
				Return retReturn = Return.fromCDO( cdoReturn );
				
				lctcpServer.onCheckToDoSentResult( strUserId , cdoRequest , retReturn );
				return;
			}
			
			if( strMessageType.equalsIgnoreCase( "Trans" ) )
			{
				// For a Trans request, null response data reports both the response and ret as
				// null, and empty data passes the transport's ret with no response.
				if( bysRespData == null )
				{
					lctcpServer.onTransSentResult( strUserId , cdoRequest , null , null  );
					return;
				}
			
				if( bysRespData.length == 0 )
				{
					lctcpServer.onTransSentResult( strUserId , cdoRequest , null , ret );
					return;
				}
	
				CDO cdoResult = null;
				
				try
				{
					cdoResult = Utility.bytesToCDO( bysRespData );
				}
				catch (Exception e)
				{
				}
				
				if( cdoResult == null )
				{
					lctcpServer.onTransSentResult( strUserId , cdoRequest , null , Return.valueOf( -1 , "Invalid response" ) );
					return;
				}
				
				CDO cdoResponse = cdoResult.getCDOValue( "cdoResponse" );
				CDO cdoReturn = cdoResult.getCDOValue( "cdoReturn" );
	
				Return retReturn = Return.fromCDO( cdoReturn );
				
				lctcpServer.onTransSentResult( strUserId , cdoRequest , cdoResponse , retReturn );
				return;
			}
			
			if( strMessageType.equalsIgnoreCase( "Event" ) )
			{
				// For events, any response bytes are ignored and only the transport result is
				// reported.
				lctcpServer.onEventSentResult( strUserId , cdoRequest , ret );
				return;
			}
		}

		/**
		 * The key is a user id, which is translated to its current connection id. An unknown user
		 * passes a null connection id to NCPServer.
		 */
		@Override
		public Return addData( String strUserId , String strDataId , byte[] bysData , byte byEncryptFlag )
		{
			String strClientId = null;
			
			lock.readLock().lock();
			try
			{
				strClientId = hmUserClient.get( strUserId );
			}
			finally
			{
				lock.readLock().unlock();
			}
			
			return super.addData( strClientId , strDataId , bysData , byEncryptFlag );
		}

		@Override
		public byte[] sendData( String strUserId , String strDataId , byte[] bysData , byte byEncryptFlag , Return ret )
		{
			String strClientId = null;
			
			lock.readLock().lock();
			try
			{
				strClientId = hmUserClient.get( strUserId );
			}
			finally
			{
				lock.readLock().unlock();
			}
			
			byte[] bysResponse = super.sendData( strClientId , strDataId , bysData , byEncryptFlag , ret );
			return bysResponse;
		}

		@Override
		public Return start()
		{
			return super.start();
		}

		/**
		 * The network stops first and the tables are cleared afterwards, so pending results and
		 * logins are dropped. After a restart, clients must log in again.
		 */
		@Override
		public void stop()
		{
			super.stop();
			hmSendingRequest.clear();
			hmClientUser.clear();
			hmUserClient.clear();
		}
	}

	/**
	 * Each worker thread of the group runs workProc, looping until abCanExit is set.
	 */
	private class EventProcessor extends ThreadGroup
	{
		private LCTCPServer lctcpServer;

		private EventProcessor( LCTCPServer lctcpServer )
		{
			this.lctcpServer = lctcpServer;
		}

		@Override
		protected void workProc( ThreadGroup.GroupedThread thread )
		{
			while( abCanExit.get() == false )
			{
				EventData edEvent = null;

				synchronized( lctcpServer.alEvent )
				{
					// The wait is capped at 1000 ms so each worker rechecks the exit flag at least
					// once a second. The size is tested again after waking because a timeout or
					// spurious wakeup can leave the list empty, and continue then releases the
					// monitor.
					if( lctcpServer.alEvent.size() == 0 )
					{
						try
						{
							lctcpServer.alEvent.wait( 1000 );
						}
						catch( Exception e )
						{
						}
						
						if( lctcpServer.alEvent.size() == 0 )
						{
							continue;
						}
					}
	
					// Taking index 0 processes events in arrival order.
					edEvent = lctcpServer.alEvent.remove( 0 );
				}
				
				try
				{
					// The hook runs outside the monitor so other workers can take events
					// meanwhile. Its exceptions are swallowed so one bad event does not end the
					// worker loop.
					lctcpServer.onEventReceived( edEvent.strClientId , edEvent.cdoEvent );
				}
				catch( Exception e )
				{
				}
			}
		}
	}
	
	private MyNCPServer ncpServer;
	private EventProcessor eventProcessor;
	private ArrayList<EventData> alEvent;
	/**
	 * Shared by all send methods. incrementAndGet from 0 makes the first data id "1", and each
	 * later id is unique for the life of this object.
	 */
	private AtomicLong alOutputDataId;
	/**
	 * Applied to every outgoing send and every reply built in onDataReceived. The constructor sets
	 * it to 0.
	 */
	private byte byEncryptFlag;
	
	public void setPort( int nPort )
	{
		this.ncpServer.setPort( nPort );
	}
	
	public int getPort()
	{
		return this.ncpServer.getPort();
	}
	
	public byte getEncryptFlag()
	{
		return byEncryptFlag;
	}

	public void setEncryptFlag( byte byEncryptFlag )
	{
		this.byEncryptFlag = byEncryptFlag;
	}

	/**
	 * Read threads map to NCPServer's "1" settings and write threads to its "2" settings.
	 */
	public void setMaxReadThreadCount( int nCount )
	{
		ncpServer.setMaxThreadCount1( nCount );
	}

	public int getMaxReadThreadCount()
	{
		return ncpServer.getMaxThreadCount1();
	}

	public void setMaxWriteThreadCount( int nCount )
	{
		ncpServer.setMaxThreadCount2( nCount );
	}

	public int getMaxWriteThreadCount()
	{
		return ncpServer.getMaxThreadCount2();
	}

	public void setMaxIdleReadThreadCount( int nCount )
	{
		ncpServer.setMaxIdleThreadCount1( nCount );
	}

	public int getMaxIdleReadThreadCount()
	{
		return ncpServer.getMaxIdleThreadCount1();
	}

	public void setMaxIdleWriteThreadCount( int nCount )
	{
		ncpServer.setMaxIdleThreadCount2( nCount );
	}

	public int getMaxIdleWriteThreadCount()
	{
		return ncpServer.getMaxIdleThreadCount2();
	}
	
	public void setDataTimeout( int nTimeout )
	{
		ncpServer.setDataTimeout( nTimeout );
	}
	
	public int getDataTimeout()
	{
		return ncpServer.getDataTimeout();
	}

	/**
	 * Read under alEvent's monitor, the same lock used when events are added and removed.
	 */
	public int getWaitingEventCount()
	{
		int nCount = 0;
		
		synchronized( alEvent )
		{
			nCount = this.alEvent.size();
		}
		
		return nCount;
	}
	
	public int getMaxPacketSize()
	{
		return ncpServer.getMaxPacketSize();
	}
	
	public void setMaxPacketSize( int nSize )
	{
		ncpServer.setMaxPacketSize( nSize );
	}
	
	public int getClientCount()
	{
		return ncpServer.getClientCount();
	}
	
	public int getBusyThreadCount1()
	{
		return ncpServer.getBusyThreadCount1();
	}

	public int getBusyThreadCount2()
	{
		return ncpServer.getBusyThreadCount2();
	}

	public int getBusyThreadCount3()
	{
		return ncpServer.getBusyThreadCount3();
	}

	public int getRequestingPacketCount()
	{
		return ncpServer.getRequestingPacketCount();
	}
	
	public int getToSendPacketCount()
	{
		return ncpServer.getToSendPacketCount();
	}
	
	/**
	 * Sets defaults of 10 for the connection timeout and 600 for the data timeout, in whatever
	 * units NCPServer uses.
	 */
	public LCTCPServer( int nReadThreadCount , int nWriteThreadCount , int nTimeoutCheckingThreadCount )
	{
		this.ncpServer = new MyNCPServer( this , nReadThreadCount , nWriteThreadCount , nTimeoutCheckingThreadCount );
		this.byEncryptFlag = 0;
		this.alEvent = new ArrayList<EventData>();
		this.alOutputDataId = new AtomicLong( 0 );
		this.ncpServer.setConnectionTimeout( 10 );
		this.ncpServer.setDataTimeout( 600 );
		this.eventProcessor = new EventProcessor( this );
	}
	
	/**
	 * Leftover events are discarded, and event workers start before the network so queued events
	 * are consumed. If the network fails to start, the workers are stopped and that failure is
	 * returned.
	 */
	public Return start()
	{
		alEvent.clear();
		Return ret = eventProcessor.start();
		if( ret.getCode() != 0 )
		{
			return ret;
		}
		
		ret = ncpServer.start();
		if( ret.getCode() != 0 )
		{
			eventProcessor.stop();
		}
		
		return ret;
	}
	
	/**
	 * The network stops first so no new events are queued while the workers shut down.
	 */
	public void stop()
	{
		ncpServer.stop();
		eventProcessor.stop();
	}

	/**
	 * Adds the type tag to the caller's CDO and sends flag byte 1 plus the serialized CDO,
	 * blocking for a reply. The strClientId argument is looked up as a user id in hmUserClient. A
	 * null reply returns Return.OK, an empty reply returns the transport's ret, and otherwise
	 * code, text and info are copied from the reply's cdoReturn.
	 */
	public Return sendCheckToDo( String strClientId , CDO cdoRequest )
	{
		cdoRequest.setStringValue( "$strMessageType$" , "CheckToDo" );
		String strDataId = "" + alOutputDataId.incrementAndGet();
		
		byte[] bysData = Utility.cdoToBytes( cdoRequest );
		byte[] bysDataToSend = new byte[bysData.length+1];
		bysDataToSend[0] = 1;
		System.arraycopy( bysData , 0 , bysDataToSend , 1 , bysData.length );
		
		Return ret = new Return();
		byte[] bysResponse = ncpServer.sendData( strClientId , strDataId , bysDataToSend , byEncryptFlag , ret );

		if( bysResponse == null )
		{
			return Return.OK;
		}
		
		if( bysResponse.length == 0 )
		{
			return ret;
		}

		CDO cdoResult = new CDO();

		try
		{
			Utility.bytesToCDO( bysResponse , cdoResult );
		}
		catch (Exception e)
		{
			return Return.valueOf( -1 , "Invalid response" );
		}

		CDO cdoReturn = cdoResult.getCDOValue( "cdoReturn" );

		ret.setCode( cdoReturn.getIntegerValue( "nCode" ) );
		ret.setText( cdoReturn.getStringValue( "strText" ) );
		ret.setInfo( cdoReturn.getStringValue( "strInfo" ) );
		
		return ret;
	}

	/**
	 * The request is registered before addData so the entry already exists whenever the result
	 * callback looks it up. It is removed again if addData returns a nonzero code.
	 */
	public Return toSendCheckToDo( String strClientId , CDO cdoRequest )
	{
		cdoRequest.setStringValue( "$strMessageType$" , "CheckToDo" );
		String strDataId = "" + alOutputDataId.incrementAndGet();
		
		byte[] bysData = Utility.cdoToBytes( cdoRequest );
		byte[] bysDataToSend = new byte[bysData.length+1];
		bysDataToSend[0] = 1;
		System.arraycopy( bysData , 0 , bysDataToSend , 1 , bysData.length );

		synchronized( ncpServer.hmSendingRequest )
		{
			ncpServer.hmSendingRequest.put( strDataId , cdoRequest );
		}
		
		Return ret = ncpServer.addData( strClientId , strDataId , bysDataToSend , byEncryptFlag );
		
		if( ret.getCode() != 0 )
		{
			synchronized( ncpServer.hmSendingRequest )
			{
				ncpServer.hmSendingRequest.remove( strDataId );
			}
		}
		
		return ret;
	}
	
	/**
	 * Works like sendCheckToDo, except that a null reply returns null and the reply's cdoResponse
	 * is copied into the caller's cdoResponse.
	 */
	public Return sendTrans( String strClientId , CDO cdoRequest , CDO cdoResponse )
	{
		cdoRequest.setStringValue( "$strMessageType$" , "Trans" );
		String strDataId = "" + alOutputDataId.incrementAndGet();
		
		byte[] bysData = Utility.cdoToBytes( cdoRequest );
		byte[] bysDataToSend = new byte[bysData.length+1];
		bysDataToSend[0] = 1;
		System.arraycopy( bysData , 0 , bysDataToSend , 1 , bysData.length );
		
		Return ret = new Return();
		byte[] bysResponse = ncpServer.sendData( strClientId , strDataId , bysDataToSend , byEncryptFlag , ret );

		if( bysResponse == null )
		{
			return null;
		}
		
		if( bysResponse.length == 0 )
		{
			return ret;
		}

		CDO cdoResult = new CDO();

		try
		{
			Utility.bytesToCDO( bysResponse , cdoResult );
		}
		catch (Exception e)
		{
			return Return.valueOf( -1 , "Invalid response" );
		}

		CDO cdoReturn = cdoResult.getCDOValue( "cdoReturn" );
		CDO cdoResp = cdoResult.getCDOValue( "cdoResponse" );

		ret.setCode( cdoReturn.getIntegerValue( "nCode" ) );
		ret.setText( cdoReturn.getStringValue( "strText" ) );
		ret.setInfo( cdoReturn.getStringValue( "strInfo" ) );
		
		cdoResponse.copyFrom( cdoResp );
		
		// Replies of 10240 bytes or more log a warning with level = length / 10240, capped at 10.
		// For example, 35000 bytes gives level 3, while 200000 bytes gives 19, which is capped to
		// 10.
		if( bysResponse.length >= 10240 )
		{
			String strServiceName = null;
			String strTransName = null;
			
			// If reading either name throws, the warning shows null for it.
			try
			{
				strServiceName = cdoRequest.getStringValue( "strServiceName" );
				strTransName = cdoRequest.getStringValue( "strTransName" );
			}
			catch( Exception e )
			{
			}
			
			int nLevel = bysResponse.length / 10240;
			
			if( nLevel > 10 )
			{
				nLevel = 10;
			}
			
			log.warn( strServiceName + '.' + strTransName + 
					" has too large " + nLevel + " level response, " + bysResponse.length + " bytes" );
		}
		
		return ret;
	}
	
	public Return toSendTrans( String strClientId , CDO cdoRequest )
	{
		cdoRequest.setStringValue( "$strMessageType$" , "Trans" );
		String strDataId = "" + alOutputDataId.incrementAndGet();
		
		byte[] bysData = Utility.cdoToBytes( cdoRequest );
		byte[] bysDataToSend = new byte[bysData.length+1];
		bysDataToSend[0] = 1;
		System.arraycopy( bysData , 0 , bysDataToSend , 1 , bysData.length );

		synchronized( ncpServer.hmSendingRequest )
		{
			ncpServer.hmSendingRequest.put( strDataId , cdoRequest );
		}

		Return ret = ncpServer.addData( strClientId , strDataId , bysDataToSend , byEncryptFlag );
		
		if( ret.getCode() != 0 )
		{
			synchronized( ncpServer.hmSendingRequest )
			{
				ncpServer.hmSendingRequest.remove( strDataId );
			}
		}
		
		return ret;
	}
	
	/**
	 * Blocks on the send and returns only the transport result; any reply bytes are discarded.
	 */
	public Return sendEvent( String strClientId , CDO cdoEvent )
	{
		cdoEvent.setStringValue( "$strMessageType$" , "Event" );
		String strDataId = "" + alOutputDataId.incrementAndGet();
		
		byte[] bysData = Utility.cdoToBytes( cdoEvent );
		byte[] bysDataToSend = new byte[bysData.length+1];
		bysDataToSend[0] = 1;
		System.arraycopy( bysData , 0 , bysDataToSend , 1 , bysData.length );
		
		Return ret = new Return();
		ncpServer.sendData( strClientId , strDataId , bysDataToSend , byEncryptFlag , ret );
		return ret;
	}

	public Return toSendEvent( String strClientId , CDO cdoEvent )
	{
		cdoEvent.setStringValue( "$strMessageType$" , "Event" );
		String strDataId = "" + alOutputDataId.incrementAndGet();
		
		byte[] bysData = Utility.cdoToBytes( cdoEvent );
		byte[] bysDataToSend = new byte[bysData.length+1];
		bysDataToSend[0] = 1;
		System.arraycopy( bysData , 0 , bysDataToSend , 1 , bysData.length );

		synchronized( ncpServer.hmSendingRequest )
		{
			ncpServer.hmSendingRequest.put( strDataId , cdoEvent );
		}
		
		Return ret = ncpServer.addData( strClientId , strDataId , bysDataToSend , byEncryptFlag );
		
		if( ret.getCode() != 0 )
		{
			synchronized( ncpServer.hmSendingRequest )
			{
				ncpServer.hmSendingRequest.remove( strDataId );
			}
		}
		
		return ret;
	}
	
	/**
	 * Flag byte 0 makes the receiving side treat the payload as raw bytes. NCPServer fills the
	 * caller's ret, and the reply bytes are returned as they are.
	 */
	public byte[] sendData( String strClientId , byte[] bysData , Return ret )
	{
		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysDataToSend = new byte[bysData.length+1];
		bysDataToSend[0] = 0;
		System.arraycopy( bysData , 0 , bysDataToSend , 1 , bysData.length );

		byte[] bysResponse = ncpServer.sendData( strClientId , strDataId ,
				bysDataToSend , byEncryptFlag , ret );

		return bysResponse;
	}
	
	/**
	 * The flagged copy is what gets stored, so onDataSentResult later passes the hook a byte array
	 * that starts with the 0 flag byte.
	 */
	public Return toSendData( String strClientId , byte[] bysData )
	{
		String strDataId = "" + alOutputDataId.incrementAndGet();
		byte[] bysDataToSend = new byte[bysData.length+1];
		bysDataToSend[0] = 0;
		System.arraycopy( bysData , 0 , bysDataToSend , 1 , bysData.length );

		synchronized( ncpServer.hmSendingRequest )
		{
			ncpServer.hmSendingRequest.put( strDataId , bysDataToSend );
		}
		
		Return ret = ncpServer.addData( strClientId , strDataId , bysDataToSend , byEncryptFlag );
		
		if( ret.getCode() != 0 )
		{
			synchronized( ncpServer.hmSendingRequest )
			{
				ncpServer.hmSendingRequest.remove( strDataId );
			}
		}
		
		return ret;
	}
	
	/**
	 * Hooks that subclasses must implement. Wherever a hook parameter is named strClientId, it
	 * receives the user id stored at login.
	 */
	protected abstract void onConnected( String strRemoteIPAddress );
	protected abstract void onDisconnected( String strClientId , String strClientIPAddress );
	protected abstract Return onLoginReceived( CDO cdoRequest , CDO cdoResponse );
	protected abstract Return onCheckToDoReceived( String strClientId , CDO cdoRequest );
	protected abstract void onCheckToDoSentResult( String strClientId , CDO cdoRequest , Return ret );
	protected abstract Return onTransReceived( String strClientId , CDO cdoRequest , CDO cdoResponse );
	protected abstract void onTransSentResult( String strClientId , CDO cdoRequest , CDO cdoResponse , Return ret );
	protected abstract void onEventReceived( String strClientId , CDO cdoEvent );
	protected abstract void onEventSentResult( String strClientId , CDO cdoEvent , Return ret );
	/**
	 * Optional hooks with no-op defaults. With the default onDataReceived returning null, raw
	 * packets get no reply.
	 */
	protected void onDataSentResult( String strClientId , byte[] bysData , byte[] bysResponse , Return ret )
	{
	}

	protected byte[] onDataReceived( String strClientId , byte[] bysData )
	{
		return null;
	}
}
