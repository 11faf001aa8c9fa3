package com.soldenix.cdolib.webservicebus;

/**
 * A web service of servlet.CDOServlet: its name (the strServiceName it answers) and its class.
 */
public class Service implements java.io.Serializable {

    private String _name;

    /**
     * Names the class of the service; it is null until setClassPath is called, as there is no
     * default.
     */
    private String _classPath;

    public String getName()
    {
        return this._name;
    }

    public void setName(String name)
    {
        this._name = name;
    }

    public String getClassPath()
    {
        return this._classPath;
    }

    public void setClassPath(String classPath)
    {
        this._classPath = classPath;
    }
}
