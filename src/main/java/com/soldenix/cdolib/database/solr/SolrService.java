/*
 * Base service that connects to a Solr cluster described by an XML resource: writes go to a single
 * master client and reads go through a load-balancing client over the slaver URIs. init reads the
 * resource name and encoding from plugin parameters, parses the XML into a SolrEngine, and builds
 * both clients before the base TransService initialises. The master's commitWithin setting is
 * stored and passed on every add and delete. destroy shuts down both clients, so every other
 * method depends on init having succeeded first.
 */
package com.soldenix.cdolib.database.solr;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.database.solr.schema.SolrEngine;
import com.soldenix.cdolib.servicebus.TransService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.StreamingResponseCallback;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.impl.LBHttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;

public abstract class SolrService extends TransService {

	private Logger logger = Logger.getLogger(SolrService.class);
	HttpSolrClient masterClient;
	LBHttpSolrClient lbSlaverClient;
    /**
     * Stays -1 until init reads the master's commitWithinMs; SolrJ treats a negative value as
     * "commitWithin not set".
     */
    int nCommitWithinMS = -1;
	
    @Override
    public Return init(ClassLoader classLoader) {
        
        if (classLoader == null) {
            classLoader = this.getClass().getClassLoader();
        }        
        
		// Both parameters fall back to defaults, so with no plugin settings init reads the
		// resource "Solr.xml" as utf-8.
		String strXMLResource = servicePlugin.getParameter("Solr.xml","Solr.xml");
		String strEncoding = servicePlugin.getParameter("Solr.xml.Encoding", "utf-8");
        
		Return ret = init(strXMLResource,strEncoding, classLoader);

        // On any non-zero code the base init is skipped and the error is handed straight back to
        // the caller.
        if (ret.getCode() != 0) {
        	return ret;
        }
        
        return super.init(classLoader);
    }
    
    private Return init(String strXMLResource,String strEncoding, ClassLoader classLoader ) {
        if (classLoader == null) {
            classLoader = this.getClass().getClassLoader();
        }
		String strXML = Utility.readTextResource(strXMLResource,strEncoding, classLoader);
		
		// A resource that cannot be read yields a null string, which is reported as code -1 before
		// any parsing is attempted.
		if (strXML == null) {
			return Return.valueOf(-1,"Load xml file " + strXMLResource + " failed");
		}
		SolrEngine solrEngine = null;
		try {
			solrEngine = SolrEngine.fromXML(strXML);
		} catch (Exception e) {
			logger.error("Parse xml file " + strXMLResource + " failed",e);
			return Return.valueOf(-1,"Parse xml file " + strXMLResource + " failed");
		}

		try {
            nCommitWithinMS = solrEngine.getMaster().getCommitWithinMs();
        
            masterClient = new HttpSolrClient(solrEngine.getMaster().getURI().toString());
            
            // The array is sized by the slaver count, so with no slavers the load-balancing client
            // is built over an empty URI list.
            String [] uris = new String[solrEngine.getSlaverCount()];
            
            for(int i = 0;i < uris.length;i++) {
                uris[i] = solrEngine.getSlaver(i).getURI().toString();
            }
            lbSlaverClient = new LBHttpSolrClient(uris); 
        } catch (MalformedURLException e) {
            logger.error(getServiceName() + " init error:",e);
            return Return.valueOf(-1,getServiceName() + " init error:",e);
        }
        return Return.OK;
	}

    public UpdateResponse add(Collection<SolrInputDocument> docs)
            throws SolrServerException, IOException {
		return masterClient.add(docs,nCommitWithinMS);
	}

	public UpdateResponse add( SolrInputDocument doc)
            throws SolrServerException, IOException {
		return masterClient.add(doc,nCommitWithinMS);
	}
	public UpdateResponse commit()
            throws SolrServerException, IOException {
		// Both flags are true, so the call blocks until the index is flushed and a new searcher is
		// open, making the writes visible to queries.
		return masterClient.commit(true,true);
	}
	public UpdateResponse deleteById(String id)
            throws SolrServerException, IOException {
		return masterClient.deleteById(id,nCommitWithinMS);
	}

	public UpdateResponse deleteById(List<String> ids)
            throws SolrServerException, IOException {
		return masterClient.deleteById(ids,nCommitWithinMS);
	}
	public UpdateResponse deleteByQuery(String query)
            throws SolrServerException, IOException {
		return masterClient.deleteByQuery(query,nCommitWithinMS);
	}

    public QueryResponse query(SolrParams params)
            throws SolrServerException, IOException {
		// Queries go through the load-balancing client, which spreads requests across the slaver
		// URIs rather than the master.
		return lbSlaverClient.query(params);
	}
    public QueryResponse query(SolrParams params, SolrRequest.METHOD method)
            throws SolrServerException, IOException {
		return lbSlaverClient.query(params,method);
	}
	public QueryResponse queryAndStreamResponse(SolrParams params, StreamingResponseCallback callback)
            throws SolrServerException, IOException {
		return lbSlaverClient.queryAndStreamResponse(params,callback);
	}

	@Override
	public void destroy(){
		// Both clients are shut down before the base destroy runs.
		masterClient.shutdown();
		lbSlaverClient.shutdown();
		super.destroy();
	}
	
}
