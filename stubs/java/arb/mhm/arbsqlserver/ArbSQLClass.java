// Stand-in for the maker's SQL library (arb.mhm.arbsqlserver), written from the project's calls: connection settings.
package arb.mhm.arbsqlserver;

public class ArbSQLClass {

    public enum TypeSQL { Web }

    public enum ConvertFile { None }

    public static class TConnection {
        public TypeSQL type = TypeSQL.Web;
        public String server = "";
        public String database = "";
        public String username = "";
        public String password = "";
        public boolean isStartSSL = false;

        public TConnection(int index) {
        }
    }
}
