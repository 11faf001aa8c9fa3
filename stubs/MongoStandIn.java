// Stand-in for MongoDB, which has no Debian package here: mongo-java-server with its memory backend
// (the data lives only while it runs) on 127.0.0.1, on the port of the MongoDB that the shipped
// src/main/resources/ServiceBus.xml names (27017) or the one given. From the project root:
//   mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
//   java -cp "$(cat target/cp.txt)" stubs/MongoStandIn.java [port]
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {
	public static void main(String[] args) {
		int nPort = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		new MongoServer(new MemoryBackend()).bind("127.0.0.1", nPort);
		System.out.println("MongoDB stand-in on 127.0.0.1:" + nPort + "; Ctrl-C stops it");
	}
}
