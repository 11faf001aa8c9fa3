package com.soldenix.cdolib.servicebus.schema;

/**
 * A service of a plugin: its name, the class of its trans or active service, and whether it is
 * clustered (a clustered active service is not started or stopped by its service).
 */
public class ServiceConfig implements java.io.Serializable {
	private String _name;
	/**
	 * Class of the trans or active service. It is null until set.
	 */
	private String _classPath;
	/**
	 * False unless the XML sets it. A clustered active service is not started or stopped by its
	 * own service.
	 */
	private boolean _clustered;
	// resource of the DataService XML whose SQL trans the service also answers
	private String _dataService;
	// resource of the MongoService XML whose trans the service also answers
	private String _mongoService;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getClassPath() {
		return _classPath;
	}

	public void setClassPath(String classPath) {
		this._classPath = classPath;
	}

	public boolean getClustered() {
		return _clustered;
	}

	public void setClustered(boolean clustered) {
		this._clustered = clustered;
	}

	public String getDataService() {
		return _dataService;
	}

	public void setDataService(String dataService) {
		this._dataService = dataService;
	}

	public String getMongoService() {
		return _mongoService;
	}

	public void setMongoService(String mongoService) {
		this._mongoService = mongoService;
	}
}
