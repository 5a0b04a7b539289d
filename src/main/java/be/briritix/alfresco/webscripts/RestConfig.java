/*
 * Base URI and family name shared by the module's web scripts.
 */
package be.briritix.alfresco.webscripts;

public final class RestConfig {

    public static final String BASE_URL = "/briritix/v1/";
    public static final String FAMILY = "BririTix-v1";

    private RestConfig() {
    }
}
