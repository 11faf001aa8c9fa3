/*
 * Standalone SolrJ calls for trying out a Solr server by hand: adding one document, searching by
 * id across two shards, searching by a name field, and deleting by id. Each method opens its own
 * HttpSolrClient on a hard-coded core URL and prints results or stack traces to the console. main
 * has an empty body, so none of these calls runs unless the body is edited.
 */
package com.soldenix.cdolib.database.solr;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

public class Test {
	public static void main(String[] args){
		
	}

	public static void add(){
		String urlString = "http://192.168.0.185:9000/solr/master";
		@SuppressWarnings("resource")
		SolrClient solr = new HttpSolrClient(urlString);
		SolrInputDocument document = new SolrInputDocument();
		// 这中写法就是原生的写法
		document.addField("id", "185-01");
		document.addField("title", "from java & 185master");
		try {
			solr.add(document);
			// The commit makes the document just added visible to searches; without it the add
			// stays pending until the server commits.
			solr.commit();
		} catch (SolrServerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void search(String keyValue){
		String urlString = "http://192.168.0.251:9185/solr/s185";
		@SuppressWarnings("resource")
		SolrClient solr = new HttpSolrClient(urlString);
		SolrQuery query = new SolrQuery("id:"+keyValue);
		// 采用分布式搜索key-value中的key（”shards”）是固定的，value是所有搜索节点的ip地址与端口号（端口号后面跟着的/solr是solr服务的contextPath）
		query.set("shards", new String[]{"192.168.0.251:9185/solr/s185,192.168.0.251:9251/solr/s251"});
		query.setStart(0);
		// Start 0 and 20 rows return only the first 20 matches; getNumFound below still reports
		// the total count, which may be larger.
		query.setRows(20);
		try {
			QueryResponse response = solr.query(query);

			SolrDocumentList docs = response.getResults();
			System.out.println("文档个数：" + docs.getNumFound());
			System.out.println("查询时间：" + response.getQTime());

			for (SolrDocument doc : docs) {
				System.out.println("id:" + doc.getFieldValue("id"));
				System.out.println("title:" + doc.getFieldValue("title"));
				System.out.println();
			}
		} catch (SolrServerException e) {
			e.printStackTrace();
		}

	}

    public static void search1(String keyValue) {
        String urlString = "http://localhost:8983/solr/test1" ;
		@SuppressWarnings("resource")
		SolrClient solr = new HttpSolrClient(urlString);
        // The query matches on the strName field, so keyValue goes straight into a field:value
        // expression and any Solr syntax it contains is interpreted as query syntax.
        SolrQuery query = new SolrQuery("strName:"+keyValue);
        query.setStart(0);
        query.setRows(10);
		try {
			QueryResponse response = solr.query(query);
			SolrDocumentList docs = response.getResults();
			System.out.println("文档个数：" + docs.getNumFound());
			System.out.println("查询时间：" + response.getQTime());
			for (SolrDocument doc : docs) {
				System.out.println("id:" + doc.getFieldValue("id"));
				System.out.println("title:" + doc.getFieldValue("title"));
				System.out.println();
			}
		} catch (SolrServerException e) {
			e.printStackTrace();
		}
    }

    public static void delete(){
		try{
			String urlString = "http://localhost:8983/solr/test";
			@SuppressWarnings("resource")
			SolrClient solr = new HttpSolrClient(urlString);
			// 通过主键删除
			solr.deleteById("22");

			// deleteById only queues the removal; the commit is what applies it to the index.
			solr.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
    }
}
