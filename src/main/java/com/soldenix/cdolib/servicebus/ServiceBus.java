package com.soldenix.cdolib.servicebus;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

import com.soldenix.cdolib.base.IActiveService;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.ITransService;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.BigMongoEngine;
import com.soldenix.cdolib.database.BigTableEngine;
import com.soldenix.cdolib.database.DataEngine;
import com.soldenix.cdolib.database.DataEngineList;
import com.soldenix.cdolib.database.dataservice.DataService;
import com.soldenix.cdolib.database.mongodb.MongoService;
import com.soldenix.cdolib.servicebus.nodeList.Action;
import com.soldenix.cdolib.servicebus.nodeList.Node;
import com.soldenix.cdolib.servicebus.nodeList.TransFilter;
import com.soldenix.cdolib.servicebus.schema.CheckToDo;
import com.soldenix.cdolib.servicebus.schema.DataGroup;
import com.soldenix.cdolib.servicebus.schema.Database;
import com.soldenix.cdolib.servicebus.schema.EventService;
import com.soldenix.cdolib.servicebus.schema.PostfixService;
import com.soldenix.cdolib.servicebus.schema.PrefixService;
import com.soldenix.cdolib.servicebus.schema.RemoteNode;
import com.soldenix.cdolib.servicebus.schema.ServiceBusSequenceChoice;
import com.soldenix.cdolib.servicebus.schema.ServiceConfig;
import com.soldenix.cdolib.servicebus.schema.SockServiceClient;
import com.soldenix.cdolib.sockservice.SockServiceClientGroup;

/**
 * The service bus: builds the services, prefix, postfix and event services of the plugins its XML
 * names, hands each trans to its service by "strServiceName", each event to the event services,
 * and queues raised trans and events for its event processor. A trans for a service it does not
 * hold goes to the remote node that its node list routes it to.
 */
public class ServiceBus implements IServiceBus {
	private static Logger logger = Logger.getLogger(ServiceBus.class);

	// Services by lower-cased name, in the order the plugins list them
	private HashMap<String, Service> hmService = new HashMap<String, Service>();
	private ArrayList<Service> alService = new ArrayList<Service>();
	private ArrayList<IPrefixTransService> alPrefixService = new ArrayList<IPrefixTransService>();
	private ArrayList<IPostfixTransService> alPostfixService = new ArrayList<IPostfixTransService>();
	private ArrayList<ITransService> alEventService = new ArrayList<ITransService>();
	private ArrayList<CheckToDo> alCheckToDo = new ArrayList<CheckToDo>();
	private EventProcessor eventProcessor;
	// SQL data groups by id, handed to every plugin as its public data groups
	private HashMap<String, DataEngineList> hmDataGroup = new HashMap<String, DataEngineList>();
	private String strDefaultDataGroupId;
	private BigTableEngine bigTableEngine;
	// The MongoDBs of the bus XML, shared by the Mongo services
	private BigMongoEngine bigMongoEngine = new BigMongoEngine();
	// Remote nodes by id, and the node list that routes trans to them
	private HashMap<String, SockServiceClientGroup> hmRemoteNode = new HashMap<String, SockServiceClientGroup>();
	/**
	 * Starts empty, so with no node list every unknown service gives "Service not found".
	 */
	private Node[] nodes = new Node[0];

	/**
	 * Reads the bus XML resource and every plugin XML resource it names, and creates and
	 * initialises their objects; the first failure is returned.
	 */
	public Return init(String strXMLResource, String strEncoding, ClassLoader classLoader) {
		try {
			String strXML = Utility.readTextResource(strXMLResource, strEncoding, classLoader);
			if (strXML == null)
				return Return.valueOf(-1, "Resource not found: " + strXMLResource);
			com.soldenix.cdolib.servicebus.schema.ServiceBus config =
					com.soldenix.cdolib.servicebus.schema.ServiceBus.fromXML(strXML);
			strDefaultDataGroupId = config.getDefaultDataGroupId();
			// The big-table engine gets only the default data group id.
			bigTableEngine = new BigTableEngine(strDefaultDataGroupId);
			for (DataGroup dataGroup : config.getDataGroup()) {
				DataEngineList deList = new DataEngineList();
				for (Database database : dataGroup.getDatabase())
					deList.add(new DataEngine(database.getUrl(), database.getUserName(), database.getPassword()));
				// A repeated data group id replaces the earlier group.
				hmDataGroup.put(dataGroup.getId(), deList);
			}
			bigMongoEngine.setServiceBus(this);
			// Mongo is opened before any plugin, because plugin Mongo services are initialised
			// against bigMongoEngine.
			Return retMongo = bigMongoEngine.open(config.getDb(), config.getDefaultDbId());
			if (retMongo.getCode() != 0)
				return retMongo;
			// Plugins load in listed order and the first failure stops the load. Services of
			// plugins loaded before it stay registered.
			for (String strPluginResource : config.getPlugin()) {
				strXML = Utility.readTextResource(strPluginResource, strEncoding, classLoader);
				if (strXML == null)
					return Return.valueOf(-1, "Resource not found: " + strPluginResource);
				Return ret = initPlugin(com.soldenix.cdolib.servicebus.schema.ServicePlugin.fromXML(strXML),
						classLoader);
				if (ret.getCode() != 0)
					return ret;
			}
			ServiceBusSequenceChoice choice = config.getServiceBusSequenceChoice();
			if (choice != null) {
				for (RemoteNode remoteNode : choice.getRemoteNode()) {
					SockServiceClient client = remoteNode.getSockServiceClient();
					// A repeated remote node id replaces the earlier client group.
					hmRemoteNode.put(remoteNode.getId(), new SockServiceClientGroup(client.getServerCount(),
							client.getServerXXX(), client.getServerPort(), client.getDataTimeout()));
				}
				if (choice.getNodeList() != null)
					nodes = choice.getNodeList().getNode();
			}
			// The task queue is only configured here; EventProcessor.start opens it.
			eventProcessor = new EventProcessor(config.getEventThreadCount());
			eventProcessor.setQueueName(config.getTaskQueueName());
			TaskQueue taskQueue = new TaskQueue();
			taskQueue.setHostAndPorts(config.getTaskQueueHosts());
			eventProcessor.setTaskQueue(taskQueue);
			eventProcessor.setServiceBus(this);
			return Return.OK;
		} catch (Exception e) {
			logger.error("ServiceBus init failed: " + e.getMessage(), e);
			return Return.valueOf(-1, "ServiceBus init failed", e);
		}
	}

	private Return initPlugin(com.soldenix.cdolib.servicebus.schema.ServicePlugin config, ClassLoader classLoader)
			throws Exception {
		ServicePlugin servicePlugin = new ServicePlugin(config);
		// Every plugin gets the same map object, not a copy.
		servicePlugin.setPublicDataGroup(hmDataGroup);
		Return ret;
		for (ServiceConfig serviceConfig : config.getServiceConfig()) {
			Service service = new Service(serviceConfig.getName(), servicePlugin, this);
			// With no class path the service runs only its data or Mongo service.
			ITransService transService = serviceConfig.getClassPath() == null ? null
					: (ITransService) newInstance(serviceConfig.getClassPath(), classLoader);
			// An IActiveService is set only as the active service, never also as the trans
			// service.
			if (transService instanceof IActiveService) {
				((IActiveService) transService).setClustered(serviceConfig.getClustered());
				service.setActiveService((IActiveService) transService);
			} else if (transService != null) {
				service.setTransService(transService);
			}
			if (transService != null) {
				// setService comes before init, so init can already reach its Service.
				transService.setService(service);
				if ((ret = initTransService(transService, serviceConfig.getName(), servicePlugin, classLoader)).getCode() != 0)
					return ret;
			}
			if (serviceConfig.getDataService() != null) {
				// Data and Mongo service XML is always read as UTF-8, whatever strEncoding is.
				DataService dataService = DataService.fromXML(
						Utility.readTextResource(serviceConfig.getDataService(), "utf-8", classLoader));
				if ((ret = initTransService(dataService, serviceConfig.getName(), servicePlugin, classLoader)).getCode() != 0)
					return ret;
				service.setDataService(dataService);
			}
			if (serviceConfig.getMongoService() != null) {
				MongoService mongoService = MongoService.fromXML(
						Utility.readTextResource(serviceConfig.getMongoService(), "utf-8", classLoader));
				mongoService.init(bigMongoEngine, serviceConfig.getName(), servicePlugin, this);
				service.setMongoService(mongoService);
			}
			// Names are keyed lower-cased, matching getService. With a repeated name the map keeps
			// the last service, but alService keeps both, so both are started and stopped.
			hmService.put(serviceConfig.getName().toLowerCase(), service);
			alService.add(service);
		}
		for (PrefixService prefixService : config.getPrefixService()) {
			IPrefixTransService service = (IPrefixTransService) newInstance(prefixService.getClassPath(), classLoader);
			service.setServiceBus(this);
			service.setServicePlugin(servicePlugin);
			service.setServiceName(prefixService.getName());
			if ((ret = service.init(classLoader)).getCode() != 0)
				return ret;
			alPrefixService.add(service);
		}
		for (PostfixService postfixService : config.getPostfixService()) {
			IPostfixTransService service = (IPostfixTransService) newInstance(postfixService.getClassPath(), classLoader);
			((PostfixTransService) service).setServiceBus(this);
			service.setServicePlugin(servicePlugin);
			service.setServiceName(postfixService.getName());
			if ((ret = service.init(classLoader)).getCode() != 0)
				return ret;
			alPostfixService.add(service);
		}
		for (EventService eventService : config.getEventService()) {
			ITransService service = (ITransService) newInstance(eventService.getClassPath(), classLoader);
			if ((ret = initTransService(service, eventService.getName(), servicePlugin, classLoader)).getCode() != 0)
				return ret;
			alEventService.add(service);
		}
		for (CheckToDo checkToDo : config.getCheckToDo())
			alCheckToDo.add(checkToDo);
		return Return.OK;
	}

	private Return initTransService(ITransService transService, String strName, ServicePlugin servicePlugin,
			ClassLoader classLoader) {
		transService.setServiceBus(this);
		transService.setServicePlugin(servicePlugin);
		transService.setServiceName(strName);
		return transService.init(classLoader);
	}

	private static Object newInstance(String strClassPath, ClassLoader classLoader) throws Exception {
		// The class must have an accessible no-argument constructor.
		return classLoader.loadClass(strClassPath).getDeclaredConstructor().newInstance();
	}

	// The data group a SQL trans runs in when neither it nor its data service names one
	public String getDataGroupId() {
		return strDefaultDataGroupId;
	}

	public String getDefaultDataGroupId() {
		return strDefaultDataGroupId;
	}

	public BigTableEngine getBigTableEngine() {
		return bigTableEngine;
	}

	/**
	 * Starts the event processor and every service, then runs the configured checks.
	 */
	public Return start() {
		// The first failure stops the start. What has already started is left running.
		Return ret = eventProcessor.start();
		if (ret.getCode() != 0)
			return ret;
		for (Service service : alService) {
			ret = service.start();
			if (ret.getCode() != 0)
				return ret;
		}
		for (SockServiceClientGroup remoteNode : hmRemoteNode.values()) {
			ret = remoteNode.start();
			if (ret.getCode() != 0)
				return ret;
		}
		for (CheckToDo checkToDo : alCheckToDo)
			checkToDo(Service.newRequest(checkToDo.getServiceName(), checkToDo.getTransName()));
		return Return.OK;
	}

	public void stop() {
		// The null check lets stop follow an init that failed before the event processor was made.
		if (eventProcessor != null)
			eventProcessor.stop();
		for (Service service : alService)
			service.stop();
		for (IPrefixTransService service : alPrefixService)
			service.destroy();
		for (IPostfixTransService service : alPostfixService)
			service.destroy();
		for (ITransService service : alEventService)
			service.destroy();
		for (SockServiceClientGroup remoteNode : hmRemoteNode.values())
			remoteNode.stop();
		bigMongoEngine.close();
	}

	private Service getService(CDO cdoRequest) {
		return hmService.get(cdoRequest.getStringValue(IPrefixTransService.SERVICENAME_KEY).toLowerCase());
	}

	/**
	 * The remote node that the node list routes a trans to: the first node whose trans filter has
	 * an enabled action for the service (and for the trans, where the action names one), or that
	 * lets through by default what no action names.
	 */
	private SockServiceClientGroup getRemoteNode(String strServiceName, String strTransName) {
		for (Node node : nodes) {
			TransFilter filter = node.getTransFilter();
			if (filter == null)
				continue;
			boolean bPass = filter.getDefault();
			for (Action action : filter.getAction()) {
				// An action with an empty trans name matches every trans of its service. Only the
				// first matching action decides; the filter default covers the rest.
				if (action.getServiceName().equalsIgnoreCase(strServiceName) && (action.getTransName().length() == 0
						|| action.getTransName().equalsIgnoreCase(strTransName))) {
					bPass = action.getEnabled();
					break;
				}
			}
			if (bPass)
				return hmRemoteNode.get(node.getId());
		}
		return null;
	}

	/**
	 * Hands the trans to its service, or to the remote node that the node list routes it to; an
	 * unknown service or trans, or a service that throws, gives an error Return.
	 */
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse) {
		try {
			Service service = getService(cdoRequest);
			if (service == null) {
				SockServiceClientGroup remoteNode = getRemoteNode(
						cdoRequest.getStringValue(IPrefixTransService.SERVICENAME_KEY),
						cdoRequest.getStringValue(IPrefixTransService.TRANSNAME_KEY));
				if (remoteNode != null)
					return remoteNode.handleTrans(cdoRequest, cdoResponse);
				return Return.valueOf(-1, "Service not found: "
						+ cdoRequest.getStringValue(IPrefixTransService.SERVICENAME_KEY));
			}
			Return ret = service.handleTrans(cdoRequest, cdoResponse);
			// A null from the service means it does not handle this trans name.
			if (ret == null)
				return Return.valueOf(-1, "Trans not found: " + service.getServiceName() + "."
						+ cdoRequest.getStringValue(IPrefixTransService.TRANSNAME_KEY));
			return ret;
		} catch (Exception e) {
			logger.error("handleTrans failed: " + cdoRequest.toXML(), e);
			return Return.valueOf(-1, "handleTrans failed", e);
		}
	}

	/**
	 * Runs the trans on the named service without the prefix and postfix services; null when the
	 * service is unknown or does not handle the trans.
	 */
	public Return handleTransWithoutFix(String strServiceName, CDO cdoRequest, CDO cdoResponse) {
		Service service = hmService.get(strServiceName.toLowerCase());
		if (service == null)
			return null;
		return service.handleTransWithoutFix(cdoRequest, cdoResponse);
	}

	/**
	 * Asks the prefix services in order; the first that answers ends the trans with its Return.
	 */
	public Return handlePrefixTrans(CDO cdoRequest, CDO cdoResponse) {
		for (IPrefixTransService service : alPrefixService) {
			Return ret = service.handleTrans(cdoRequest, cdoResponse);
			// A null Return means the prefix service lets the trans go on to the next one.
			if (ret != null)
				return ret;
		}
		return null;
	}

	public void handlePostfixTrans(CDO cdoRequest, CDO cdoResponse, Return ret) {
		// Every postfix service is called. An exception from one reaches the caller and skips the
		// rest.
		for (IPostfixTransService service : alPostfixService)
			service.onTransHandled(cdoRequest, cdoResponse, ret);
	}

	public void handleEvent(CDO cdoEvent) {
		for (ITransService service : alEventService) {
			try {
				service.handleEvent(cdoEvent);
			} catch (Exception e) {
				logger.error("handleEvent failed in " + service.getServiceName() + ": " + cdoEvent.toXML(), e);
			}
		}
	}

	public void raiseTrans(CDO cdoRequest, int nDelayMS) {
		eventProcessor.raiseTrans(cdoRequest, nDelayMS);
	}

	public void raiseEvent(CDO cdoEvent, int nDelayMS) {
		eventProcessor.raiseEvent(cdoEvent, nDelayMS);
	}

	/**
	 * Asks the named service whether the request may go on; an unknown service gives an error
	 * Return.
	 */
	public Return checkToDo(CDO cdoRequest) {
		Service service = getService(cdoRequest);
		if (service == null)
			return Return.valueOf(-1, "Service not found: "
					+ cdoRequest.getStringValue(IPrefixTransService.SERVICENAME_KEY));
		return service.checkToDo(cdoRequest);
	}
}
