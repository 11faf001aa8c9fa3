import java.io.PrintStream;

import org.apache.solr.embedded.JettySolrRunner;

/**
 * A real Solr for the tests: serves the core "core" of the Solr home in args[0] at
 * http://127.0.0.1:args[1]/solr/core, prints READY, and exits when its standard input closes.
 */
public class SolrRunner {
	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		// Anything Solr prints goes to stderr, so READY is the only stdout line the parent reads.
		System.setOut(System.err);
		new JettySolrRunner(args[0], "/solr", Integer.parseInt(args[1])).start();
		out.println("READY");
		out.flush();
		System.in.read();
		System.exit(0);
	}
}
