package com.soldenix.cdolib.webservicebus;

import java.util.ArrayList;

/**
 * A postfix web service of servlet.CDOServlet: its name, its class and the trans it handles by
 * the methods that OnTrans names (none: every trans, by the method named as the trans).
 */
public class PostfixService extends Service {

    // Starts empty so getOnTrans never gives null
    private ArrayList<OnTrans> _onTransList = new ArrayList<OnTrans>();

    /**
     * Entries keep their adding order, and duplicates are not rejected.
     */
    public void addOnTrans(OnTrans vOnTrans)
    {
        _onTransList.add(vOnTrans);
    }

    public OnTrans[] getOnTrans()
    {
        // Each call returns a fresh array, so changing it leaves the list as is.
        return _onTransList.toArray(new OnTrans[0]);
    }
}
