package unnamed;

/**
 * How the IM service reaches its cloud: a app key, b device id, c app name (also the users' domain),
 * d media host, e short-link host, f long-link host.
 */
public class ImConfig {

    public String a;
    public String b;
    /**
     * c does two jobs: changing the app name changes the users' domain too.
     */
    public String c;
    public String d;
    public String e;
    public String f;
}
