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
import com.soldenix.cdolib.servicebus.schema.CheckToDo;
import com.soldenix.cdolib.servicebus.schema.EventService;
import com.soldenix.cdolib.servicebus.schema.PostfixService;
import com.soldenix.cdolib.servicebus.schema.PrefixService;
import com.soldenix.cdolib.servicebus.schema.ServiceConfig;

/**
 * The service bus: builds the services, prefix, postfix and event services of the plugins its XML
 * names, hands each trans to its service by "strServiceName", each event to the event services,
 * and queues raised trans and events for its event processor.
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
			for (String strPluginResource : config.getPlugin()) {
				strXML = Utility.readTextResource(strPluginResource, strEncoding, classLoader);
				if (strXML == null)
					return Return.valueOf(-1, "Resource not found: " + strPluginResource);
				Return ret = initPlugin(com.soldenix.cdolib.servicebus.schema.ServicePlugin.fromXML(strXML),
						classLoader);
				if (ret.getCode() != 0)
					return ret;
			}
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
		Return ret;
		for (ServiceConfig serviceConfig : config.getServiceConfig()) {
			Service service = new Service(serviceConfig.getName(), servicePlugin, this);
			ITransService transService = (ITransService) newInstance(serviceConfig.getClassPath(), classLoader);
			if (transService instanceof IActiveService) {
				((IActiveService) transService).setClustered(serviceConfig.getClustered());
				service.setActiveService((IActiveService) transService);
			} else {
				service.setTransService(transService);
			}
			transService.setService(service);
			if ((ret = initTransService(transService, serviceConfig.getName(), servicePlugin, classLoader)).getCode() != 0)
				return ret;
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
		return classLoader.loadClass(strClassPath).getDeclaredConstructor().newInstance();
	}

	/**
	 * Starts the event processor and every service, then runs the configured checks.
	 */
	public Return start() {
		Return ret = eventProcessor.start();
		if (ret.getCode() != 0)
			return ret;
		for (Service service : alService) {
			ret = service.start();
			if (ret.getCode() != 0)
				return ret;
		}
		for (CheckToDo checkToDo : alCheckToDo)
			checkToDo(Service.newRequest(checkToDo.getServiceName(), checkToDo.getTransName()));
		return Return.OK;
	}

	public void stop() {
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
	}

	private Service getService(CDO cdoRequest) {
		return hmService.get(cdoRequest.getStringValue(IPrefixTransService.SERVICENAME_KEY).toLowerCase());
	}

	/**
	 * Hands the trans to its service; an unknown service or trans, or a service that throws, gives
	 * an error Return.
	 */
	public Return handleTrans(CDO cdoRequest, CDO cdoResponse) {
		try {
			Service service = getService(cdoRequest);
			if (service == null)
				return Return.valueOf(-1, "Service not found: "
						+ cdoRequest.getStringValue(IPrefixTransService.SERVICENAME_KEY));
			Return ret = service.handleTrans(cdoRequest, cdoResponse);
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
			if (ret != null)
				return ret;
		}
		return null;
	}

	public void handlePostfixTrans(CDO cdoRequest, CDO cdoResponse, Return ret) {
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
